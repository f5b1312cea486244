/*
 * Connects a fill image view to a color selection list. initColorBlocks builds one ColorItem per
 * plan entry, installs the click handler and the fill callbacks, and creates the guide controller
 * last. A color chosen by a click or by the delayed first selection goes through fillBlock, which
 * tells the view and records the block. When the view reports that a block is fully filled, the
 * selection moves to the neighboring list item. bindImage must run before the click handler or
 * checkSelectedBlock can use the hint presenter, and its onReady callback captures the scale and
 * center that resetZoom and the scale listener use.
 */
package com.minovex.business.color.draw.actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.coloringgame.artdesgin.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.draw.guide.GuideDelayController;
import com.minovex.business.color.sound.FeedbackPlayer;
import com.minovex.business.color.widget.ColorItem;
import com.minovex.business.color.widget.ColorSelectionView;
import com.minovex.business.color.widget.OnColorClickListener;
import com.minovex.color.fill.FillActions;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.model.source.ImageSource;
import com.minovex.color.fill.view.gestures.GestureListenerHolder;
import com.minovex.color.fill.view.gestures.loader.ImageDecoder;
import com.minovex.fill.model.ColorArea;
import com.minovex.fill.model.PictureBase;
import com.minovex.library.base.MemoryUtils;
import com.minovex.ui.toast.ToastPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/*
* 处理 FillColorImageView 的操作，以及和 ColorSelectionView 的交互
*/
public class ColorViewMediator {
    @NonNull
    private final RelativeLayout container;
    @NonNull
    private final FillColorImageView imageView;
    @NonNull
    private final ColorSelectionView colorSelectionView;
    @NonNull
    private final Handler handler;

