/*
 * Shows the user's saved works in a two-column grid. The first load starts only once the view
 * exists and the tab is primary, and the dataRequested flag allows one load per view. An
 * ImgChangeReceiver updates or removes items in place. It also prepares a reordered copy of the
 * list, which is shown only the next time the tab becomes primary. A click resolves the ImgEntity
 * in the background, fills it from the work record and hands it to the base class to open.
 */
package com.minovex.business.self;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.ShowAnalytics;
import com.minovex.business.achieve.AchieveActivity;
import com.minovex.business.splash2.SplashAnimations;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.business.library.bonus.DeeplinkManager;
import com.minovex.business.main.BaseTabFragment;
import com.minovex.business.self.v2.MyWorkItem;
import com.minovex.business.self.v2.MyWorkLoader;
import com.minovex.business.setting.SettingActivity;
import com.minovex.common.adapter.BaseBindingViewHolder;
import com.minovex.common.adapter.GridDecoration;
import com.minovex.common.base.StateListener;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.data.receiver.ImgChangeReceiver;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.databinding.AchieveEmptyBaseBinding;
import com.minovex.databinding.SquareImageItemBinding;
import com.minovex.library.base.CollectionUtils;
import com.minovex.library.base.StringUtils;
import com.minovex.library.base.ToastUtil;
import com.minovex.ui.widget.ImageTintTouchListener;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class SelfFragment extends BaseTabFragment implements StateListener {

    private static final String TAG = "SelfFragment";

    private SelfAdapter adapter;
    private GridLayoutManager layoutManager;
    private AchieveEmptyBaseBinding binding;
    /**
     * Time of the last accepted click, used by openColoring to drop repeat clicks within one
     * second.
     */
    private long lastClickTime;
    /**
     * Highest adapter position seen, raised by scrolling and by clicks and never lowered.
     */
    private int maxVisiblePosition = -1;
    private ImgChangeReceiver changeListener;
    private MyWorkLoader loadTask;
    private ImgEntityLoadTask entityLoadTask;
    /**
     * Set while a reordered list waits in pendingItems to be applied on the next primary state.
     */
    private boolean pendingMove;
    private ObservableArrayList<SelfItem> pendingItems;
    private boolean isPrimary;
    private boolean viewReady;
    /**
     * Set when the works load has been started for the current view, and reset in onDestroyView so
     * a new view loads again.
     */
    private boolean dataRequested;

    /**
     * Only raises the value: calls with 5 and then 3 leave 5.
     */
    private void updateMaxPosition(int position) {
        if (position > maxVisiblePosition) {
            maxVisiblePosition = position;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStateChanged(boolean state) {
        Logger.log(TAG, "onSetPrimary " + state);
        // Recorded before the guard below, so onViewCreated can still see the primary state even
        // when this call returns early.
        isPrimary = state;

        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }

        if (state) {
            Analytics.MyWorkScreenEvents.logShow();
        }

        // Starts the first load when the view is already built; otherwise onViewCreated starts it
        // once the view is ready.
        if (state
                && viewReady
                && !dataRequested) {
            dataRequested = true;
            loadWorks();
        }

        // loadWorks clears pendingMove, so this branch can't run in the same call as the first
        // load. It only applies a reorder saved while the tab was not primary.
        if (state
                && pendingMove
                && dataRequested) {
            pendingMove = false;
            applyPendingOrLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAchieveBadge();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.layout_self, container, false);
        return binding.getRoot();

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTitleStyle();
        adapter = new SelfAdapter(getContext()) {
            @Override
            protected void onItemClicked(int position, SelfItem item, ImageView iv) {
                openColoring(position, item, iv);
            }
        };

        Resources resources = App.getInstance().getApplicationContext().getResources();
        int space = resources.getDimensionPixelSize(R.dimen.s12);
        int space2 = resources.getDimensionPixelSize(R.dimen.s9);
        layoutManager = new GridLayoutManager(getContext(), 2);
        binding.recyclerView.addItemDecoration(new GridDecoration(getContext(), 2, true, space, space2));
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                updateMaxPosition(lastPosition);
            }
        });

        binding.settingIcon.setOnClickListener(this::onSettingsClick);
        binding.settingIcon.setOnTouchListener(new ImageTintTouchListener(binding.settingIcon));
        // Whichever of this method and onStateChanged sees both viewReady and isPrimary first
        // starts the load. dataRequested keeps it to one.
        viewReady = true;
        if (!dataRequested && isPrimary) {
            dataRequested = true;
            loadWorks();
        }
        changeListener = new ImgChangeReceiver(getActivity()) {
            @Override
            protected void onImgModeChanged(String entityId, int mode) {
                // The item is matched by imageId. A mode of 2 marks the work colored, 3 removes
                // it, and any other mode sets max progress to 1.
                ObservableArrayList<SelfItem> selfItems = adapter.getItems();
                for (int i = 0; i < selfItems.size(); i++) {
                    SelfItem item = selfItems.get(i);
                    if (item.imageId.equals(entityId)) {
                        boolean isColored = mode == 2;
                        if (mode != 3) {
                            boolean noAnimation = false;
                            // If the id waiting in SplashAnimations matches this work and the tab
                            // is primary, the animation plays now when the fragment is resumed.
                            // Otherwise it is parked in pendingAction for later.
                            if (entityId.equals(SplashAnimations.getInstance().consumePendingValue(noAnimation)) && isPrimary) {
                                if (isResumed()) {
                                    startColorMatrixAnimation();
                                    pendingAction = null;
                                } else {
                                    pendingAction = this::onPendingAnimation;
                                }
                            }
                            item.work.getWork().setMaxProgress(isColored ? 2 : 1);
                            adapter.notifyItemChanged(i);
                            // Only prepares the reordered list; the grid keeps its current order
                            // until the tab becomes primary again.
                            updatePendingList(i, isColored, selfItems);
                        } else {
                            // If this removes the last work, the empty state is shown.
                            adapter.getItems().remove(i);
                            if (adapter.getItems().size() == 0) {
                                showEmptyState(true);
                            }
                        }
                        // Stops at the first match. An id not in the list reaches the full reload
                        // below.
                        return;
                    }
                }
                // if cannot find
                loadWorks();
            }

            private void onPendingAnimation() {
                startColorMatrixAnimation();
            }
        };
        changeListener.register();

        if (!AchieveManager.isEnabled()) {
            binding.achieveIcon.setVisibility(View.GONE);
            binding.achieveNumText.setVisibility(View.GONE);
        } else {
            bindAchieveClick();
        }
    }


    private void onSettingsClick(View view) {
        openSettings();
    }

    private void bindAchieveClick() {
        binding.achieveIcon.setOnClickListener(this::onAchieveClick);
    }

    private void onAchieveClick(View view) {
        Analytics.MyWorkScreenEvents.logAchClick();
        AchieveActivity.start(getActivity(), null, "mywork");
    }

    private void refreshAchieveBadge() {
        if (binding == null || binding.achieveNumText == null) {
            return;
        }
        if (!AchieveManager.isEnabled()) {
            return;
        }
        // The badge shows the number of completed achievements and is hidden when that number is
        // zero.
        int number = AchieveManager.getInstance().countCompleted(AchieveEventData.AchieveEvent.NONE);
        binding.achieveNumText.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
        binding.achieveNumText.setText(String.valueOf(number));

    }

    private void updatePendingList(int index, boolean isColored, ObservableArrayList<SelfItem> selfItems) {
        // If a reorder is already waiting, the list is dropped instead of reordered again.
        // pendingMove stays set, so applyPendingOrLoad reloads everything from the loader.
        if (pendingMove) {
            if (pendingItems != null) {
                pendingItems.clear();
            }
            pendingItems = null;
            return;
        }
        pendingItems = new ObservableArrayList<>();
        //noinspection unchecked
        pendingItems.addAll((Collection<? extends SelfItem>) selfItems.clone());
        // With one item or fewer, or an index past the end, there is nothing to move.
        if (CollectionUtils.isEmpty(pendingItems)
                || index >= pendingItems.size()
                || pendingItems.size() <= 1) {
            clearPendingList();
        } else {
            pendingMove = true;
            // The item is removed from the copy but taken back from the original list at the same
            // index. A colored work goes after the last work without an info file; any other work
            // goes to the front.
            pendingItems.remove(index);
            int moveTo = 0;
            if (isColored) {
                moveTo = findInsertIndex();
            }
            pendingItems.add(moveTo, selfItems.get(index));
        }
    }

    private void applyTitleStyle() {
        String pbnFlag = getResources().getString(R.string.pbn_language_flag);
        // For any language flag other than "en", the title text is replaced and its background set
        // to color 0, which is transparent.
        if (!pbnFlag.equals("en")) {
            binding.titleText.setText(R.string.pbn_title_mywork);
            binding.titleText.setBackgroundColor(0);
        }
    }

    private void clearPendingList() {
        pendingItems = null;
        pendingMove = false;
    }

    /**
     * Scans from the end for the last item without an info file and returns the slot after it.
     * Example: for [A,C,D] where only D has an info file, C at 1 is found and 2 is returned, so a
     * moved B gives [A,C,B,D]. If every item has an info file, the result is 0.
     */
    private int findInsertIndex() {
        for (int i = pendingItems.size() - 1; i >= 0; i--) {
            if (!CacheStore.hasInfoFile(pendingItems.get(i).imageId)) {
                return i + 1;
            }
        }
        return 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting both flags makes the next view wait for viewReady and the primary state again
        // before loading. The receiver registered in onViewCreated is unregistered here.
        viewReady = false;
        dataRequested = false;
        changeListener.unregister();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask skips onPostExecute, so neither task calls back after the fragment
        // is destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (entityLoadTask != null) {
            entityLoadTask.cancel(true);
        }
    }


    private void openSettings() {
        Analytics.MyWorkScreenEvents.logSettingClick();
        SettingActivity.start(getActivity());
    }

    private void openColoring(int position, SelfItem item, ImageView iv) {
        long now = System.currentTimeMillis();
        long diff = now - lastClickTime;
        // Drops clicks less than 1000 ms after the last accepted one: with the last click at
        // 10000, a click at 10400 is ignored and one at 11200 goes on. A zero or negative
        // difference is not blocked.
        if (diff > 0 && diff < 1000) {
            return;
        }

        Analytics.MyWorkScreenEvents.logPicClick(item.imageId);
        lastClickTime = now;
        if (getActivity() == null) {
            return;
        }

        // Cancelling the earlier lookup means only the latest click's entity is opened.
        if (entityLoadTask != null) {
            entityLoadTask.cancel(true);
        }

        final File finalFile = CacheFiles.getImageFile(item.imageId);
        // A missing image file is handled the same way as a missing entity.
        if (!finalFile.exists()) {
            showMissingResource(position, item, iv);
            return;
        }
        updateMaxPosition(position);
        // The listener is only weakly referenced by the task. Here it is a lambda that captures
        // this fragment and the clicked item.
        entityLoadTask = new ImgEntityLoadTask(entity -> openColoringWithEntity(position, item, iv, finalFile, entity));
        entityLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.imageId);
    }

    private void openColoringWithEntity(int position, SelfItem item, ImageView iv, File finalFile, ImgEntity entity) {
        if (entity == null) {
            showMissingResource(position, item, iv);
            return;
        }

        MyWorkEntity myWorkEntity = item.work.getWork();
        // The entity comes from the cache or the database, so the thumbnail path and count are
        // overwritten from this work's record before opening.
        entity.setRawUrlPattern(myWorkEntity.getThumbPath());
        entity.setCount(myWorkEntity.getMaxProgress());

        // Status must be 1 or 2. Any other value throws here, on the main thread.
        if (myWorkEntity.getStatus() == 1) {
            entity.setSizeType("normal");
        } else if (myWorkEntity.getStatus() == 2) {
            entity.setSizeType("wallpaper");
        } else {
            throw new RuntimeException("unknown size type");
        }

        // Progress 2 opens the work as "colored"; every other value opens it as "normal".
        switch (myWorkEntity.getProgress()) {
            case 2:
                entity.setType("colored");
                break;
            case 1:
                entity.setType("normal");
                break;
            default:
                entity.setType("normal");
                break;
        }
        super.openImage(position, entity, iv, finalFile, null);
    }

    @Override
    protected void clearPendingAction(ImgEntity entity) {
        // Logs a show event with MY_WORK as the source, using the entity's id.
        ShowAnalytics.start(entity.getId(), ShowAnalytics.ShowSource.MY_WORK, null);
    }

    private void showMissingResource(int position, SelfItem item, ImageView iv) {
        ToastUtil.show(R.string.pbn_err_msg_res_not_found);
        // The work's cached files are deleted before the broadcast, so the missing work also loses
        // its local files.
        CacheStore.deleteAllWorkFiles(item.imageId);
        if (getContext() == null) {
            return;
        }
        // Mode 3 is the value that the receiver in onViewCreated treats as removal of the item.
        ImgChangeReceiver.notifyImgModeChange(getContext(), item.imageId, 3);
    }


    @Override
    protected void openAfterDelete(int position, @Nullable ImgEntity entity, ImageView iv,
                                   Object sharedElementTransitionName, String animTransitionName) {
        super.openAfterDelete(position, entity, iv, sharedElementTransitionName, animTransitionName);
    }

    private void applyPendingOrLoad() {
        // With no prepared list, which includes the case where updatePendingList dropped it, a
        // full reload is done.
        if (pendingItems == null) {
            loadWorks();
            return;
        }
        showWorks(pendingItems);
    }

    private void loadWorks() {
        // Any waiting reorder is discarded because the fresh load replaces it. Cancelling the
        // previous loader keeps an older result from overwriting a newer one.
        clearPendingList();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        showLoading(true);
        loadTask = new MyWorkLoader(this::handleLoadResult);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void handleLoadResult(MyWorkLoader.MyWorkResult workResult) {
        convertAndShow(workResult.items);
    }

    private void showWorks(List<SelfItem> coloredSelfItems) {
        showLoading(false);
        // A null or empty list empties the adapter and shows the empty state instead of the grid.
        if (coloredSelfItems == null || coloredSelfItems.size() == 0) {
            adapter.getItems().clear();
            showEmptyState(true);
            return;
        }
        // This runs before the items reach the adapter, so the selected flag is already set when
        // SelfAdapter binds the matched item and opens it. Without a match the position is -1.
        int position = findBonusIndex(coloredSelfItems);
        adapter.getItems().clear();
        adapter.getItems().addAll(coloredSelfItems);
        binding.recyclerView.scrollToPosition(position);
        showEmptyState(false);
    }


    private void convertAndShow(List<MyWorkItem> items) {
        if (items == null) {
            showWorks((List<SelfItem>) null);
            return;
        }
        final List<SelfItem> selfItems = new LinkedList<>();
        for (MyWorkItem item : items) {
            // Each work is keyed by its workKey, which becomes the item's imageId.
            selfItems.add(new SelfItem(item.workKey, item));
        }
        showWorks(selfItems);
    }

    private int findBonusIndex(List<SelfItem> selfItems) {
        // The "coloring" deep-link data is consumed here, so only the first load after a deep link
        // selects an item.
        DeeplinkData data = DeeplinkManager.getInstance().consumeData("coloring");
        int position = -1;
        if (data == null || StringUtils.isEmpty(data.getColoring())) {
            return position;
        }
        for (int i = 0; i < selfItems.size(); i++) {
            if (selfItems.get(i).imageId.equals(data.getColoring())) {
                position = i;
                // Only the first matching item is marked.
                selfItems.get(i).selected = true;
                break;
            }
        }
        return position;
    }

    private void showEmptyState(boolean show) {
        if (show) {
            binding.emptyFrame.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
            binding.emptyImage.setImageResource(R.drawable.img_my_works_no_pic);
            binding.emptyText.setText(R.string.pbn_placement_mywork_empty);
            applyTypeface(binding.emptyText);
        } else {
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.emptyFrame.setVisibility(View.GONE);
            binding.emptyImage.setImageDrawable(null);
            binding.emptyText.setText("");
        }
    }

    private void showLoading(boolean show) {
        // Hiding the progress bar doesn't bring the grid back; showWorks does that through
        // showEmptyState afterwards.
        if (show) {
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
            binding.emptyFrame.setVisibility(View.GONE);
        } else {
            binding.progressBar.setVisibility(View.GONE);
        }
    }

    private void startColorMatrixAnimation() {
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }

        if (layoutManager == null) {
            return;
        }

        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (firstVisible == RecyclerView.NO_POSITION
                || lastVisible == RecyclerView.NO_POSITION) {
            return;
        }

        // A last position beyond the item count means the layout is ahead of the adapter. The loop
        // below also stops at the item count.
        if (lastVisible > adapter.getItemCount()) {
            return;
        }

        BaseBindingViewHolder vh = null;
        boolean noAnimation = false;
        // The pending id is taken from SplashAnimations. With no id there is nothing to animate.
        final String id = SplashAnimations.getInstance().consumePendingValue(noAnimation);
        if (StringUtils.isEmpty(id)) {
            return;
        }


        for (int i = firstVisible; i <= lastVisible && i < adapter.getItemCount(); i++) {
            if (id.equals(adapter.getItems().get(i).imageId)) {
                Logger.log(TAG, "startColorMatrixAnimation id:" + id);
                vh = (BaseBindingViewHolder) binding.recyclerView.findViewHolderForAdapterPosition(i);
                break;
            }
        }
        // If the matching work is off screen or has no view holder, no animation plays.
        if (vh == null) {
            return;
        }


        SquareImageItemBinding itemBinding = DataBindingUtil.getBinding(vh.itemView);
        // The image and card views of the matched row are passed to the base class animation.
        playTransitionAnimation(itemBinding.ivImage, itemBinding.cardView);
    }

    @Override
    protected void setupViews() {
        adapter = null;
    }

    @Override
    protected String getCateName(String type) {
        return null;
    }

    @Override
    protected void onImageStarted(String id) {

    }

    @Override
    protected void onImageOpened(String id) {

    }
}
