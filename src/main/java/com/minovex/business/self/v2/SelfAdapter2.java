/*
 * Backs a RecyclerView of the user's works with one title header row at adapter position 0 and the
 * work items after it, so an adapter position is the data index plus one. Finished works, those
 * with max progress 2, are meant to sit after the unfinished ones, starting at
 * mFirstCompleteIndex, which is -1 when none are finished. setSortedData takes the list and that
 * index from the caller, while the handle* methods edit the list in place, fire the matching
 * notify calls and rescan the index. The latest title holder is kept in mTitleHolder and bound
 * from mTitleData, which the update methods fill whether or not the holder exists yet.
 */
package com.minovex.business.self.v2;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.minovex.data.db.entities.MyWorkEntity;

import java.util.ArrayList;
import java.util.List;

public class SelfAdapter2 extends RecyclerView.Adapter<SelfHolder2> {
    public static final int ITEM_TYPE_TITLE = 1;
    public static final int ITEM_TYPE_IMG = ITEM_TYPE_TITLE + 1;
    private static final int HEAD_ITEM_COUNT = 1;
    Fragment mFragment;
    private TitleBarViews.SmallTitleViews mSmallTitle;
    private SelfTitleHolder2 mTitleHolder;
    private TitleData mTitleData;
    /**
     * Data index, not adapter position, of the first finished item, or -1 when there is none.
     */
    private int mFirstCompleteIndex = -1;
    private List<MyWorkItem> mData = new ArrayList<>();

    public SelfAdapter2(Fragment fragment) {
        mFragment = fragment;

    }

    public boolean isDataEmpty() {
        return mData.isEmpty();
    }

    /**
     * Takes an adapter position; the header and out-of-range positions count as not finished.
     */
    public boolean isItemFinish(int position) {
        if (position < HEAD_ITEM_COUNT) return false;
        int index = position - HEAD_ITEM_COUNT;
        if (index >= mData.size()) return false;
        MyWorkEntity entity = mData.get(index).getWork();
        if (entity == null) return false;
        return entity.getMaxProgress() == 2;
    }

    public void clearData() {
        mData.clear();
        mFirstCompleteIndex = -1;
    }

    /**
     * firstComplete is stored as given, not recomputed, and no notify call is made here.
     */
    public void setSortedData(List<MyWorkItem> working, int firstComplete) {
        mData.clear();
        mData.addAll(working);
        mFirstCompleteIndex = firstComplete;
    }

    /**
     * Returns the adapter position, or -1 if the key is absent; for example, a match at data index
     * 2 gives 3.
     */
    public int findTargetImgPos(String targetImgKey) {
        int size = mData.size();

        for (int i = 0; i < size; i++) {
            MyWorkItem item = mData.get(i);
            if (item.workKey.equals(targetImgKey)) {
                return i + HEAD_ITEM_COUNT;
            }
        }

        return -1;
    }

    public boolean handleTargetImgItemDelete(String targetImgKey) {
        int pos = 0;
        for (MyWorkItem item : mData) {
            if (targetImgKey.equals(item.workKey)) {
                // Removing inside the for-each does not break the iteration only because the loop
                // returns right after.
                mData.remove(pos);
                notifyItemRemoved(pos + HEAD_ITEM_COUNT);
                calcFirstCompleteIndex();
                return true;
            }
            pos++;
        }
        return false;
    }

    /**
     * Inserts or updates the work for targetImgKey so that finished items stay in the trailing
     * block. Returns false when a move would need a negative target index.
     */
    public boolean handleTargetImgItemChange(String targetImgKey, MyWorkEntity ntt) {
        boolean hasFound = false;
        int dataPos = 0;
        for (MyWorkItem item : mData) {
            if (targetImgKey.equals(item.workKey)) {
                hasFound = true;
                break;
            }
            dataPos++;
        }

        if (!hasFound) {
            // add new
            int finishR = ntt.getMaxProgress();
            int targetPos = 0;
            if (finishR == 2) {
                if (mFirstCompleteIndex == -1) {
                    targetPos = mData.size();
                    mFirstCompleteIndex = targetPos;
                } else {
                    targetPos = mFirstCompleteIndex;
                }
            }
            MyWorkItem dataItem = new MyWorkItem(targetImgKey, ntt);
            dataItem.isLocal = true;
            mData.add(targetPos, dataItem);
            notifyItemInserted(targetPos + HEAD_ITEM_COUNT);
            calcFirstCompleteIndex();

            return true;
        }

        MyWorkItem dataItem = mData.get(dataPos);

        // Existing key: if both the stored and the new work are finished, the method returns true
        // without storing ntt. A work that becomes finished moves to just before the finished
        // block. For example, with 5 items and the block at index 3, the item at index 1 ends at
        // index 2. Otherwise targetPos stays 0, so an unfinished update moves to the front.
        int targetPos = 0;
        if (ntt.getMaxProgress() == 2) {
            if (dataItem.getWork().getMaxProgress() == 2) {
                return true;
            }
            if (mFirstCompleteIndex == -1) {
                targetPos = mData.size() - 1;
                mFirstCompleteIndex = targetPos;
            } else {
                targetPos = mFirstCompleteIndex - 1;
                mFirstCompleteIndex = mFirstCompleteIndex - 1;
            }
        }

        // An equal index means an in-place update. Otherwise the item is moved, and the whole data
        // range is marked changed instead of notifying a move.
        if (targetPos == dataPos) {
            dataItem.setWork(ntt);
            dataItem.isLocal = true;
            notifyItemChanged(dataPos + HEAD_ITEM_COUNT);
        } else {
            if (targetPos < 0) {
                return false;
            }
            dataItem.setWork(ntt);
            dataItem.isLocal = true;
            mData.remove(dataPos);
            if (targetPos > dataPos) {
                mData.add(targetPos, dataItem);
            } else {
                mData.add(targetPos, dataItem);
            }
            notifyItemRangeChanged(HEAD_ITEM_COUNT, mData.size());
        }
        calcFirstCompleteIndex();
        return true;
    }