    private final boolean ready = true;
    /**
     * Set by onFillStart, cleared by onTouchAt and onDestroy; setFillInProgress also locks or
     * unlocks touch on the color list.
     */
    private boolean fillInProgress = false;//是否正在填色的过程中
    /**
     * Two entries, block number then color, reused across selections; null when nothing is
     * selected.
     */
    private int[] selectedBlock;
    /**
     * Stays null until initColorBlocks ends, so guide scheduling and the onBlockSelected callback
     * are skipped before then.
     */
    private GuideDelayController blockListener;
    /**
     * Installed on the image view in initColorBlocks; these callbacks keep the list counts and the
     * selection in step with fills.
     */
    private FillActions colorByNumListener = new FillActions() {
        @Override
        public void onReset() {}

        @Override
        public void onFillStart() {
            setFillInProgress(true);
        }

        // The block number is mapped to its row through the adapter; a negative result means the
        // block has no displayed item, and nothing is updated or reported.
        @Override
        public void onTouchAt(int blockNo, int finished, int total) {
            setFillInProgress(false);
            int displayPosition = colorSelectionView.getAdapter().getDisplayPosition2(blockNo);
            if (displayPosition < 0) {
                Logger.error("ColorViewMediator","display item not found, block=" + blockNo);
                return;
            }

            List<ColorItem> dataSet = colorSelectionView.getData();
            ColorItem colorItem = dataSet.get(displayPosition);
            colorItem.totalCount = total;
            colorItem.filledCount = finished;
            // The block is done: clear the view selection, lock list touch, then auto-select a
            // neighbor so the user can keep coloring.
            if (finished == total) {
                //currentBlock finished.
                colorItem.complete = true;
                colorItem.increasing = false;
                colorItem.selected = false;

                clearSelection();
                colorSelectionView.setEnableTouch(false);
                // For a row that is off screen, the next color is the previous display item if the
                // finished one is last, otherwise the next one. For example, finishing a middle
                // item picks the item after it.
                if (!colorSelectionView.isPositionVisible(displayPosition)) {
                    // 如果是隐藏状态，只需要选中下一个颜色即可
                    colorSelectionView.setEnableTouch(false);
                    int selectedPosition = colorItem.position;
                    int nextPosition;
                    if(colorSelectionView.getAdapter().isLastItem(selectedPosition)){
                        nextPosition = colorSelectionView.getAdapter().getPreviousDisplayItemPosition(colorItem.position);
                    }else{
                        nextPosition = colorSelectionView.getAdapter().getNextDisplayItemPosition(colorItem.position);
                    }
                    // nextPosition indexes the data list directly, and nextItem.position is used
                    // both as the block number and as the list selection.
                    ColorItem nextItem = dataSet.get(nextPosition);
                    colorSelectionView.setItemSelected(colorSelectionView.getSelectablePosition(colorItem.position));
                    fillBlock(nextItem.position, Color.parseColor(nextItem.colorHex));
                    colorSelectionView.setItemSelected(nextItem.position);
                    colorSelectionView.getAdapter().notifyItemChanged(nextPosition);
                    // In this branch the adapter's completion handling is triggered right away,
                    // and only the chosen row is notified; the visible branch refreshes the whole
                    // list instead.
                    colorSelectionView.getAdapter().onCompleteAnimEnd(colorItem, colorItem.position);
                } else {
                    int selectedPosition = colorItem.position;
                    int nextPosition;
                    if(colorSelectionView.getAdapter().isLastItem(selectedPosition)){
                        nextPosition = colorSelectionView.getAdapter().getPreviousDisplayItemPosition(colorItem.position);
                    }else{
                        nextPosition = colorSelectionView.getAdapter().getNextDisplayItemPosition(colorItem.position);
                    }
                    ColorItem nextItem = dataSet.get(nextPosition);
                    fillBlock(nextItem.position, Color.parseColor(nextItem.colorHex));
                    colorSelectionView.setItemSelected(nextItem.position);
                    colorSelectionView.refresh();
                }


            } else {
                //update color value
                colorItem.complete = false;
                colorItem.increasing = true;
                colorSelectionView.refresh();
            }

            // Progress is reported for partial and complete fills alike, after the list item has
            // been updated.
            if (listener != null) {
                listener.onAreaFillProgress(blockNo, finished, total);
            }
            if(blockListener!= null){
                // Passes whether the block is now fully filled.
                blockListener.markGuideShown(finished == total);
            }
        }

        @Override
        public void onTouch(int color, int areaId) {
            if(tipHelper != null) {
                tipHelper.playColorComplete();
            }

            if(tipHelper != null){
                tipHelper.vibrate();
            }

            if(listener != null){
                listener.onBlockFillProgress(color, areaId);
            }
        }

        @Override
        public boolean isBusy() {
            return false;
        }

        @Override
        public void onDestroy() {
            setFillInProgress(false);
            if(listener != null){
                listener.onClickAreaNotMatchBlock();
            }
        }
    };
    private FillEventListener listener;
    private FeedbackPlayer tipHelper;
    private boolean imageLoaded;
    private ToastPresenter hintPresenter;
    /**
     * Passed to stopSound in showTipFor; nothing in this class changes it from 0.
     */
    int tipBlock = 0;
    /**
     * Captured in onReady and replaced on size changes; resetZoom animates back to it, and the
     * scale listener passes it on as the fit scale.
     */
    private PointF center;
    private float scale;

    /**
     * Number of tasks the view had already executed when the color blocks were set up.
     */
    private int taskCount;

    /**
     * @param container       ColorImageView 外层容器
     * @param imageView       ColorImageView
     * @param colorSelectionView 颜色列表
     * @param handler         用来延时初始化颜色列表的时候用
     */
    public ColorViewMediator(@NonNull RelativeLayout container,
                             @NonNull com.minovex.color.fill.FillColorImageView imageView,
                             @NonNull ColorSelectionView colorSelectionView,
                             @NonNull Handler handler) {
        this.container = container;
        this.imageView = imageView;
        this.colorSelectionView = colorSelectionView;
        this.handler = handler;
    }

    public boolean isImageLoaded() {
        return this.imageLoaded;
    }

    public float getScale() {
        return this.scale;
    }

    public PointF getCenter() {
        return this.center;
    }

    public void initHelper(Context context) {
        // Creates the player only once; later calls keep the existing instance.
        if (tipHelper == null) {
            tipHelper = new FeedbackPlayer().init(context);
        }
    }

