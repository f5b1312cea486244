/*
 * Feeds a RecyclerView from a mixed list of DailyItem: an optional title item at index 0, month
 * tip items and image items. getItemViewType maps each item class to a view type,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it and routes clicks
 * to one DailyClickListener. The constructor computes the thumbnail size, one overshoot Animation
 * and the screen Rect once, and every image holder shares them. The title holder is created once,
 * cached and kept out of recycling.
 */
package com.minovex.business.daily.v2;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.minovex.analytics.Analytics;
import com.minovex.business.daily.DampedCosineInterpolator;
import com.minovex.common.util.DeviceUtils;
import com.minovex.common.util.SizeBucket;

import java.util.ArrayList;
import java.util.List;

public class DailyAdapter2 extends RecyclerView.Adapter<AbsDailyHolder> {

    private static final String TAG = "DailyAdapter2";

    public static final int ITEM_TYPE_TITLE = 1;
    public static final int ITEM_TYPE_MONTH = 2;
    public static final int ITEM_TYPE_IMG = 3;

    private final List<DailyItem> mData = new ArrayList<>();

    private final Animation animOvershoot;

    private DailyTitleHolder titleHolder;

    public final int thumbSize;
    private final Rect mScreenRect;

    private DailyClickListener mClickEventsHandler;

    public DailyAdapter2(Context context) {
        // Phones use half the screen width, and other devices use half the s350 dimension.
        // Example: a 1080 px wide phone passes 540 to SizeBucket.bucketSize.
        int bucketSize = DeviceUtils.isPhone(context) ? context.getResources().getDisplayMetrics().widthPixels / 2 : context.getResources().getDimensionPixelSize(R.dimen.s350) / 2;
        thumbSize = SizeBucket.bucketSize(bucketSize);
        animOvershoot = AnimationUtils.loadAnimation(context, R.anim.anim_bounce);
        // The shared animation gets a damping of 0.2 and a frequency of 20, so it rings quickly
        // before settling.
        animOvershoot.setInterpolator(new DampedCosineInterpolator(0.2, 20));

        mScreenRect = new Rect();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Full-screen bounds; image holders use its height to decide whether an image lies fully
        // on screen.
        mScreenRect.set(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Counts image items at positions 0 through index inclusive, with index clamped to the last
     * position. Example: [title, month, img, img] with index 10 clamps to 3 and returns 2. An
     * empty list or a negative index returns 0.
     */
    public int getImgItemCount(int index) {
        index = Math.min(mData.size() - 1, index);
        int num = 0;
        for (int i = 0; i <= index; i++) {
            if (getItemViewType(i) == ITEM_TYPE_IMG) {
                num++;
            }
        }
        return num;
    }

    public void setDailyItemClickListener(DailyClickListener clickEventsHandler) {
        mClickEventsHandler = clickEventsHandler;
    }

    /**
     * Neither clearData nor resetData notifies the adapter, so callers must call a notify method
     * afterwards.
     */
    public void clearData() {
        mData.clear();
    }

    public void resetData(List<DailyItem> data) {
        mData.clear();
        mData.addAll(data);
    }

    public void appendImgBean(List<DailyImgItem> imgDaily) {
        MonthGrouper.appendToLastMonth(imgDaily, mData);
    }

    public void appendTitleBean(DailyTitleItem dailyTitleItem) {
        // Inserts at position 0, the only position getTitleBean checks.
        mData.add(0, dailyTitleItem);
    }

    /**
     * Returns the backing list itself, so edits to it change what the adapter shows.
     */
    public List<DailyItem> getData() {
        return mData;
    }

    public DailyTitleItem getTitleBean() {
        // Returns null when the list is empty or its first item is not a title.
        if (mData.isEmpty()) {
            return null;
        }
        DailyItem item = mData.get(0);
        if (item instanceof DailyTitleItem) {
            return (DailyTitleItem) item;
        }
        return null;
    }

    public DailyTitleHolder getTitleHolder() {
        return titleHolder;
    }

    /**
     * Returns the first DailyTipItem together with its position, or null if there is none.
     */
    public Pair<Integer, DailyTipItem> getFirstMonthBean() {
        if (mData.isEmpty()) {
            return null;
        }
        int index = 0;
        for (DailyItem item : mData) {
            if (item instanceof DailyTipItem) {
                return new Pair<>(index, (DailyTipItem) item);
            }
            index++;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        DailyItem item = mData.get(position);
        if (item instanceof DailyImgItem) {
            return ITEM_TYPE_IMG;
        } else if (item instanceof DailyTipItem) {
            return ITEM_TYPE_MONTH;
        } else if (item instanceof DailyTitleItem) {
            return ITEM_TYPE_TITLE;
        }
        // Any DailyItem subclass other than these three throws, and so do onCreateViewHolder and
        // onBindViewHolder.
        throw new RuntimeException("unknown item , position = " + position);
    }

    @Override
    public AbsDailyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_IMG) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_img, parent, false);
            return new DailyImgHolder(view, thumbSize, animOvershoot, mScreenRect);
        }

