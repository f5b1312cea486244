/*
 * Feeds ColorItem rows to a RecyclerView and, when completed items are to be removed, tracks two
 * sorted lists of original indexes: those still shown and those removed. setData builds both lists
 * and may drop already complete items from the given list itself; onItemRemoved keeps them in step
 * as completion animations finish. onBindViewHolder lets ColorSelectionHolder draw the item, then
 * consumes the one-shot complete or increasing flag by starting the matching holder animation,
 * whose end callback removes the item or refreshes the list. Lookup helpers translate between
 * original indexes, indexes into the shown list and current adapter positions.
 */
package com.minovex.business.color.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.coloringgame.artdesgin.R;
import com.minovex.color.fill.view.CheckPathFactory;
import com.minovex.color.fill.view.NumberMarkerDrawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用于颜色块填充的adapter
 */

public class ColorSelectionAdapter extends RecyclerView.Adapter<ColorSelectionHolder> {
    /**
     * Unselected, incomplete items are drawn at 80% size; selected or complete ones at full size.
     */
    private static final float ITEM_SCALE_NORMAL = 0.8f;
    private static final float ITEM_SCALE_SELECTED = 1f;

    private List<ColorItem> mData;
    private OnColorClickListener mListener;

    // 用于删除
    private List<Integer> mDisplayPositions;
    /**
     * Both lists hold original indexes in ascending order; setData splits the indexes between them
     * and each onItemRemoved moves one index from the shown list to the removed one. Both are null
     * while no data is set.
     */
    private List<Integer> mRemovedPositions;
    private boolean shouldRemoveItemWhenComplete;
    private ItemRemovalListener mItemRemovalListener;

    /**
     * Marker sizes, colours and check path shared by every holder this adapter creates.
     */
    private final NumberMarkerDrawable.MarkerConfig param;