    public void setListener(FillEventListener listener) {
        this.listener = listener;
    }

    public int[] getSelectedBlock() {
        if (selectedBlock == null) {
            return null;
        }
        // A copy is returned so callers cannot change the stored selection.
        return new int[]{selectedBlock[0], selectedBlock[1]};
    }

    public void fillBlock(int selectedBlockNo, int color) {
        // Cancels any pending guide before the view switches blocks; then the selection array is
        // reused or created and the guide is rescheduled.
        clearBlockSelection();
        imageView.selectBlock(selectedBlockNo, color);

        if(selectedBlock == null){
            selectedBlock = new int[] {selectedBlockNo, color};
        }else{
            selectedBlock[0] = selectedBlockNo;
            selectedBlock[1] = color;
        }
        notifyBlockSelected(selectedBlockNo, color);
    }

    private void notifyBlockSelected(int selectedBlockNo, int color) {
        if(blockListener!= null){
            blockListener.scheduleShow(selectedBlockNo, color);
            // onBlockSelected only fires once the guide controller exists.
            if(listener != null) {
                listener.onBlockSelected(selectedBlockNo);
            }
        }
    }

    private void clearBlockSelection() {
        if(blockListener!= null){
            blockListener.cancelGuide();
        }
    }

    public void clearSelection() {
        // Clears the view and the stored selection without cancelling the guide or notifying the
        // listener.
        imageView.selectBlock(null, 0);
        selectedBlock = null;
    }

    /**
     * 动画恢复到图片加载完成时的缩放和中心点
     */
    public void resetZoom() {
        // A null builder means the view cannot animate yet, and start itself may still throw, so
        // both cases are only logged.
        GestureListenerHolder.AnimationBuilder builder = imageView.animateScaleAndCenter(scale, center);
        if (builder == null) {
            Logger.error("ColorViewMediator","view not ready");
            return;
        }
        try {
            builder.start();
        } catch (Exception e) {
            Logger.error("ColorViewMediator","view not ready:", e.getMessage());
        }
    }

    /**
     * Returns true only when a block is selected and the view still lists areas for it; otherwise
     * it shows the matching hint and returns false.
     */
    public boolean checkSelectedBlock() {
        Integer selectedBlockNo = imageView.getSelectedBlockNo();
        if (selectedBlockNo == null) {
            hintPresenter.showResId(R.string.pbn_draw_hint_pick_color);
            return false;
        }

        Set<Integer> areaSet = imageView.getBlockAreas(selectedBlockNo.intValue() , false);
        if(areaSet == null || areaSet.size()==0){
            hintPresenter.showResId(R.string.pbn_draw_hint_block_already_completed);
            return false;
        }
        return true;
    }

    public void processTips() {
        Logger.info("ColorViewMediator","processTips");
        Integer selectedBlockNo = imageView.getSelectedBlockNo();
        if (selectedBlockNo == null) {
            return;
        }

        Set<Integer> areaSet = imageView.getBlockAreas(selectedBlockNo.intValue() , false);
        if(areaSet == null || areaSet.size()==0){
            return;
        }

        // Zooms to whichever area the set's iterator yields first, so the choice follows the set's
        // iteration order.
        Integer firstArea = areaSet.iterator().next();
        imageView.animateToArea(firstArea.intValue());
    }

    public int getTaskCount() {
        return taskCount;
    }

    public interface FillEventListener {
        void onBlockFillProgress(int currentBlock, int remainSize);
        void onAreaFillProgress(int blockId, int finishSize, int areaSize);
        void onColorClicked(int position, ColorItem colorItem);
        void onTileInited(@Nullable ImageDecoder decoder, @NonNull int[] decodeInfo);
        void onBlockSelected(int blockId);

        void onFirstAreaFill();
        void onImageLoaded(boolean success);
        void onClickAreaNotMatchBlock();
        void onScaleChanged(float scale, float areaFitScale);
    }

    /**
     * While a fill runs, list touch is off, so the color cannot change mid-fill.
     */
    private void setFillInProgress(boolean fillInProgress) {
        this.fillInProgress = fillInProgress;
        if(fillInProgress){
            colorSelectionView.setEnableTouch(false);
        }else{
            colorSelectionView.setEnableTouch(true);
        }
    }

