/*
 * Feeds a RecyclerView from one flat list of daily items: an optional title item at index 0, then
 * month header items, image items and placeholder items. getItemViewType maps each item's class to
 * one of four view types, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * fills it and sends clicks to the registered listener. appendPlaceBean, moveTitleToPlace and
 * cpTitleToPlace change the list at once but return a Runnable holding the matching notify calls,
 * so the caller chooses when the RecyclerView learns of the change. The title holder is created
 * once, kept in a field and made non-recyclable, so timer and gift-icon calls can reach it
 * directly.
 */
package com.minovex.business.daily.v2_a;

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
import com.minovex.business.daily.DampedCosineInterpolator;
import com.minovex.business.daily.v2.AbsDailyHolder;
import com.minovex.business.daily.v2.DailyImgHolder;
import com.minovex.business.daily.v2.DailyImgItem;
import com.minovex.business.daily.v2.DailyItem;
import com.minovex.business.daily.v2.DailyMonthHolder;
import com.minovex.business.daily.v2.DailyPlaceHolder;
import com.minovex.business.daily.v2.DailyPlaceholderItem;
import com.minovex.business.daily.v2.DailyTipItem;
import com.minovex.business.daily.v2.DailyTitleItem;
import com.minovex.business.daily.v2.MonthGrouper;
import com.minovex.common.util.DeviceUtils;
import com.minovex.common.util.SizeBucket;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DailyAdapter2_a extends RecyclerView.Adapter<AbsDailyHolder> {

    private static final String TAG = "DailyAdapter2_a";

    public static final int ITEM_TYPE_TITLE = 1;
    public static final int ITEM_TYPE_MONTH = 2;
    public static final int ITEM_TYPE_IMG = 3;
    public static final int ITEM_TYPE_PLACE = 4;

    private LinkedList<DailyTitleHolder_a> titleHolders = new LinkedList<>();
    /**
     * The single title holder, set the first time a title view is requested and returned for every
     * later request; it stays null until then, which is why every method using it checks for null
     * first.
     */
    private DailyTitleHolder_a titleHolder;
    private final List<DailyItem> mData = new ArrayList<>();
    /**
     * Thumbnail edge in pixels, passed through SizeBucket.bucketSize: half the screen width on
     * phones (1080 px wide gives 540 before bucketing), otherwise half of dimension s350. It is
     * shared by every image holder and the title holder.
     */
    public final int thumbSize;
    /**
     * One animation instance shared by all image holders created here.
     */
    private final android.view.animation.Animation animOvershoot;
    /**
     * Full screen bounds taken from display metrics at construction and handed to each image
     * holder.
     */
    private final Rect mScreenRect;

    private OnDailyItemClickListener mClickEventsHandler;

    /**
     * Counts image items at positions 0 through maxPosition inclusive. maxPosition is clamped to
     * the last index, so a too-large value counts the whole list, and an empty list clamps to -1
     * and returns 0.
     */
    public int getImgItemCount(int maxPosition) {
        maxPosition = Math.min(mData.size() - 1, maxPosition);
        int count = 0;
        for (int i = 0; i <= maxPosition; i++) {
            if (getItemViewType(i) == ITEM_TYPE_IMG) {
                count++;
            }
        }
        return count;
    }

    public interface OnDailyItemClickListener {
        /**
         * Title点击事件
         */
        void onTitleClick(boolean isRemainTimeAppeared, boolean isComplete, DailyImgItem img, DailyTitleHolder_a holder);

        /**
         * item is the holder's adapter position read at click time; obj is whatever the image
         * holder returns from getImgObj.
         */
        void onImageClick(int item, DailyImgItem img, ImageView imgv, Object obj);
    }

    public void setDailyItemClickListener(OnDailyItemClickListener listener) {
        mClickEventsHandler = listener;
    }

    public DailyAdapter2_a(Context context) {
        thumbSize = SizeBucket.bucketSize(DeviceUtils.isPhone(context) ?
                context.getResources().getDisplayMetrics().widthPixels / 2 :
                context.getResources().getDimensionPixelSize(R.dimen.s350) / 2);

        animOvershoot = AnimationUtils.loadAnimation(context, R.anim.anim_bounce);
        // Replaces the interpolator that came with the animation resource by a damped cosine one.
        animOvershoot.setInterpolator(new DampedCosineInterpolator(0.2, 20));

        mScreenRect = new Rect();
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        mScreenRect.set(0, 0, m.widthPixels, m.heightPixels);
    }

    public void clearData() {
        mData.clear();
    }

    /**
     * Copies the given items into the list without any notify call, so the caller must refresh the
     * view itself.
     */
    public void resetData(List<DailyItem> itemList) {
        mData.clear();
        mData.addAll(itemList);
    }

    /**
     * Grouping into months is done by MonthGrouper on the live list; no notify is issued here
     * either.
     */
    public void appendImgBean(List<DailyImgItem> collections) {
        MonthGrouper.appendToLastMonth(collections, mData);
    }

    /**
     * The title must sit at index 0, because getTitleBean and the move and copy methods only look
     * there.
     */
    public void appendTitleBean(DailyTitleItem dailyTitleBean) {
        mData.add(0, dailyTitleBean);
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it bypass the adapter's
     * notifications.
     */
    public List<DailyItem> getData() {
        return mData;
    }


    /**
     * Only index 0 is checked; a title item anywhere else is not found.
     */
    public DailyTitleItem getTitleBean() {
        if (mData.isEmpty()) {
            return null;
        }
        DailyItem item = mData.get(0);
        if (item instanceof DailyTitleItem) {
            return (DailyTitleItem) item;
        }
        return null;
    }

    public DailyTitleHolder_a getTitleHolder() {
        return titleHolder;
    }

    /**
     * Adds a placeholder under the month header built for item and returns the notify step. With
     * no header yet, the header and placeholder go right after the title (1 and 2) or at the top
     * (0 and 1). With title at 0 and first header at 1: if the new header matches it, only a
     * placeholder goes in at 2; otherwise the new header goes in at 1, the placeholder at 2, and
     * the old header moves to 3.
     */
    public Runnable appendPlaceBean(DailyImgItem item) {
        boolean hasTitleBean = getTitleBean() != null;
        Pair<Integer, DailyTipItem> firstMonthIndex = getFirstMonthBean();
        if (firstMonthIndex == null) {
            DailyTipItem tipItem = MonthGrouper.createMonthHeader(item);
            if (hasTitleBean) {
                mData.add(1, tipItem);
                mData.add(2, new DailyPlaceholderItem());
                return () -> this.notifyItemRangeInserted(1, 2);
            } else {
                mData.add(0, tipItem);
                mData.add(1, new DailyPlaceholderItem());
                return () -> this.notifyItemRangeInserted(0, 2);
            }
        } else {
            DailyTipItem tipItem = firstMonthIndex.second;
            DailyTipItem newTipItem = MonthGrouper.createMonthHeader(item);
            // Two headers count as the same month when both their count and index fields match.
            if (tipItem.count == newTipItem.count && tipItem.index == newTipItem.index) {
                mData.add(firstMonthIndex.first + 1, new DailyPlaceholderItem());
                return () -> this.notifyItemInserted(firstMonthIndex.first + 1);
            } else {
                mData.add(firstMonthIndex.first, newTipItem);
                mData.add(firstMonthIndex.first + 1, new DailyPlaceholderItem());
                return () -> this.notifyItemRangeInserted(firstMonthIndex.first, 2);
            }
        }
    }

    /**
     * Returns the first placeholder's position, or -1 when there is none.
     */
    public int findFirstPlacePosition() {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (getItemViewType(i) == ITEM_TYPE_PLACE) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the position and item of the first month header, or null when the list has no
     * header.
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

    /**
     * Drops the title and puts target where the first placeholder was. Removing index 0 moves
     * every later item up by one, hence placePosition - 1: title at 0 and placeholder at 2 means
     * the placeholder sits at 1 after the removal and is replaced there. Returns null, changing
     * nothing, when either the placeholder or the title is missing.
     */
    public Runnable moveTitleToPlace(DailyImgItem target) {
        int placePosition = findFirstPlacePosition();
        if (placePosition == -1) {
            return null;
        }
        DailyTitleItem titleBean = getTitleBean();
        if (titleBean == null) {
            return null;
        }
        mData.remove(0);

        mData.remove(placePosition - 1);
        mData.add(placePosition - 1, target);
        return () -> {
            notifyItemRemoved(0);
            notifyItemChanged(placePosition - 1);
        };
    }

    /**
     * Keeps the title in place but resets it to not expanded, not completed and without an image,
     * then replaces the first placeholder with target. Nothing is removed before the placeholder,
     * so its position does not shift.
     */
    public Runnable cpTitleToPlace(DailyImgItem target) {
        int placePosition = findFirstPlacePosition();
        if (placePosition == -1) {
            return null;
        }
        DailyTitleItem titleBean = getTitleBean();
        if (titleBean == null) {
            return null;
        }
        titleBean.isExpanded = false;
        titleBean.completed = false;
        titleBean.item = null;
        mData.remove(placePosition);
        mData.add(placePosition, target);
        return () -> {
            notifyItemChanged(0);
            notifyItemChanged(placePosition);
        };
    }

    // -----------------
    // ---- 内容定义 ----
    // -----------------

    @Override
    public int getItemViewType(int position) {
        // Any item of another class throws, so only the four known item classes may be put in the
        // list.
        DailyItem bean = mData.get(position);
        int type;
        if (bean instanceof DailyImgItem) {
            type = ITEM_TYPE_IMG;
        } else if (bean instanceof DailyTipItem) {
            type = ITEM_TYPE_MONTH;
        } else if (bean instanceof DailyTitleItem) {
            type = ITEM_TYPE_TITLE;
        } else if (bean instanceof DailyPlaceholderItem) {
            type = ITEM_TYPE_PLACE;
        } else {
            throw new RuntimeException("unknown item , position = " + position);
        }
        return type;
    }

    @Override
    public AbsDailyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_IMG) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_img, parent, false);
            return new DailyImgHolder(itemView, thumbSize, animOvershoot, mScreenRect);
        } else if (viewType == ITEM_TYPE_MONTH) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_month, parent, false);
            return new DailyMonthHolder(itemView);
        } else if (viewType == ITEM_TYPE_TITLE) {
            // Later title requests get the same holder back instead of a newly inflated view.
            if (titleHolder != null) {
                return titleHolder;
            }
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_title_a, parent, false);
            titleHolder = new DailyTitleHolder_a(itemView, thumbSize);
            // Marked non-recyclable so RecyclerView does not recycle the one title holder that the
            // field keeps.
            titleHolder.setIsRecyclable(false);
            return titleHolder;
        } else if (viewType == ITEM_TYPE_PLACE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_place, parent, false);
            return new DailyPlaceHolder(itemView);
        } else {
            throw new RuntimeException("Data Err");
        }
    }

    /**
     * Does nothing until a title holder exists.
     */
    public void setTitleRemainTime(int todayHour, int todayMinute, int todaySecond) {
        DailyTitleHolder_a titleHolder = this.titleHolder;
        if (titleHolder != null) {
            titleHolder.setRemainTime(todayHour, todayMinute, todaySecond);
        }
    }

    @Override
    public void onBindViewHolder(AbsDailyHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == ITEM_TYPE_IMG) {
            DailyImgHolder h = (DailyImgHolder) holder;
            final DailyImgItem data = (DailyImgItem) mData.get(position);

            h.onBindItem(data, position);
            // getAdapterPosition is read inside the click rather than using position, so the value
            // reflects items inserted or removed after binding.
            h.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickEventsHandler != null) {
                        mClickEventsHandler.onImageClick(h.getAdapterPosition(), data, h.ivImage, h.getImgObj());
                    }
                }
            });
        } else if (viewType == ITEM_TYPE_MONTH) {
            DailyMonthHolder h = (DailyMonthHolder) holder;
            h.tv.setText(((DailyTipItem) mData.get(position)).label);
        } else if (viewType == ITEM_TYPE_TITLE) {
            DailyTitleHolder_a h = (DailyTitleHolder_a) holder;
            final DailyTitleItem titleItem = (DailyTitleItem) mData.get(position);
            h.bindData(titleItem);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickEventsHandler != null) {
                        // Flags are read from the bound item when clicked, so changes made to it
                        // after binding, such as the reset in cpTitleToPlace, are passed on.
                        mClickEventsHandler.onTitleClick(titleItem.isExpanded, titleItem.completed, titleItem.item, h);
                    }
                }
            });
        } else if (viewType == ITEM_TYPE_PLACE) {
            // Placeholder views need no data.
            DailyPlaceHolder h = (DailyPlaceHolder) holder;
        } else {
            throw new RuntimeException("Data Err");
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Has no effect before a title holder exists.
     */
    public void animShowSmallGift() {
        if (titleHolder != null) {
            titleHolder.animShowSmallGift();
        }
    }

    public void hideSmallGift() {
        if (titleHolder != null) {
            // INVISIBLE keeps the icon's layout space, unlike GONE.
            titleHolder.ivGiftSmall.setVisibility(View.INVISIBLE);
        }
    }

}