    /**
     * Keeps the caller's list itself, not a copy; with removal on, complete items are taken out of
     * that same list.
     */
    public void setData(List<ColorItem> data, boolean shouldRemoveItemWhenComplete) {
        mData = data;
        this.shouldRemoveItemWhenComplete = shouldRemoveItemWhenComplete;

        if (mData != null) {
            mRemovedPositions = new ArrayList<>();
            mDisplayPositions = new ArrayList<>();
            for (int i = 0; i < mData.size(); i++) {
                mDisplayPositions.add(i);
            }
            if (shouldRemoveItemWhenComplete) {
                // index counts every original element, so for five items with 1 and 3 complete the
                // list keeps 0, 2, 4, removed becomes [1, 3] and shown [0, 2, 4].
                Iterator<ColorItem> iterator = mData.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    ColorItem item = iterator.next();
                    if (item.filledCount == item.totalCount) {
                        iterator.remove();
                        mRemovedPositions.add(index);
                        // The cast makes remove drop the value rather than the element at that
                        // index.
                        mDisplayPositions.remove((Integer) index);
                    }
                    index++;
                }
            }
        } else {
            mRemovedPositions = null;
            mDisplayPositions = null;
        }
    }

    public void setItemRemovalListener(ItemRemovalListener itemRemovalListener) {
        mItemRemovalListener = itemRemovalListener;
    }

    /**
     * The check path is built last because it depends on the radius and progress stroke width set
     * above.
     */
    public ColorSelectionAdapter(Context context) {
        Resources res = context.getResources();

        param = new NumberMarkerDrawable.MarkerConfig();
        param.pathStrokeWidth = res.getDimensionPixelSize(R.dimen.cs_path_stroke_width);
        param.progressStrokeWidth = res.getDimensionPixelSize(R.dimen.cs_progress_width);
        param.radius = res.getDimensionPixelSize(R.dimen.cs_circle_radius);
        param.textSize = res.getDimensionPixelSize(R.dimen.cs_text_size);
        param.trackColor = res.getColor(R.color.cs_progress_bg_color);
        param.progressColor = res.getColor(R.color.cs_progress_color);
        param.path = CheckPathFactory.createCheckPath(param.radius, param.progressStrokeWidth);
    }

    /**
     * Linear scan for the item whose position field equals the argument, returning its index in
     * the current list; NO_POSITION with no data or no match.
     */
    public int getDisplayPosition2(int position) {
        if (mData == null)
            return RecyclerView.NO_POSITION;

        int index = 0;
        for (ColorItem item : mData) {
            if (item.position == position) {
                return index;
            }
            index++;
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * 获得显示的position
     * 原始position减去其前已移除的item数量，即为该item的显示position
     *
     * @return -2时表明该position已被移除
     */
    public int getDisplayPosition(int position) {
        // Requires setData with non-null data. The loop stops at the first larger removed index,
        // which relies on the list being ascending. With removed [1, 3]: position 4 gives 4 - 2 =
        // 2, position 3 gives -2.
        List<Integer> list = mRemovedPositions;
        int size = list.size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            int positionInList = list.get(i);
            if (positionInList < position) {
                ++count;
            } else if (positionInList == position) {
                return -2;
            } else {
                break;
            }
        }
        return position - count;
    }

    /**
     * 统计显示列表中小于该position的数量，遇到更大的值而未命中时返回-2
     */
    public int getRealPosition(int displayPos) {
        // The argument is compared with original indexes and the result counts entries before it.
        // With shown [0, 2, 4]: 4 gives 2, 3 gives -2 because 4 is passed before a match, and 5
        // runs off the end and gives 3.
        List<Integer> list = mDisplayPositions;
        int size = list.size();
        int pos = 0;
        for (int i = 0; i < size; i++) {
            int positionInList = list.get(i);
            if (positionInList < displayPos) {
                ++pos;
            } else if (positionInList == displayPos) {
                break;
            } else {
                return -2;
            }
        }
        return pos;
    }

    /**
     * 返回原始数据源的数量
     */
    public int getRealCount() {
        // Each removal moves one index between the lists, so their sizes sum to the item count at
        // setData time.
        if (mData == null)
            return 0;

        return mRemovedPositions.size() + mDisplayPositions.size();
    }

    /**
     * 返回当前显示数据源的数量
     */
    public int getDisplayCount() {
        if (mDisplayPositions == null)
            return 0;

        return mDisplayPositions.size();
    }

    /**
     * Returns an index into the shown list: the first entry greater than afterPos, wrapping to 0
     * when none is, -1 when nothing is shown. With shown [0, 2, 4]: afterPos 1 gives 1, afterPos 4
     * gives 0.
     */
    public int getNextDisplayItemPosition(int afterPos) {
        if (mDisplayPositions == null || mDisplayPositions.size() == 0)
            return -1;

        for (int i = 0; i < mDisplayPositions.size(); i++) {
            if (mDisplayPositions.get(i) > afterPos) {
                return i;
            }
        }
        return 0;
    }

    /**
     * An item awaiting removal after its completion animation is skipped, so the one before it
     * counts as last. With positions 2, 5, 7 and 7 pending, pos 5 is last.
     */
    public boolean isLastItem(int pos) {
        if (mDisplayPositions == null || mDisplayPositions.size() == 0) {
            return false;
        }
        int size = mData.size();
        if (size == 0) {
            return false;
        }
        ColorItem lastItem = mData.get(size - 1);
        if (lastItem.pendingRemoval && size > 1) {//最后一个待移除时改找上一个
            lastItem = mData.get(size - 2);
        }
        return pos >= lastItem.position;
    }

    /**
     * Returns the original index of the last shown entry; the shown list must not be empty.
     */
    public int getLastDisplayPos() {
        return mDisplayPositions.get(mDisplayPositions.size() - 1);
    }

    /**
     * Searches from the end for the last entry below beforePos and returns its index in the list;
     * 0 when none is, -1 when nothing is shown.
     */
    public int getPreviousDisplayItemPosition(int beforePos) {
        if (mDisplayPositions == null || mDisplayPositions.size() == 0)
            return -1;

        for (int i = mDisplayPositions.size() - 1; i >= 0; i--) {
            if (mDisplayPositions.get(i) < beforePos) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Unlike the next and previous helpers, this returns the stored original index, not an index
     * into the list.
     */
    public int getFirstDisplayItemPosition() {
        if (mDisplayPositions == null || mDisplayPositions.size() == 0)
            return -1;

        return mDisplayPositions.get(0);
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        mListener = listener;
    }

    /**
     * Indexes the current list, which shrinks as items are removed.
     */
    public ColorItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public void onViewRecycled(ColorSelectionHolder holder) {
        super.onViewRecycled(holder);
        holder.onRecycle();
    }

    @Override
    public ColorSelectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ColorSelectionHolder.create(parent.getContext(), param);
    }

    /**
     * bindData resets the view's scale to 1, so the scale set afterwards wins. The click callback
     * reads the holder's adapter position at click time and drops clicks while it is negative.
     */
    @Override
    public void onBindViewHolder(final ColorSelectionHolder holder, int position) {
        final ColorItem item = mData.get(position);
        holder.bindData(item , (selectedItem, data) -> {
            int adapterPosition = data.getAdapterPosition();
            if (mListener != null && adapterPosition >= 0) {
                mListener.onColorClick(adapterPosition, selectedItem);
            }
        });
        View view = holder.itemView;
        if (!item.selected && !item.complete) {
            view.setScaleX(ITEM_SCALE_NORMAL);
            view.setScaleY(ITEM_SCALE_NORMAL);
        } else {
            view.setScaleX(ITEM_SCALE_SELECTED);
            view.setScaleY(ITEM_SCALE_SELECTED);
        }

        // Clearing the one-shot flags keeps a later rebind from replaying the animation;
        // pendingRemoval makes isLastItem skip the item while it shrinks away.
        if (item.complete) {
            item.complete = false;
            item.increasing = false;
            if (shouldRemoveItemWhenComplete) {
                item.pendingRemoval = true;
            }
            holder.animateComplete(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Keeping the holder out of recycling stops RecyclerView from rebinding it to
                    // another item mid-animation.
                    holder.setIsRecyclable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {//holder已不在列表中时改为整体刷新
                    // The removal itself uses item.position and a fresh lookup of the item, not
                    // the captured bind-time index.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onCompleteAnimEnd(item, position);
                    } else {
                        onCompleteAnimEndFix(item, position);
                    }
                    holder.setIsRecyclable(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    holder.setIsRecyclable(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }, shouldRemoveItemWhenComplete);
        } else if (item.increasing) {
            item.increasing = false;
            holder.animateIncrease(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    holder.setIsRecyclable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Rebinds the item with its new progress whether the increase finished or was
                    // cancelled.
                    notifyDataSetChanged();
                    holder.setIsRecyclable(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    notifyDataSetChanged();
                    holder.setIsRecyclable(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * Finds the current index before removing so notifyItemRemoved animates the right row; v is
     * not used. onItemRemoved then records the original index.
     */
    public void onCompleteAnimEnd(ColorItem item, int v) {
        final int position = item.position;
        if (shouldRemoveItemWhenComplete) {
            int idx = mData.indexOf(item);
            mData.remove(item);
            notifyItemRemoved(idx);
            onItemRemoved(position);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * The finishing holder has no adapter position, so the whole list is redrawn instead of
     * animating one removal.
     */
    public void onCompleteAnimEndFix(ColorItem item, int v) {
        final int position = item.position;
        if (shouldRemoveItemWhenComplete) {
            mData.remove(item);
            notifyDataSetChanged();
            onItemRemoved(position);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts before the first larger removed index, keeping the list ascending as
     * getDisplayPosition needs. With removed [1, 3], itemPos 2 gives insert 1 and [1, 2, 3];
     * itemPos 5 is appended.
     */
    protected void onItemRemoved(int itemPos) {
        List<Integer> list = mRemovedPositions;
        int insert = -1;
        for (int i = 0, removeSize = list.size(); i < removeSize; i++) {
            if (list.get(i) > itemPos) {
                insert = i;
                break;
            }
        }
        if (insert == -1)
            insert = list.size();
        list.add(insert, itemPos);
        mDisplayPositions.remove((Integer) itemPos);
        if (mItemRemovalListener != null)
            mItemRemovalListener.onItemRemoved(itemPos);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    private void setAllUnSelect() {
        if (mData == null) {
            return;
        }
        for (ColorItem item : mData) {
            item.selected = false;
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it change what is bound.
     */
    public List<ColorItem> getData() {
        return mData;
    }

    /**
     * Receives the original index of each item removed after its completion animation.
     */
    public interface ItemRemovalListener {
        void onItemRemoved(int positionState);
    }
}