        if (viewType == ITEM_TYPE_MONTH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_month, parent, false);
            return new DailyMonthHolder(view);
        }

        if (viewType == ITEM_TYPE_TITLE) {
            // 只会有一个
            if(titleHolder != null){
                // Later requests get the cached holder, so at most one title holder exists. Making
                // it non-recyclable keeps it from being reused for other positions.
                return titleHolder;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_title, parent, false);
            titleHolder = new DailyTitleHolder(view, thumbSize);
            titleHolder.setIsRecyclable(false);
            return titleHolder;
        }
        throw new RuntimeException("Data Err");
    }

    public void setTitleRemainTime (int dd, int hh, int nn) {
        // Ignored until the title holder has been created.
        if (titleHolder != null) {
            titleHolder.setRemainTime(dd, hh, nn);
        }
    }

    @Override
    public void onBindViewHolder(AbsDailyHolder holder, int position) {
        int type = getItemViewType(position);

        if (type == ITEM_TYPE_IMG) {
            DailyImgHolder imgHolder = (DailyImgHolder) holder;
            DailyImgItem item = (DailyImgItem) mData.get(position);
            imgHolder.onBindItem(item, position);
            // The click listener is replaced on each bind. It captures the bound position, item
            // and holder, so rebinding refreshes them.
            imgHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickEventsHandler != null) {
                        mClickEventsHandler.onImgItemClick(position, item, imgHolder.ivImage, imgHolder.getImgObj());
                    }
                }
            });
        } else if (type == ITEM_TYPE_MONTH) {
            DailyMonthHolder monthHolder = (DailyMonthHolder) holder;
            DailyTipItem item = (DailyTipItem) mData.get(position);
            monthHolder.tv.setText(item.label);
        } else if (type == ITEM_TYPE_TITLE) {
            DailyTitleHolder titleHolder = (DailyTitleHolder) holder;
            DailyTitleItem dailyTitleItem = (DailyTitleItem) mData.get(position);
            titleHolder.bindData(dailyTitleItem);
            titleHolder.ivGifLarge.setOnClickListener(v -> {
                if (mClickEventsHandler != null) {
                    // Passes the item's completed flag so the handler can decide which way to
                    // toggle.
                    mClickEventsHandler.onTitleToggle(dailyTitleItem.completed, dailyTitleItem.item, titleHolder);
                }
            });
            titleHolder.startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.DailyScreenEvents.logPicStartClick();
                    if (mClickEventsHandler != null) {
                        mClickEventsHandler.onStartClick(dailyTitleItem.item, titleHolder);
                    }
                }
            });
            titleHolder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.DailyScreenEvents.logPicSurpriseClick();
                    // Image clicks reach the handler only when the title's image item has an
                    // imgEntity.
                    if (mClickEventsHandler != null && dailyTitleItem.item.imgEntity != null) {
                        mClickEventsHandler.onTitleImageClick(dailyTitleItem.item, titleHolder);
                    }
                }
            });
        } else {
            throw new RuntimeException("Data Err");
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Callbacks for taps on image cells and on the title's image, toggle and start controls.
     */
    public interface DailyClickListener {
        void onImgItemClick(int pos, DailyImgItem item, ImageView ivImage, Object imgThumbObj);
        void onTitleImageClick(DailyImgItem item, DailyTitleHolder titleHolder);
        void onTitleToggle(boolean completed,DailyImgItem item, DailyTitleHolder titleHolder);
        void onStartClick(DailyImgItem item, DailyTitleHolder titleHolder);
    }
}