    public boolean isFillInProgress() {
        return fillInProgress;
    }

    public void bindImage(PictureBase picture, ToastPresenter hintPresenter) {
        // Stores the hint presenter used later by click and check handling, and registers load
        // callbacks that set imageLoaded.
        imageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_CENTER);

        this.hintPresenter = hintPresenter;
        final PictureBase finalPicture = picture;
        imageView.setOnImageEventListener(new GestureListenerHolder.OnImageEventListener() {
            @Override
            public void onReady() {
                imageLoaded = true;
                // The scale and center shown at first load become the reset target for resetZoom.
                scale = imageView.getScale();
                center = imageView.getCenter();
                imageView.setOnSizeChangeListener(new Runnable() {
                    @Override
                    public void run() {
                        // After a size change, the view's minimum scale replaces the reset scale.
                        scale = imageView.getMinScale();
                        center = imageView.getCenter();
                    }
                });
                imageView.setOnFillFirstAreaCallback(()->notifyFirstArea());
                if(listener != null){
                    listener.onImageLoaded(true);
                }
                Logger.verbose("[memory] " + MemoryUtils.getMemoryInfo());
            }

            private void notifyFirstArea() {
                if(listener != null){
                    listener.onFirstAreaFill();
                }
            }

            @Override
            public void onTileInited(ImageDecoder decoder, int[] decodeInfo) {
                if(listener != null){
                    listener.onTileInited(decoder, decodeInfo);
                }
            }

            @Override
            public void onImageLoadError(Exception e) {
                // A failed load deletes the cached image file for this picture. imageLoaded is
                // still set, so isImageLoaded means the load attempt has finished, not that it
                // succeeded.
                File cacheImageFile = CacheFiles.getImageFile(finalPicture.getId());
                cacheImageFile.delete();
                imageLoaded = true;
                if(listener != null){
                    listener.onImageLoaded(false);
                }
            }
        });
    }

    private String trimText(PictureBase picture, String str) {
        // Null or empty input gives an empty string; the picture argument is not used.
        int textLen = str == null ? 0 : str.length();
        if(textLen > 0) {
            return str.trim();
        }
        return "";
    }

    public void initColorBlocks(PictureBase picture, @NonNull ImageSource source) {
        // The fill listener and the image source are set on the view before the fill counts are
        // read for each plan index below.
        imageView.setImageSource(source);
        imageView.setColorByNumListener(colorByNumListener);
        imageView.setNumberEnable(false);
        this.taskCount = imageView.getExecutedTask().size();

        ColorArea[] planColors = picture.getPlan();
        int size = planColors.length;
        List<ColorItem> dataSet = new ArrayList<>(size);
        // Each plan entry index doubles as the block number and the item position, and its display
        // number is one higher. For example, i = 2 gives position 2 and number 3.
        for (int i = 0; i < size; i++) {
            ColorItem item = new ColorItem();
            item.selected = false;
            item.totalCount = planColors[i].areas.size();
            item.colorHex = trimText(picture, planColors[i].color);
            item.position = i;
            // auto number starts from 1
            item.number = i + 1;
            // The filled count comes from the view, so progress already made shows up in the list.
            item.filledCount = imageView.getAreaFillCount(i);

            dataSet.add(item);
        }

        colorSelectionView.applyData(dataSet, true);
        //delay the first item selection
        scheduleFirstSelection(dataSet);

        colorSelectionView.setOnColorClickListener(new OnColorClickListener() {
            @Override
            public void onColorClick(int position, ColorItem colorItem) {
				// A click on the color that is already selected is ignored, so the guide and the
				// listener are not triggered again.
				Integer currSelectedBlock = imageView.getSelectedBlockNo();

                int selectedPosition = colorItem.position;
				if (currSelectedBlock != null && currSelectedBlock == selectedPosition) {
					//just return for we already have selected the color.
					return;
				}

                // Clicks are rejected while the view's pending queue holds more than 50 entries.
                if(imageView.getCurrentQueenSize() > 50){
                    hintPresenter.showText(App.getInstance().getString(R.string.pbn_err_msg_too_busy));
                    return;
                }

                // The list selection is updated before fillBlock, so the listener sees an already
                // updated list.
                colorSelectionView.setItemSelected(selectedPosition);
                colorSelectionView.refresh();
                fillBlock(selectedPosition , Color.parseColor(colorItem.colorHex));

                if(listener!= null){
                    listener.onColorClicked(position, colorItem);
                }
            }
        });

        imageView.setVisibility(View.VISIBLE);
        imageView.setOnStateChangedListener(new GestureListenerHolder.OnStateChangedListener() {
            @Override
            public void onScaleChanged(float scale, int direction) {
                if(listener != null){
                    // Passes the current scale together with the scale recorded at load.
                    listener.onScaleChanged(scale, ColorViewMediator.this.scale);
                }
            }
        });

        colorSelectionView.setItemRemoveListener(position -> onItemRemoved(position));
        imageView.setEnableTouch(true);
        // Created last, so selections made before this point skip the guide.
        blockListener = GuideDelayController.create(container, imageView, handler);
    }

    /**
     * Keeps the list focused on a remaining item. The previous item is chosen when the removed one
     * was last, otherwise the next one; nothing happens when no items are displayed.
     */
    private void onItemRemoved(int removePosition) {
        if (colorSelectionView.getAdapter().getDisplayCount() > 0) {
            int selectedPosition;
            if(colorSelectionView.getAdapter().isLastItem(removePosition)){
                selectedPosition = colorSelectionView.getAdapter().getPreviousDisplayItemPosition(removePosition);
            }else{
                selectedPosition = colorSelectionView.getAdapter().getNextDisplayItemPosition(removePosition);
            }

            ColorItem validItem = colorSelectionView.getData().get(selectedPosition);
            colorSelectionView.setEnableTouch(false);
            // The scroll is posted to the handler, and list touch stays locked until the posted
            // scrollToItem runs.
            handler.post(() -> scrollToItem(validItem));
        }
    }

    private void scrollToItem(ColorItem validItem) {
        int displayPosition2 = colorSelectionView.getAdapter().getDisplayPosition2(validItem.position);
        // The scroll is skipped when the item has no display position, but touch is unlocked in
        // either case.
        if (displayPosition2 != RecyclerView.NO_POSITION) {
            colorSelectionView.getRecyclerView().smoothScrollToPosition(displayPosition2);
        }

        colorSelectionView.setEnableTouch(true);
    }

    /**
     * 延迟第一个选中的颜色
     *
     * @param dataSet
     */
    private void scheduleFirstSelection(List<ColorItem> dataSet) {
        // Selects the first data item after 2000 ms, with list touch locked until then; nothing is
        // scheduled when the list shows no items.
        if (colorSelectionView.getAdapter().getDisplayCount() > 0) {
            ColorItem item = dataSet.get(0);
            colorSelectionView.setEnableTouch(false);
            handler.postDelayed(() -> selectItem(item), 2000);
        }
    }

    private void selectItem(ColorItem colorItem) {
        colorSelectionView.setItemSelected(colorItem.position);
        colorSelectionView.refresh();
        fillBlock(colorItem.position , Color.parseColor(colorItem.colorHex));
        // Scrolls to the item's display position after selecting it, then unlocks the list.
        int itemDisplayPosition = colorSelectionView.getAdapter().getDisplayPosition(colorItem.position);
        colorSelectionView.getRecyclerView().smoothScrollToPosition(itemDisplayPosition);
        colorSelectionView.setEnableTouch(true);
    }

    public void release() {
        // Drops the list's item animator, releases the feedback player if one was created, and
        // removes the guide controller's callbacks.
        colorSelectionView.setItemAnimator(null);
        if (tipHelper != null) {
            tipHelper.release();
        }

        if (blockListener != null) {
            blockListener.removeCallbacks();
        }
    }

    public void showTipFor() {
        if(tipHelper != null){
            tipHelper.stopSound(this.tipBlock);
        }
    }
}
