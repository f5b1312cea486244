/*
 * Shows one category's images as a paged two-column grid and opens them on tap, sending locked
 * images through a reward-ad unlock first. The first page loads once the view exists and the
 * fragment is primary. Results and failures from scrollPager are posted to handler, where they
 * fill the adapter and switch the progress, empty, retry and footer views. Scrolling to the last
 * item asks for the next page. Image-change, settings and user-change receivers are registered in
 * onViewCreated and unregistered in onDestroyView; they either update single cells or set
 * needsReload, which onResume turns into a full reload.
 */
package com.minovex.business.library.gallery;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.debug.log.Logger;
import com.minovex.analytics.AnalysisTimeTracker;
import com.minovex.analytics.ShowAnalytics;
import com.minovex.business.splash2.SplashAnimations;
import com.minovex.business.ads.AdConfig;
import com.minovex.business.color.draw.ad.InterAdManager;
import com.minovex.business.library.reward.RewardAd;
import com.minovex.business.library.reward.RewardAdImpl;
import com.minovex.business.main.BaseTabFragment;
import com.minovex.business.rateus.RateUsHelper;
import com.minovex.business.setting.SettingsNotifier;
import com.minovex.business.setting.SettingsPrefs;
import com.minovex.cloud.user.UserChangeReceiver;
import com.minovex.common.base.StateListener;
import com.minovex.common.util.DeviceUtils;
import com.minovex.common.widget.GalleryDefaultRcAnimator;
import com.minovex.common.widget.LoadingViewFactory;
import com.minovex.data.receiver.ImgChangeReceiver;
import com.minovex.data.category.ChannelIds;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.TimerEntity;
import com.minovex.data.db.entities.UnlockRecordEntity;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.StringUtils;
import com.minovex.ui.dialog.ToastHelper;

import java.util.Iterator;
import java.util.List;

public class LibraryGalleryFragment extends BaseTabFragment implements StateListener {

    private static final String TAG = "LibraryGalleryFragment";

    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Largest position seen so far, from the scroll listener or a click; it only grows through
     * updateLastVisible, and -1 means nothing has been recorded yet.
     */
    private int lastVisiblePosition = -1;

    /**
     * Read from the "index" argument, -1 if absent, and passed to the ChallengeBanner.
     */
    private int categoryIndex = -1;

    private ProgressBar progressBar;
    private View retryView;

    private CategoryEntity category;
    private LibraryGalleryAdapter adapter;
    private HeaderAndFooterRecyclerViewAdapter headerFooterAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Stored on every onStateChanged call, even while detached or hidden, so a later onViewCreated
     * can start the load.
     */
    private boolean isPrimary;
    private boolean viewCreated;
    /**
     * Set by startLoad and reset in onDestroyView, so page 0 is requested once per created view.
     */
    private boolean isDataLoaded;


    /**
     * Paging loader whose page, loading and end flags control loadNextPage and the scroll
     * listener.
     */
    private GalleryLoader scrollPager;


    private View footerView;
    /**
     * Mirrors whether footerView is attached; the span lookup reads it to give the footer both
     * columns.
     */
    private boolean isFooterShown;

    /**
     * Time of the last accepted click, for the 1000 ms throttle in handleItemClick.
     */
    private long lastClickTime;
    private RewardAd unlockHelper;

    private FrameLayout recyclerContainer;
    /**
     * Data source fixed at each forced load: true means the pages came from local data, so later
     * pages keep that source.
     */
    private boolean isOffline;
    private ChallengeBanner galleryLoader;
    private ImgChangeReceiver imgEntityObserver;
    private SettingsNotifier.SettingChangeListener settingsListener;
    /**
     * Cached hidden setting; it selects the filtered loader and makes the image observer remove
     * items instead of updating them.
     */
    private boolean isSettingsHidden;
    /**
     * Set by the settings and user receivers and consumed only in onResume.
     */
    private boolean needsReload;
    private UserChangeReceiver userChangeReceiver;

    @Override
    public void onStateChanged(boolean primary) {
        Logger.debug(TAG, "onSetPrimary " + primary + " mCategory=" + category);
        this.isPrimary = primary;

        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }

