/*
 * Shows a daily gallery tab as a two-column grid. A GalleryLoader fetches pages of images for the
 * selected category, handleImageList turns each page into items (on a refresh the first entity
 * becomes the header title item), and appendItems applies them to the adapter on the handler.
 * TitleScrollListener pins a title bar once the header scrolls away and asks for the next page
 * when the final item becomes fully visible. DateChangeMonitor receives refreshAction and feeds
 * time ticks to the header's remaining-time text. Receivers for user and sync changes only mark
 * the data stale, while image-mode changes patch single rows in place.
 */
package com.minovex.business.daily.v2;

import android.content.Context;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.PicAnalyzer;
import com.minovex.analytics.ShowAnalytics;
import com.minovex.business.splash2.SplashAnimations;
import com.minovex.business.daily.DailyClaimManager;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.main.BaseTabFragment;
import com.minovex.business.main.MainActivity;
import com.minovex.business.main.MainPageTabItems;
import com.minovex.business.rateus.RateUsHelper;
import com.minovex.cloud.user.UserChangeReceiver;
import com.minovex.common.base.StateListener;
import com.minovex.common.util.DensityUtils;
import com.minovex.common.util.DeviceUtils;
import com.minovex.common.widget.LoadingViewFactory;
import com.minovex.data.receiver.ImgChangeReceiver;
import com.minovex.data.category.CategoryManager;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.TimerEntity;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.databinding.SurpriseFragmentBinding;
import com.minovex.library.base.NetworkUtils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Daily Tab page
 */
public class DailyFragment extends BaseTabFragment implements DailyAdapter2.DailyClickListener, StateListener {

    final static String TAG = "DailyFragment";
    SurpriseFragmentBinding binding;
    /**
     * Category whose images are requested; read again on each initial load, and a null value makes
     * loadGallery stop before calling the loader.
     */
    CategoryEntity category;
    private GalleryLoader galleryLoader;
    TitleScrollListener titleScrollListener;
    private DailyAdapter2 adapter;
    private HeaderAndFooterRecyclerViewAdapter headerAdapter;
    private UserChangeReceiver networkListener;
    private GridLayoutManager layoutManager;
    /**
     * True from onViewCreated until onDestroyView; onStateChanged starts loading only while this
     * is set.
     */
    private boolean viewCreated;
    /**
     * Recorded on each refresh as whether the device was offline; when true, later pages are still
     * requested offline and the flag is passed on to the loader.
     */
    private boolean loadAll;
    private View footerView;
    /**
     * Mirrors whether the footer spinner is attached; the span lookup also reads it to give the
     * last position the full row.
     */
    private boolean loadingMore;
    /**
     * Latest value from onStateChanged, stored even when that call returns early, so onViewCreated
     * and the image receiver can still use it.
     */
    private boolean isPrimary;
    /**
     * Set before page 0 is requested so that repeated triggers issue one load; cleared on a failed
     * refresh and in onDestroyView so that a later primary state loads again.
     */
    private boolean dataLoaded;
    private View errorView;
    /**
     * Whether the daily display timer is running, so that start and stop calls stay paired across
     * onResume, onPause and onStateChanged.
     */
    private boolean statsReported;
    private DateChangeMonitor presenter;
    /**
     * Set by the user and sync receiver and consumed in onResume, which reloads only if data was
     * already loaded.
     */
    private boolean needRefresh;
    private ImgChangeReceiver colorDbListener;
    /**
     * Largest fully visible adapter position seen while scrolling; it stays -1 until the first
     * scroll and feeds the position reported in clearPendingAction.
     */
    private int maxVisiblePosition = -1;
    /**
     * Time of the last accepted openImage call, used to drop rapid repeat taps.
     */
    private long lastClickTime;