    /**
     * Rescans for the first finished row; called after inserts, moves and deletes.
     */
    private void calcFirstCompleteIndex() {
        int cnt = mData.size();
        for (int i = 0; i < cnt; i++) {
            MyWorkItem item = mData.get(i);
            if (item.getWork().getMaxProgress() == 2) {
                mFirstCompleteIndex = i;
                return;
            }
        }
        mFirstCompleteIndex = -1;
    }

    @Override
    public SelfHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        // The title holder is made non-recyclable and kept, so updateTitleHeadInfo and
        // setAchieveNumber can push changes straight into it.
        if (viewType == ITEM_TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_myworks_title, parent, false);
            mTitleHolder = new SelfTitleHolder2(view, mSmallTitle);
            mTitleHolder.setIsRecyclable(false);
            return mTitleHolder;
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_self, parent, false);
        return new SelfImgHolder2(view);
    }

    @Override
    public void onBindViewHolder(SelfHolder2 holder, int position) {
        if (getItemViewType(position) == ITEM_TYPE_TITLE) {
            ((SelfTitleHolder2) holder).onBindData(mFragment, mTitleData);
            return;
        }
        int index = position - HEAD_ITEM_COUNT;
        MyWorkItem item = mData.get(index);
        SelfImgHolder2 imgHolder = (SelfImgHolder2) holder;
        imgHolder.onBindItem(item, index);
        // The listener reads the holder's current adapter position at click time.
        imgHolder.cardView.setOnClickListener((v) -> {
            onItemClicked(imgHolder.getAdapterPosition(), item, imgHolder.ivImg, imgHolder.getImgObj());
        });
    }

    /**
     * Empty hook for subclasses. It receives the adapter position read at click time, the clicked
     * item and its image view.
     */
    protected void onItemClicked(int position, MyWorkItem item, ImageView ivImg, Object imgObj) {

    }

    @Override
    public int getItemCount() {
        return mData.size() + HEAD_ITEM_COUNT;
    }

    public SelfTitleHolder2 getTitleHolder() {
        return mTitleHolder;
    }

    public void setSmallTitle(TitleBarViews.SmallTitleViews tv) {
        mSmallTitle = tv;
    }

    /**
     * Stores the header data for later binds and, if a title holder exists, updates it at once.
     * The fragment passed here is used only for that immediate update; binds use mFragment.
     */
    public void updateTitleHeadInfo(Fragment fragment, UserHeadInfo head) {
        if (mTitleData == null) {
            mTitleData = new TitleData();
        }
        mTitleData.item = head;
        if (mTitleHolder != null) {
            mTitleHolder.updateUI(fragment, head);
        }
    }

    public void setAchieveNumber(int count) {
        if (mTitleData == null) {
            mTitleData = new TitleData();
        }
        mTitleData.achieveNumber = count;
        if (mTitleHolder != null) {
            mTitleHolder.setAchieveNum(count);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < HEAD_ITEM_COUNT) return ITEM_TYPE_TITLE;
        return ITEM_TYPE_IMG;
    }

    /**
     * The defaults give an empty name and avatar URL and a bundled default avatar drawable.
     */
    public static class UserHeadInfo {
        boolean notLoggedIn;
        String name = "";
        String avatarUrl = "";
        int defaultAvatarRes = R.drawable.default_user_upload;
    }

    public static class TitleData {
        UserHeadInfo item;
        int achieveNumber;
    }
}