        // load data when isUserVisible
        if (viewCreated && category != null && primary && !isDataLoaded) {
            startLoad();
        }
    }

    private void startLoad() {
        // Set before the request so that a second call from onStateChanged or onViewCreated does
        // not issue another page-0 load.
        isDataLoaded = true;
        setProgressVisible(true);
        setEmptyVisible(false);
        setFooterVisible(false);
        // A forced page 0 also re-reads the hidden setting and picks the data source in loadPage.
        loadPage(0, true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments take precedence; saved state is read only when the arguments carry no "data"
        // parcelable.
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getParcelable("data");
            categoryIndex = bundle.getInt("index", -1);
        }

        if (category == null && savedInstanceState != null) {
            category = savedInstanceState.getParcelable("data");
            categoryIndex = savedInstanceState.getInt("index", -1);
        }


        // Both forwards end up posting their UI work to handler, so adapter and view changes run
        // there rather than in the loader's callback.
        scrollPager = new GalleryLoader() {
            @Override
            protected void onDataLoaded(List<ImgEntityAccessProxy> data, boolean isForceRefresh,
                                        boolean hasMoreData) {
                LibraryGalleryFragment.this.onPageLoaded(data, isForceRefresh, hasMoreData);
            }

            @Override
            protected void onLoadFailed(boolean isForceRefresh) {
                LibraryGalleryFragment.this.onRefreshNeeded(isForceRefresh);
            }
        };

        // The footer view is created once and reused for every add and remove in setFooterVisible.
        footerView = LoadingViewFactory.createLoadingView(getContext());
        galleryLoader = new ChallengeBanner(categoryIndex, category, handler);
    }

    /**
     * Returns whether the loading footer is currently shown.
     */
    boolean onFailure() {
        return isFooterShown;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.layout_library_gallery, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The reload only runs after a first load; before that, the pending first load fetches
        // fresh data anyway.
        if (isDataLoaded && needsReload) {
            needsReload = false;
            // Clears and notifies first, so stale items disappear while the new page 0 loads.
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            startLoad();
        }

        // Resumed only once data has loaded, although onPause pauses it unconditionally.
        if (isDataLoaded && galleryLoader != null) {
            galleryLoader.resume();
        }

        if (isCurrentPage()) {
            RateUsHelper.createIfNeeded("library_page", handler, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (galleryLoader != null) {
            galleryLoader.pause();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and adapters must exist before startLoad and the receivers below touch them.
        bindViews(view);
        viewCreated = true;

        if (!isDataLoaded && isPrimary) {
            startLoad();
        }

        // On each image change, finds the item whose id matches the change in the adapter data.
        // With the hidden setting on, status 2 removes the item and every other status updates it
        // in place.
        imgEntityObserver = new ImgChangeReceiver(getActivity()) {
            @Override
            protected void onImgModeChanged(String id, int imgStatus) {

                int position = 0;
                List<LibraryGalleryItem> data = adapter.getData();
                if (isSettingsHidden) {
                    // position is incremented after each loop body, so when the match is found it
                    // equals the item's index.
                    for (Iterator<LibraryGalleryItem> iter = data.iterator(); iter.hasNext(); position++) {
                        LibraryGalleryItem item = iter.next();
                        if (item.imgEntity.getId().equals(id)) {
                            if (imgStatus == 2) {
                                iter.remove();
                                adapter.notifyItemRemoved(position);
                                // Removing the last visible image switches to the empty view.
                                if (adapter.getItemCount() == 0) {
                                    setEmptyVisible(true);
                                }
                            } else {
                                updateEntityState(item.imgEntity, imgStatus);
                                adapter.notifyItemChanged(position);
                            }
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < data.size(); i++) {
                        LibraryGalleryItem item = data.get(i);
                        if (item.imgEntity.getId().equals(id)) {
                            // The pending value is consumed here for every matching change, even
                            // when the id does not match it.
                            String pendingId = SplashAnimations.getInstance().consumePendingValue(false);
                            if (id.equals(pendingId)) {
                                // Animates only when this page is primary and its parent is
                                // visible; if not resumed, the animation is kept in pendingAction
                                // instead of running now.
                                if (isPrimary && getParentFragment() != null
                                        && getParentFragment().getUserVisibleHint()) {
                                    if (isResumed()) {
                                        animateCurrentItem();
                                        pendingAction = null;
                                    } else {
                                        pendingAction = this::deferAnimateCurrentItem;
                                    }
                                }
                            }
                            // The entity update and cell refresh happen whether or not an
                            // animation was scheduled.
                            updateEntityState(item.imgEntity, imgStatus);
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }

            private void deferAnimateCurrentItem() {
                animateCurrentItem();
            }
        };
        imgEntityObserver.register();

        settingsListener = (key, value) -> onSettingChanged(key, value);
        // Registered under the same key that onSettingChanged filters on, and removed in
        // onDestroyView.
        SettingsNotifier.getInstance().addListener("settings_hidden", settingsListener);

        //用户切换，图片同步数据变化.只刷新一次
        userChangeReceiver = new UserChangeReceiver(getActivity()) {
            @Override
            protected void onSyncDone() {
                // Both callbacks only mark the list stale; the reload waits for the next onResume.
                needsReload = true;
            }

            @Override
            protected void onUserChanged(String userId) {
                needsReload = true;
            }
        };
        userChangeReceiver.register();

        // Attached after bindViews so that recyclerView and headerFooterAdapter already exist.
        galleryLoader.attach(recyclerView, this, headerFooterAdapter);
    }

    private void onSettingChanged(String key, Object value) {
        if (key.equals("settings_hidden")) {
            // value must be a non-null Boolean; the cast unboxes it.
            boolean newHidden = (boolean) value;
            // An unchanged value is ignored, so repeated notifications cause no reload.
            if (newHidden != isSettingsHidden) {
                isSettingsHidden = newHidden;
                //刷新当前显示列表
                needsReload = true;
            }
        }
    }

    /**
     * Changes the entity in place; status 3 clears the raw URL pattern and sets count 0, status 2
     * sets count 2, and other statuses leave it as is. The caller must notify the adapter.
     */
    private static void updateEntityState(ImgEntity entity, int imgStatus) {
        if (imgStatus == 3) {
            entity.setRawUrlPattern(null);
            entity.setCount(0);
        } else if (imgStatus == 2) {
            entity.setCount(2);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // Resetting both flags makes a recreated view load page 0 again.
        isDataLoaded = false;
        SettingsNotifier.getInstance().removeListener("settings_hidden", settingsListener);

        imgEntityObserver.unregister();
        userChangeReceiver.unregister();
        if (scrollPager != null) {
            scrollPager.cancel();
        }
        if (galleryLoader != null) {
            galleryLoader.destroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the category is saved; onCreate reads it back when the arguments lack it.
        outState.putParcelable("data", category);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (unlockHelper != null) {
            unlockHelper.release();
        }

        if (scrollPager != null) {
            scrollPager.cancel();
        }
        if (handler != null) {
            // Passing null removes every pending callback and message, so posted page results,
            // failures and item opens do not run after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    protected void setupViews() {
        // The adapter is released only after bindViews has created both the adapter and the layout
        // manager.
        if (adapter == null) {
            return;
        }

        if (layoutManager == null) {
            return;
        }

        adapter.release();
    }


    private void updateLastVisible(int newLastVisible) {
        // Keeps the maximum: after 5 and then 3, the field stays 5.
        if (newLastVisible > lastVisiblePosition) {
            lastVisiblePosition = newLastVisible;
        }
    }

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerContainer = view.findViewById(R.id.recyclerContainer);


        adapter = new LibraryGalleryAdapter(getContext()) {
            @Override
            protected void onItemClick(int position, ImgEntityAccessProxy item,
                                       ImageView imageView, Object holder) {
                super.onItemClick(position, item, imageView, holder);
                // category is non-null here because loadPage returns without loading when it is
                // null, so no items exist to click.
                LibraryGalleryFragment.this.handleItemClick(position, item, imageView, holder, category.getName());
            }
        };
        // The RecyclerView uses this wrapper, so its adapter positions include any header views
        // (see animateCurrentItem).
        headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);

        layoutManager = new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return super.canScrollVertically();
            }
        };

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with 10 images and the footer shown, the item count is 11, so position
                // 10 spans 2 columns and positions 0 to 9 span 1.
                boolean isLast_FooterMode = (isFooterShown && position + 1 == headerFooterAdapter
                        .getItemCount());
                return isLast_FooterMode ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(GalleryDefaultRcAnimator.create());
        recyclerView.addItemDecoration(new LibraryGalleryDecoration());

        recyclerView.setAdapter(headerFooterAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //检查是否拉到底了，判断加载更多
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                Logger.debug(TAG, "mLastVisible " + lastVisibleItem);
                updateLastVisible(lastVisibleItem);
                if (scrollPager.isLoading()) {
                    return;
                }

                if (scrollPager.isReachedEnd()) {
                    return;
                }

                // Example: with 20 items, a last completely visible position of 19 gives 20 >= 20
                // and triggers loading; the load is posted instead of run inside the scroll
                // callback.
                if (lastVisibleItem + 1 >= layoutManager.getItemCount()) {
                    //loadMore
                    handler.post(this::loadMore);
                }
            }

            private void loadMore() {
                LibraryGalleryFragment.this.loadNextPage();
            }
        });
    }

    /**
     * Gives the recorded position only while the view exists, a category is set and a position has
     * been recorded; otherwise 0.
     */
    private int getPositionToRestore() {

        if (viewCreated && category != null) {
            if (lastVisiblePosition >= 0) {
                return lastVisiblePosition;
            }
        }
        return 0;
    }

    @Override
    protected int getItemSize() {
        if (adapter != null) {
            return adapter.thumbSize;
        }

        return 0;
    }

    @Override
    protected void onItemRemoved(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    protected void clearPendingAction(ImgEntity entity) {

        // Stops the timer for the restored position, saves a TimerEntity whose duration field
        // holds the current time (type 2 for the base channel, 3 otherwise), and starts show
        // analytics with the same position.
        int showPosition = getPositionToRestore();
        AnalysisTimeTracker.stopTimer(showPosition);
        if (category != null) {
            TimerEntity timer = new TimerEntity();
            timer.setDuration(System.currentTimeMillis());
            timer.setImgId(entity.getId());
            if (category.getId().equals(ChannelIds.getBaseId())) {
                timer.setType(2);
            } else {
                timer.setType(3);
            }
            // Runs the save asynchronously; subscribe() is called without handlers, so its result
            // is not observed.
            ColorImageRepository.getInstance().saveClassifyAsync(timer).subscribe();

            ShowAnalytics.ShowSource source = ShowAnalytics.ShowSource.fromLibrary(category.getEffectiveKey());
            ShowAnalytics.start(entity.getId(), source, showPosition);
        }
    }

    @Override
    protected String getCateName(String pantingId) {

        // Ignores the id argument and returns the category name, or null without a category.
        return category != null ? category.getName() : null;
    }

    protected void handleItemClick(int position, ImgEntityAccessProxy item, ImageView imageView,
                                   Object holder, String categoryName) {

        long currentTime = System.currentTimeMillis();
        // Example: a click at 5000 ms after one accepted at 4500 ms is dropped and does not move
        // lastClickTime.
        if (currentTime - lastClickTime < 1000) {
            return;
        }

        updateLastVisible(position);

        lastClickTime = currentTime;
        // Accessible items, or any item when ads are disabled, open at once; others open only
        // after a successful unlock.
        if (item.isAccessible() || AdConfig.isAdDisabled()) {
            super.openImage(position, item, imageView, holder, categoryName);
        } else {
            //需要解锁
            checkUnlock(item.getId(), () -> startPreview(item, position, imageView, holder, categoryName));
        }
    }

    private void startPreview(ImgEntityAccessProxy item, int position, ImageView imageView, Object holder, String
            categoryName) {
        // Attaches a fresh unlock record with the current time to the proxy and redraws its cell
        // before the open is posted.
        UnlockRecordEntity record = new UnlockRecordEntity();
        record.setImgId(item.getId());
        record.setUpdateTime(System.currentTimeMillis());
        item.setAccessInfo(record);

        adapter.notifyItemChanged(position);
        // Opening is posted to handler instead of running inside the reward callback.
        handler.post(() -> LibraryGalleryFragment.this.openItemDirect(position, item, imageView, holder, categoryName));

    }

    /**
     * Wraps the base-class openImage so the posted runnable can call it.
     */
    private void openItemDirect(int position, ImgEntityAccessProxy item, ImageView imageView, Object holder, String
            categoryName) {
        super.openImage(position, item, imageView, holder, categoryName);
    }

    private void checkUnlock(String imgId, Runnable callback) {
        // Created once, with the activity current at the first locked click.
        if (unlockHelper == null) {
            unlockHelper = RewardAdImpl.create();
            unlockHelper.setActivity(getActivity());
        }
        // The callback is replaced on each call, so only the latest click's action runs on
        // success.
        unlockHelper.setCallback(result -> onUnlockResult(callback, result));
        unlockHelper.show(imgId);
    }

    /**
     * result must be non-null, since it is unboxed in the comparisons.
     */
    private void onUnlockResult(Runnable callback, Integer result) {

        // Without network, only the error toast shows and the callback never runs, even for result
        // 1.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastHelper.showNetworkError(getActivity()).show(getActivity());
            return;
        }


        // Result 1 loads an interstitial and then runs the unlock callback; results 5 and 4 do
        // nothing; result 3 shows a toast.
        if (result == 1) {
            InterAdManager.loadInterAd();
            //解锁
            callback.run();
        } else if (result == 5) {
        } else if (result == 4) {
        } else if (result == 3) {
            //广告未准备好
            ToastHelper.showVideoNotReady(getActivity()).show(getActivity());
        }
    }


    @Override
    protected void openByMode(int position, ImgEntity item, ImageView imageView, Object holder, int mode,
                              String categoryName) {
        super.openByMode(position, item, imageView, holder, mode, categoryName);
    }

    private void loadNextPage() {

        if (scrollPager.isReachedEnd()) {
            return;
        }

        if (scrollPager.isLoading()) {
            return;
        }
        // Local-source paging goes on without network; network-source paging stops when offline.
        if (!isOffline && !NetworkUtils.isNetworkAvailable(getContext())) {
            return;
        }
        // Shows the footer before requesting the page after the current one.
        setFooterVisible(true);
        loadPage(scrollPager.getPage() + 1, false);
    }

    /**
     * Converts the proxies on the calling thread, then posts; null or empty data reaches
     * applyPageData as null.
     */
    private void onPageLoaded(List<ImgEntityAccessProxy> data, boolean isRefresh, boolean hasNextPage) {


        List<LibraryGalleryItem> transformed = null;
        if (data != null && !data.isEmpty()) {
            transformed = GalleryLoader.toGalleryItems(data);
        }

        List<LibraryGalleryItem> finalTransformed = transformed;
        handler.post(() -> applyPageData(finalTransformed, isRefresh));
    }

    /**
     * An empty forced load clears the list and shows the empty view; an empty later page only
     * hides the indicators. Data is appended for later pages and replaces the list on refresh,
     * which also asks galleryLoader to refresh.
     */
    private void applyPageData(List<LibraryGalleryItem> transformed, boolean isRefresh) {
        if (isDetached()) {
            return;
        }

        if (adapter == null) {
            return;
        }

        if (transformed == null || transformed.size() == 0) {

            if (isRefresh) {
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                setEmptyVisible(true);
                setProgressVisible(false);
                setRetryVisible(false);
            } else {
                setProgressVisible(false);
                setEmptyVisible(false);
                setRetryVisible(false);
                setFooterVisible(false);
            }
            return;
        }

        setEmptyVisible(false);
        setProgressVisible(false);
        setRetryVisible(false);
        if (!isRefresh) {
            setFooterVisible(false);
            Logger.debug(TAG, "insert " + transformed.size());
            // The start index is read before addAll; example: 20 items plus 10 new gives
            // notifyItemRangeInserted(20, 10).
            int start = adapter.getItemCount();
            int count = transformed.size();
            adapter.getData().addAll(transformed);
            adapter.notifyItemRangeInserted(start, count);
        } else {
            adapter.getData().clear();
            adapter.getData().addAll(transformed);
            adapter.notifyDataSetChanged();
            if (galleryLoader != null) {
                galleryLoader.requestRefresh();
            }
        }
    }

    /**
     * 用于底部loading显示
     */
    private void setFooterVisible(boolean visible) {
        if (getActivity() == null) {
            return;
        }

        // Returns early when the state is unchanged; the flag is updated before the parent check,
        // so it follows the requested state.
        if (visible == isFooterShown) {
            return;
        }
        isFooterShown = visible;

        if (visible) {
            if (footerView.getParent() != null) {
                //既存在
                return;
            }

            headerFooterAdapter.addFooterView(footerView);
            // Scrolls to the footer so the loading indicator is visible.
            recyclerView.scrollToPosition(headerFooterAdapter.getItemCount() - 1);
        } else {
            headerFooterAdapter.removeFooterView(footerView);
        }
    }

    private void onRefreshNeeded(boolean isForceRefresh) {
        // Failures are handled on handler, like successful pages.
        handler.post(() -> onLoadFailed(isForceRefresh));
    }

    private void onLoadFailed(boolean isForceLoad) {

        if (isDetached()) {
            return;
        }

        setEmptyVisible(false);
        setProgressVisible(false);
        setFooterVisible(false);
        // The retry view appears only for forced loads; a failed later page just hides the footer,
        // so scrolling can try again.
        if (isForceLoad) {
            setRetryVisible(true);
        }
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void setEmptyVisible(boolean visible) {
        if (isDetached() || getActivity() == null) {
            return;
        }

        if (visible) {

            // Inflated once and reused; the parent check prevents adding it twice.
            if (emptyView == null) {
                emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_gallery_empty,
                        recyclerContainer, false);
            }
            if (emptyView.getParent() == null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                        .MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // The top margin uses s220 on tablets and s90 otherwise; the retry view uses the
                // same rule.
                lp.topMargin = getResources().getDimensionPixelSize(DeviceUtils.isTablet(
                        getActivity()) ? R.dimen.s220 : R.dimen.s90);
                recyclerContainer.addView(emptyView, lp);
            }

        } else if (emptyView != null && emptyView.getParent() != null) {
            recyclerContainer.removeView(emptyView);
        }
    }

    private void setRetryVisible(boolean visible) {
        if (isDetached() || getActivity() == null) {
            return;
        }

        if (visible) {
            if (retryView == null) {
                retryView = LayoutInflater.from(getContext()).inflate(R.layout.view_try_again,
                        recyclerContainer, false);
            }
            // The typeface and click listener are set each time the view is attached again.
            if (retryView.getParent() == null) {
                TextView tips = retryView.findViewById(R.id.tv_retry_tips);
                applyTypeface(tips);
                retryView.findViewById(R.id.btn_try_again).setOnClickListener(v -> {
                    onRetryClicked(v);
                });
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                        .MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = getResources().getDimensionPixelSize(DeviceUtils.isTablet(
                        getActivity()) ? R.dimen.s220 : R.dimen.s90);
                recyclerContainer.addView(retryView, lp);
            }

        } else if (retryView != null && retryView.getParent() != null) {
            recyclerContainer.removeView(retryView);
        }
    }

    private void onRetryClicked(View v) {
        retryLoad();
    }

    /**
     * Unlike startLoad, this leaves isDataLoaded and the footer as they are and forces page 0
     * again.
     */
    private void retryLoad() {
        setEmptyVisible(false);
        setRetryVisible(false);
        setProgressVisible(true);
        loadPage(0, true);
    }

    /**
     * @param isForceRefresh 如true 则一定刷新
     */
    private void loadPage(int pageIndex, boolean isForceRefresh) {
        if (category == null) {
            return;
        }

        if (isForceRefresh) {
            // A stored value of 1 turns hidden filtering on; it is re-read only on forced loads,
            // so later pages keep the same filter.
            isSettingsHidden = SettingsPrefs.getHidden() == 1;
        }
        boolean isOnline = NetworkUtils.isNetworkAvailable(getContext());
        if (isForceRefresh) {
            //记录本次使用本地还是网络的数据源
            isOffline = !isOnline;
        } else {
            //非强制刷新，合理的情况不会改变数据源
            if (!isOffline && !isOnline) {
                return;
            }
        }
        if (!isSettingsHidden) {
            scrollPager.loadData(category.getId(), pageIndex, isForceRefresh, isOffline);
        } else {
            // Hidden mode uses the reactive loader with ImgEntityFilter.INSTANCE; otherwise the
            // plain loader is used.
            scrollPager.loadDataReactive(category.getId(), pageIndex, isForceRefresh, isOffline, ImgEntityFilter.INSTANCE);
        }
    }


    /**
     * Finds the visible cell whose image id equals the pending value and plays the transition on
     * its image and root layout.
     */
    private void animateCurrentItem() {
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }

        if (layoutManager == null) {
            return;
        }
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        if (start == RecyclerView.NO_POSITION || end == RecyclerView.NO_POSITION) {
            return;
        }
        if (end > adapter.getItemCount()) {
            return;
        }

        LibraryGalleryHolder holder = null;
        // Consumed only after the position checks, so an early return above leaves the pending
        // value in place.
        String id = SplashAnimations.getInstance().consumePendingValue(true);
        if (StringUtils.isEmpty(id)) {
            return;
        }
        // Wrapper positions are shifted by the header count; example: with offset 0, visible range
        // 4 to 9 and a match at 6, the holder for position 6 is used.
        int offset = headerFooterAdapter.getHeaderViewsCount();
        start = Math.max(start, offset);
        for (int i = start; i <= end && i < adapter.getItemCount(); i++) {
            if (id.equals(adapter.getData().get(i - offset).imgEntity.getId())) {
                Logger.debug(TAG, "startColorMatrixAnimation id:" + id);
                holder = (LibraryGalleryHolder) recyclerView.findViewHolderForAdapterPosition(i);
                break;
            }
        }
        if (holder == null) {
            return;
        }
        playTransitionAnimation(holder.imageView, holder.rootLayout);

    }
}