    /**
     * Handed to DateChangeMonitor so that it can reload page 0 through refreshData.
     */
    private Runnable refreshAction = () -> {
        refreshData();
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment and reused by every view; setFooterVisible attaches it to and
        // detaches it from the header adapter.
        footerView = LoadingViewFactory.createLoadingView(getContext());
        category = CategoryManager.getInstance().getSelectedCategory();
        // Success goes through handleImageList and failure through postLoadResult, and both post
        // their view work to handler instead of touching views directly.
        galleryLoader = new GalleryLoader() {
            @Override
            protected void onDataLoaded(List<ImgEntityAccessProxy> data, boolean refresh, boolean fromNetwork) {
                handleImageList(data, refresh, fromNetwork);
            }

            @Override
            protected void onLoadFailed(boolean refresh) {
                postLoadResult(refresh);
            }
        };
        // The listener forwards each tick's hour, minute and second to the header's countdown.
        presenter = new DateChangeMonitor(this, refreshAction, new DateChangeMonitor.TimeListener() {
            @Override
            public void onTimeTick(int hourOfDay, int minute, int second) {
                updateTitleRemainTime(hourOfDay, minute, second);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // Checks the date and ticks once at once so the countdown is current on return, then
            // keeps ticking until onPause stops it.
            presenter.checkDateChanged();
            presenter.onSecondTick();
            presenter.start();
        }

        // Starts the display timer only when primary and not already running, so that
        // onStateChanged cannot start it a second time.
        if (isPrimary && !statsReported) {
            statsReported = true;
            ShowAnalytics.startDailyTimer();
        }

        // A page that was never loaded gets fresh data from loadInitialData, so only
        // already-loaded stale data is reloaded here.
        if (dataLoaded && needRefresh) {
            needRefresh = false;
            refreshData();
        }

        if (isCurrentPage()) {
            RateUsHelper.createIfNeeded("daily_page", handler, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.stop();
        }

        if (statsReported) {
            statsReported = false;
            ShowAnalytics.stopDailyTimer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.layout_daily2, container, false);
        return binding.getRoot();
    }


    /**
     * Keeps a running maximum; for example, positions 5 then 3 leave the value at 5.
     */
    private void updateMaxVisiblePosition(int lastCompletelyVisibleItemPosition) {
        if (lastCompletelyVisibleItemPosition > maxVisiblePosition) {
            maxVisiblePosition = lastCompletelyVisibleItemPosition;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListeners();

        adapter = new DailyAdapter2(getContext());
        // The grid works on the header and footer wrapper, so footer rows are counted in its item
        // count but not in the inner adapter.
        headerAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);

        adapter.setDailyItemClickListener(this);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        binding.recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setMoveDuration(450);
        binding.recyclerView.setItemAnimator(animator);
        binding.recyclerView.setAdapter(headerAdapter);

        // While the footer is attached, the last wrapper position (the footer) spans both columns.
        // View type 3 takes one column, giving two per row, and every other type, 2 included,
        // fills the row. Example: 10 items plus the footer gives a count of 11, so position 10
        // spans 2.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (loadingMore && position + 1 == headerAdapter.getItemCount()) {
                    return 2;
                }
                int itemViewType = adapter.getItemViewType(position);
                if (itemViewType == 3) {
                    return 1;
                } else if (itemViewType == 2) {
                    return 2;
                }
                return 2;
            }
        });

        // Metrics are set up and the listener is attached before any data arrives, so the first
        // onScrolled already has titleBarBottomPos.
        initScrollListener();

        viewCreated = true;
        // If the tab is already primary when the view appears, it loads here; otherwise
        // onStateChanged starts the load later.
        if (isPrimary && !dataLoaded) {
            loadInitialData();
        }
        // Registers the image-mode receiver, which onDestroyView unregisters.
        onFailure();
        // These events only flag the data as stale; the reload happens on the next onResume.
        networkListener = new UserChangeReceiver(getActivity()) {
            @Override
            protected void onSyncDone() {
                needRefresh = true;
            }

            @Override
            protected void onUserChanged(String userId) {
                needRefresh = true;
            }
        };
        networkListener.register();
    }

    private void onFailure() {
        colorDbListener = new ImgChangeReceiver(getActivity()) {
            @Override
            protected void onImgModeChanged(String id, int mode) {
                // Scans the rows linearly and stops at the first row whose image id matches,
                // rebinding only that row.
                List<DailyItem> beans = adapter.getData();
                for (int i = 0; i < beans.size(); i++) {
                    DailyItem b = beans.get(i);
                    if (b instanceof DailyImgItem) {
                        DailyImgItem imgItem = (DailyImgItem) b;
                        if (imgItem.imgEntity.getId().equals(id)) {
                            // The pending value is read here with false, while animateCurrentItem
                            // reads it with true. On a match while primary, the transition plays
                            // now if the fragment is resumed, or is kept in pendingAction to run
                            // later.
                            if (id.equals(SplashAnimations.getInstance().consumePendingValue(false))) {
                                if (isPrimary) {
                                    if (isResumed()) {
                                        animateCurrentItem();
                                        pendingAction = null;
                                    } else {
                                        pendingAction = () -> animateCurrentItem();
                                    }
                                }
                            }
                            // The entity is changed in place, so notifying the one position is
                            // enough for the holder to rebind with the new state.
                            updateEntityStatus(imgItem.imgEntity, mode);
                            adapter.notifyItemChanged(i);
                            return;
                        }
                    } else if (b instanceof DailyTitleItem) {
                        // A header row wraps its image item, so its id is checked through that
                        // item.
                        DailyTitleItem titleItem = (DailyTitleItem) b;
                        if (titleItem.item.imgEntity.getId().equals(id)) {
                            updateEntityStatus(titleItem.item.imgEntity, mode);
                            adapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }

            }

            private void animateCurrentItem() {
                DailyFragment.this.animateCurrentItem();
            }
        };
        colorDbListener.register();
    }

    /**
     * Mode 3 clears the raw URL pattern and resets the count to 0, mode 2 sets the count to 2, and
     * any other mode leaves the entity unchanged.
     */
    private static void updateEntityStatus(ImgEntity entity, int mode) {
        if (mode == 3) {
            entity.setRawUrlPattern(null);
            entity.setCount(0);
        } else if (mode == 2) {
            entity.setCount(2);
        }
    }

    private void initScrollListener() {
        titleScrollListener = new TitleScrollListener();
        titleScrollListener.initTitleMetrics();
        binding.recyclerView.addOnScrollListener(titleScrollListener);

    }


    private void initListeners() {
        // The title bar's listener is onFooterClick, which has an empty body.
        binding.titleBar.setOnClickListener(DailyFragment::onFooterClick);
        binding.titleGift.setOnClickListener(this::onScrollToTopClick);
        binding.tvTitle.setOnClickListener(this::onRefreshClick);
        // The text starts hidden, and updateTitleBar(false, -1, false) hides the bar and stops the
        // spin until scrolling shows it.
        binding.tvTitle.setVisibility(View.GONE);
        updateTitleBar(false, -1, false);
    }


    /**
     * Smooth-scrolls back to the header at position 0 and also logs the gift click; onRefreshClick
     * does the same without logging.
     */
    private void onScrollToTopClick(View view) {
        Analytics.DailyScreenEvents.logTitleGiftClick();
        titleScrollListener.scrollToTop(true);
    }

    private void onRefreshClick(View view) {
        titleScrollListener.scrollToTop(true);
    }


    /**
     * A positive titleBarHeight resizes the bar and -1 keeps its size. When shown, a completed
     * header displays the text, and otherwise the gift icon, whose light spins only when gift is
     * true. With no adapter the text is shown, and hiding always stops the spin.
     */
    private void updateTitleBar(boolean show, int titleBarHeight, boolean gift) {
        binding.titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (titleBarHeight > 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.titleBar.getLayoutParams();
            params.height = titleBarHeight;
            binding.titleBar.setLayoutParams(params);
        }
        if (show) {
            if (adapter != null) {
                DailyTitleItem bean = adapter.getTitleBean();
                if (bean != null && bean.completed) {
                    binding.tvTitle.setVisibility(View.VISIBLE);
                    binding.titleGift.setVisibility(View.GONE);
                    setRefreshSpinning(false);
                } else {
                    binding.tvTitle.setVisibility(View.GONE);
                    binding.titleGift.setVisibility(View.VISIBLE);
                    setRefreshSpinning(gift);
                }
            } else {
                binding.tvTitle.setVisibility(View.VISIBLE);
                binding.titleGift.setVisibility(View.GONE);
                setRefreshSpinning(false);
            }
        } else {
            setRefreshSpinning(false);
        }
    }

    /**
     * Builds a 4-second, linear, endlessly repeating full turn on first use and reuses it
     * afterwards; stopping only clears when an animation is attached.
     */
    private void setRefreshSpinning(boolean spinning) {
        Animation animation = binding.imgLight.getAnimation();
        if (spinning) {
            if (animation == null) {
                animation = new RotateAnimation(0f, 360f, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(4000);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setFillAfter(true);
                binding.imgLight.setAnimation(animation);
            }
            binding.imgLight.startAnimation(animation);
        } else if (animation != null) {
            binding.imgLight.clearAnimation();
        }
    }


    /**
     * Skips when the loader reports the end or a request in flight, so repeated scroll events
     * never queue duplicate pages; otherwise it shows the footer and asks for page + 1 as a
     * non-refresh.
     */
    private void loadNextPage() {
        if (galleryLoader.isReachedEnd()) {
            return;
        }
        if (galleryLoader.isLoading()) {
            return;
        }
        setFooterVisible(true);
        loadGallery(galleryLoader.getPage() + 1, false);
    }

    private static void onFooterClick(View v) {
    }

    /**
     * Returns without an activity or when the state already matches, so each add or remove happens
     * once per change; the parent check avoids adding a footer that is already attached.
     */
    private void setFooterVisible(boolean show) {
        if (getActivity() == null) {
            return;
        }
        if (show == loadingMore) {
            return;
        }
        loadingMore = show;
        if (show) {
            if (footerView.getParent() != null) {
            } else {
                headerAdapter.addFooterView(footerView);
            }
        } else {
            headerAdapter.removeFooterView(footerView);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing dataLoaded makes a recreated view load again, and errorView is dropped because
        // it was built for the old hierarchy.
        viewCreated = false;
        dataLoaded = false;
        errorView = null;
        // Unregisters the receivers registered in onViewCreated and cancels any load in flight, so
        // no result arrives for the torn-down view.
        colorDbListener.unregister();
        networkListener.unregister();
        if (galleryLoader != null) {
            galleryLoader.cancel();
        }
    }


    @Override
    public void onStateChanged(boolean isPrimary) {
        Logger.d(TAG, "onSetPrimary " + isPrimary);
        // Stored before the detached, hidden or removing check, so a later onViewCreated still
        // sees the current state.
        this.isPrimary = isPrimary;
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }

        if (isPrimary) {
            // On becoming primary the tab dot is shown, a show event is logged and the display
            // timer is started if it is idle.
            showDotOnTab();

            Analytics.DailyScreenEvents.logShow();

            if (!statsReported) {
                statsReported = true;
                ShowAnalytics.startDailyTimer();
            }
        } else {
            if (statsReported) {
                statsReported = false;
                ShowAnalytics.stopDailyTimer();
            }
            resetState();
        }


        // loadInitialData is itself guarded by dataLoaded, so becoming primary again does not
        // reload.
        if (isPrimary && viewCreated) {
            loadInitialData();
        }
        if (viewCreated  && binding != null) {
            // The list's visibility follows the primary state only when MainPageTabItems reports
            // four or more tabs.
            if(MainPageTabItems.getCount() >= 4) {
                binding.swipeLayout.setVisibility(isPrimary ? View.VISIBLE : View.GONE);
            }
        }

        // Once data is loaded, the countdown runs only while the tab is primary.
        if (dataLoaded) {
            if (isPrimary) {
                if (presenter != null) {
                    presenter.checkDateChanged();
                    presenter.onSecondTick();
                    presenter.start();
                }
            } else {
                if (presenter != null) {
                    presenter.stop();
                }
            }
        }
    }


    private void resetState() {
    }

    private void showDotOnTab() {
        // Returns without an activity; otherwise it sets the claim flag to true and asks
        // MainActivity to show the dot at index 1.
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        DailyClaimManager.setClaimFlag(true);
        activity.showDot(1, false);
    }

    /**
     * Rereads the selected category and sets dataLoaded before requesting page 0, so calls from
     * onViewCreated and onStateChanged together produce one refresh.
     */
    private void loadInitialData() {
        if (!dataLoaded) {
            category = CategoryManager.getInstance().getSelectedCategory();
            showLoading(true);
            dataLoaded = true;
            loadGallery(0, true);
        }
    }


    /**
     * The progress bar and the swipe layout are shown one at a time.
     */
    private void showLoading(boolean show) {
        if (show) {
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.swipeLayout.setVisibility(View.GONE);
        } else {
            binding.progressBar.setVisibility(View.GONE);
            binding.swipeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The error view is built once per view and reused. The retry listener and typeface are applied
     * each time it is re-attached.
     */
    private void setErrorViewVisible(boolean show) {
        if (isDetached() || getActivity() == null) {
            return;
        }
        if (show) {
            if (errorView == null) {
                FrameLayout frame = new FrameLayout(getActivity());
                frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                View tryAgain = LayoutInflater.from(getContext()).inflate(R.layout.view_try_again, binding.rootContainer, false);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                frame.addView(tryAgain, layoutParams);
                errorView = frame;
            }
            if (errorView.getParent() == null && binding.rootContainer != null) {
                TextView tv = errorView.findViewById(R.id.tv_retry_tips);
                applyTypeface(tv);
                errorView.findViewById(R.id.btn_try_again).setOnClickListener(this::onRetryClick);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                binding.rootContainer.addView(errorView, layoutParams);
            }
            // The list is hidden while the retry view covers the container, and shown again when
            // that view is removed.
            if (binding.swipeLayout != null) {
                binding.swipeLayout.setVisibility(View.GONE);
            }
        } else {
            if (errorView != null && errorView.getParent() != null && binding.rootContainer != null) {
                binding.rootContainer.removeView(errorView);
            }
            if (binding.swipeLayout != null) {
                binding.swipeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onRetryClick(View view) {
        retry();
    }


    /**
     * Same steps as refreshData, without its detached check; runs from the retry button.
     */
    private void retry() {
        setErrorViewVisible(false);
        showLoading(true);
        loadGallery(0, true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Releases the monitor created in onCreate and cancels the loader again in case a
            // request is still running.
            presenter.release();
        }
        if (galleryLoader != null) {
            galleryLoader.cancel();
        }
    }


    /**
     * Failures and empty results reach the views only through this post to handler.
     */
    private void postLoadResult(boolean refresh) {
        handler.post(() -> onLoadFinished(refresh));
    }

    /**
     * A failed or empty refresh clears dataLoaded so that a later trigger can load again, and
     * shows the retry view; a failed next page only removes the footer.
     */
    private void onLoadFinished(boolean refresh) {
        showLoading(false);
        setFooterVisible(false);
        if (refresh) {
            dataLoaded = false;
            setErrorViewVisible(true);
        }
    }

    private void handleImageList(List<ImgEntityAccessProxy> imgList, boolean refresh, boolean fromNetwork) {
        // A null or empty page is handled the same way as a load failure.
        if (imgList == null || imgList.isEmpty()) {
            postLoadResult(refresh);
            return;
        }
        long startTimestamp = AppUsageTracker.getFirstLaunchTime();
        List list = new LinkedList();


        boolean claimed = DailyClaimManager.isClaimedToday();
        int todayIndex = AppUsageTracker.getDaysSinceFirstLaunch();
        DailyTitleItem todayBean = null;
        // One Calendar is reused to get each item's day of month from its timestamp.
        Calendar cal = Calendar.getInstance();
        int index = 0;
        for (ImgEntity entity : imgList) {
            DailyImgItem item = new DailyImgItem();
            item.imgEntity = entity;
            // day offset in milliseconds from the first launch time
            long timestamp = entity.getDay() * 86400000L + startTimestamp;
            // Example: with first launch at T, an entity with day 3 gets timestamp T + 259,200,000
            // ms, and isToday is true when getDaysSinceFirstLaunch also returns 3.
            item.isToday = entity.getDay() == todayIndex;
            item.timestamp = timestamp;
            cal.setTimeInMillis(timestamp);
            item.dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            // Only a refresh produces a header, built from the first entity with today's claimed
            // state; on later pages the first entity goes into the grid like the rest.
            if (index == 0 && refresh) {
                todayBean = new DailyTitleItem();
                todayBean.item = item;
                todayBean.completed = claimed;
            } else {
                list.add(item);
            }

            index++;
        }
        DailyTitleItem finalTodayBean = todayBean;
        // Items are built here, but the adapter is only touched in the posted appendItems.
        handler.post(() -> appendItems(refresh, list, finalTodayBean));
    }


    private void appendItems(boolean refresh, List imgList, DailyTitleItem titleBean) {
        // The adapter is null after setupViews, and a posted result can arrive after that.
        if (adapter == null) {
            return;
        }
        showLoading(false);
        setErrorViewVisible(false);
        // For a next page the footer is removed, and the inserted range is measured from the
        // change in count rather than the list size; for example, 20 items before and 30 after
        // notifies positions 20 to 29.
        if (!refresh) {
            setFooterVisible(false);
            Logger.d(TAG, "insert " + imgList.size());
            int oldCount = adapter.getItemCount();
            adapter.appendImgBean(imgList);
            int realInsert = adapter.getItemCount() - oldCount;
            adapter.notifyItemRangeInserted(oldCount, realInsert);
        } else {
            // A refresh replaces all rows, grid items first and then the header, and rebinds
            // everything.
            adapter.clearData();
            adapter.appendImgBean(imgList);
            adapter.appendTitleBean(titleBean);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Without a category nothing is loaded and the footer is removed. A refresh records whether
     * the device is offline in loadAll, and a next page is refused offline unless that last
     * refresh was offline. Example: an offline refresh sets loadAll true, so later pages are still
     * requested without a network.
     */
    private void loadGallery(int page, boolean refresh) {
        if (category == null) {
            setFooterVisible(false);
            return;
        }
        boolean hasNetwork = NetworkUtils.isConnected(getContext());
        if (refresh) {
            loadAll = !hasNetwork;
        } else {
            if (!loadAll && !hasNetwork) {
                setFooterVisible(false);
                return;
            }
        }
        galleryLoader.loadData(category.getId(), page, refresh, loadAll);
    }

    @Override
    protected void clearPendingAction(ImgEntity mOpenedBean) {
        resetState();

        // Saves a TimerEntity of type 5 whose duration field holds the current time; subscribe()
        // starts the save without waiting for its result.
        TimerEntity timerEntity = new TimerEntity();
        timerEntity.setType(5);
        timerEntity.setDuration(System.currentTimeMillis());
        ColorImageRepository.getInstance().saveClassifyAsync(timerEntity).subscribe();

        // Display analytics are reported only once something past position 0 has been fully
        // visible, using the adapter's image count up to that position.
        if (maxVisiblePosition > 0) {
            int positionInGroup = adapter.getImgItemCount(maxVisiblePosition);
            ShowAnalytics.start(mOpenedBean.getId(), ShowAnalytics.ShowSource.DAILY, positionInGroup);
        }

    }

    @Override
    protected int getItemSize() {
        // Thumbnail size from the adapter, or 0 once setupViews has dropped it.
        return adapter != null ? adapter.thumbSize : 0;
    }

    @Override
    protected String getCateName(String cate) {
        // Ignores the argument and always returns "Daily".
        return "Daily";
    }

    @Override
    protected void onItemRemoved(int currentPageVisibleIndex) {
        // The row at that position is rebound in place rather than removed.
        adapter.notifyItemChanged(currentPageVisibleIndex);
    }

    private void animateCurrentItem() {
        // Returns without animating when the fragment is inactive, nothing is laid out, no id is
        // pending, or the matching row is not on screen or not bound.
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }
        if (layoutManager == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == -1 || last == -1) {
            return;
        }
        if (last > adapter.getItemCount()) {
            return;
        }
        DailyImgHolder holder = null;
        String id = SplashAnimations.getInstance().consumePendingValue(true);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // The loop is bounded by both the last visible position and the adapter size, because the
        // visible range can run past the data.
        for (int i = first; (i <= last) && (i < adapter.getItemCount()); i++) {
            DailyItem b = adapter.getData().get(i);
            if (b instanceof DailyImgItem) {
                DailyImgItem b2 = (DailyImgItem) b;
                if (id.equals(b2.imgEntity.getId())) {
                    Logger.d(TAG, "startColorMatrixAnimation id:" + id);
                    // The cast relies on rows holding a DailyImgItem being bound to a
                    // DailyImgHolder.
                    holder = (DailyImgHolder) binding.recyclerView.findViewHolderForAdapterPosition(i);
                    break;
                }
            }
        }
        if (holder == null) {
            return;
        }
        playTransitionAnimation(holder.ivImage, holder.cardView);
    }


    @Override
    public void onTitleToggle(boolean expand, DailyImgItem item, DailyTitleHolder holder) {
        if (isDetached()) {
            return;
        }
        // With expand false, the image is revealed only once its bitmap is loaded. The list then
        // scrolls to the top, the header is marked completed, the claim is saved through
        // DailyClaimManager and row 0 is rebound; with expand true the image opens instead.
        if (!expand) {
            if (!holder.isBmpLoaded()) {
                Logger.d(TAG, "not ready");
                return;
            }
            holder.animShowImg();

            DailyTitleItem todayBean = adapter.getTitleBean();
            if (todayBean == null) {
                return;
            }
            binding.recyclerView.smoothScrollToPosition(0);

            todayBean.completed = true;
            DailyClaimManager.markClaimed(true);
            adapter.notifyItemChanged(0);

            Analytics.DailyScreenEvents.logGiftClick(false);
        } else {
            onImageClick(item, holder.ivImage);
        }

    }

    @Override
    public void onImgItemClick(int pos, DailyImgItem item, ImageView ivImage, Object arg) {
        openImage(pos, item.imgEntity, ivImage, arg, "Daily");
    }

    @Override
    protected void openImage(int index, ImgEntity imgEntity, ImageView ivImage, Object placeHolder, String fromExtra) {
        long now = System.currentTimeMillis();
        // Calls within 1000 ms of the last accepted one are dropped; for example, a second tap 400
        // ms later is ignored and lastClickTime is left unchanged.
        if ((now - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = now;
        Analytics.DailyScreenEvents.logPicClick();
        PicAnalyzer.getInstance().sendFinish(imgEntity.getId());
        super.openImage(index, imgEntity, ivImage, placeHolder, fromExtra);
    }

    @Override
    public void onStartClick(DailyImgItem beanItem, DailyTitleHolder holder) {
        onImageClick(beanItem, holder.ivImage);
    }

    @Override
    public void onTitleImageClick(DailyImgItem beanItem, DailyTitleHolder holder) {
        onImageClick(beanItem, holder.ivImage);
    }

    private void onImageClick(DailyImgItem beanItem, ImageView imageView) {
        PicAnalyzer.getInstance().sendFinish(beanItem.imgEntity.getId());
        // Header images open at index 0 with the entity's PNG passed as the placeholder.
        openImage(0, beanItem.imgEntity, imageView, beanItem.imgEntity.getPng(), "Daily");
    }

    /**
     * Runs on every monitor tick and forwards the time only while a header row exists.
     */
    private void updateTitleRemainTime(int hour, int minute, int second) {
        if (adapter == null) {
            return;
        }
        DailyTitleItem item = adapter.getTitleBean();
        if (item != null) {
            adapter.setTitleRemainTime(hour, minute, second);
        }
    }

    /**
     * Runs from refreshAction and from onResume when the data is stale; it hides the retry view,
     * shows the spinner and reloads page 0.
     */
    private void refreshData() {
        if (isDetached()) {
            return;
        }
        setErrorViewVisible(false);
        showLoading(true);
        loadGallery(0, true);
    }

    @Override
    protected void setupViews() {
        if (adapter == null) {
            return;
        }
        if (layoutManager == null) {
            return;
        }
        try {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            if (first == -1 || last == -1) {
                return;
            }
            if (last > adapter.getItemCount()) {
                return;
            }
            // recycle the visible holders plus a margin of four items on each side
            first -= 4;
            // Example: with positions 10 to 15 visible and 30 items, holders 6 to 19 are recycled;
            // with 0 to 5 visible, holders 0 to 9 are recycled. Positions that have no bound
            // holder are skipped.
            int start = Math.max(0, first);
            int itemCount = adapter.getItemCount();
            last += 4;
            int end = Math.min(itemCount, last);
            for (; start <= end; start++) {
                AbsDailyHolder holder = (AbsDailyHolder) binding.recyclerView.findViewHolderForAdapterPosition(start);
                if (holder != null) {
                    holder.recycle();
                }
            }
            // After this, appendItems, updateTitleRemainTime and getItemSize see a null adapter
            // and return early.
            adapter.getData().clear();
            adapter = null;
        } catch (Exception e) {
            // failures while releasing are ignored
        }
    }

    /**
     * Drives the pinned title bar from the header's scroll position and asks for the next page
     * once the end of the list is fully visible.
     */
    class TitleScrollListener extends RecyclerView.OnScrollListener {

        int titleBarHeight = 0;
        /**
         * Upper limit, in pixels, for the pinned bar's height: 84 dp scaled on tablets, and
         * otherwise the s56 dimension.
         */
        int titleBarBottomPos = 0;
        /**
         * Bottom of the header container as of the last onScrolled.
         */
        int titleBottom;
        int scrollOffset;
        /**
         * Set by a non-animated scrollToTop jump so that the next onScrolled corrects the offset.
         */
        boolean pendingScroll = false;
        /**
         * Height of the first child, recorded while position 1 is first visible and used to place
         * the bar once position 2 is first.
         */
        int titleHeight = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // After a jump, scrolls by the difference between the first child's bottom and
            // scrollOffset.
            if (pendingScroll) {
                pendingScroll = false;
                adjustScrollOffset();
            }
            updateTitleBarState();

            int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
            updateMaxVisiblePosition(lastItem);

            // No new page is asked for while one is loading or after the loader reports the end.
            if (galleryLoader.isLoading()) {
                getTitleOffset();
                return;
            }
            if (galleryLoader.isReachedEnd()) {
                return;
            }
            int totalItemCount = layoutManager.getItemCount();
            // ++lastItem turns the index into a count. Example: item 19 fully visible with 20
            // items gives 20 >= 20, so a load is posted; the post lets it run, and add the footer,
            // after the scroll callback returns.
            if (++lastItem >= totalItemCount) {
                handler.post(()->loadMoreAfterScroll());
            }
        }


        private void loadMoreAfterScroll() {
            loadNextPage();
        }


        /**
         * With anim the list smooth-scrolls to the header. Otherwise it targets position 1,
         * smooth-scrolling when scrollOffset is 0 and jumping followed by a deferred correction
         * when it is not.
         */
        public void scrollToTop(boolean anim) {
            if (anim) {
                binding.recyclerView.smoothScrollToPosition(0);
            } else {
                if (scrollOffset == 0) {
                    binding.recyclerView.smoothScrollToPosition(1);
                } else {
                    binding.recyclerView.scrollToPosition(1);
                    // the offset is adjusted in the next onScrolled call
                    pendingScroll = true;
                }
            }

        }


        /**
         * Example: a first child bottom of 120 with scrollOffset 0 scrolls the list by 120 px.
         */
        public void adjustScrollOffset() {
            int realOffset = getTitleOffset();
            int delta = realOffset - scrollOffset;
            binding.recyclerView.scrollBy(0, delta);
        }

        /**
         * Bottom edge of the first attached child, or 0 when no child is attached.
         */
        private int getTitleOffset() {
            if (layoutManager.getChildCount() > 0) {
                return layoutManager.getChildAt(0).getBottom();
            } else {
                return 0;
            }
        }

        /**
         * Returns until the header holder exists. The bar shows only when a position after the
         * header is first and the header's top is above the list. Its height is the negated top of
         * position 1, or titleHeight minus the top of position 2, and a value of 0 or one past
         * titleBarBottomPos is clamped to titleBarBottomPos. The gift spins only at full height.
         * Example: with the limit at 150, a top of -40 gives a 40 px bar without spin, and -200
         * gives 150 with spin.
         */
        private void updateTitleBarState() {
            if (adapter == null || adapter.getTitleHolder() == null) {
                return;
            }
            int bottom = adapter.getTitleHolder().getContainerView().getBottom();
            int lastBottom = titleBottom;
            titleBottom = bottom;
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            boolean scrolledPastFirstItem = firstItem > 0;
            int titleBarTop = 0;
            if (scrolledPastFirstItem) {
                if (firstItem == 1) {
                    View firstChild = layoutManager.getChildAt(0);
                    if (firstChild == null) {
                        return;
                    }
                    titleHeight = firstChild.getHeight();
                    titleBarTop = firstChild.getTop();
                    if (titleBarTop >= 0) {
                        titleBarTop = 0;
                        scrolledPastFirstItem = false;
                    } else {
                        titleBarTop = -titleBarTop;
                    }
                } else if (firstItem == 2) {
                    // title item was scrolled out screen
                    Logger.log("height ==  firstItem == 2");
                    View secondChild = layoutManager.getChildAt(0);
                    if (secondChild == null) {
                        return;
                    }
                    titleBarTop = secondChild.getTop() - titleHeight;
                    titleBarTop = -titleBarTop;
                }
            }
            if (scrolledPastFirstItem) {
                Logger.log("height == " + titleBarTop + ", titleBarBottomPos == " + titleBarBottomPos);
                if (titleBarTop == 0 || titleBarTop > titleBarBottomPos) {
                    titleBarTop = titleBarBottomPos;
                }

            }
            if (scrolledPastFirstItem) {
                updateTitleBar(true, titleBarTop,
                        titleBarTop == titleBarBottomPos);
            } else {
                updateTitleBar(false, -1, false);
            }
        }


        /**
         * Reads dimensions through the application context, so the values do not depend on the
         * fragment being attached.
         */
        public void initTitleMetrics() {
            Context c = App.getInstance().getApplicationContext();
            Resources resources = c.getResources();
            titleBarHeight = resources.getDimensionPixelOffset(R.dimen.s73);
            if (DeviceUtils.isTablet(c)) {
                titleBarBottomPos = DensityUtils.scaleDp(App.getInstance().getApplicationContext(), 84);
            } else {
                titleBarBottomPos = resources.getDimensionPixelOffset(R.dimen.s56);
            }

        }
    }


}
