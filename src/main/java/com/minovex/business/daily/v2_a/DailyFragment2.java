/*
 * Shows a daily picture page: a two-column grid of dated images loaded page by page for the
 * selected category, topped by a title card. The title card holds either the first unclaimed image
 * or, once today is claimed, tomorrow's picture with a countdown fetched separately. The loader
 * callback turns each entity into a DailyImgItem and posts the batch through handler to
 * applyImages, which either resets the adapter or appends to it. Flags such as dataLoaded,
 * needRefresh, isPrimary and statsRunning are shared between lifecycle callbacks and
 * onStateChanged, so the first load and the analytics timer start once per visible view. Claiming
 * the title runs a timed chain in TitleAnimTask that ends by refetching the title through
 * subscribeTitle.
 */
package com.minovex.business.daily.v2_a;

import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.PicAnalyzer;
import com.minovex.analytics.ShowAnalytics;
import com.minovex.business.splash2.SplashAnimations;
import com.minovex.business.daily.DailyClaimManager;
import com.minovex.business.daily.v2.AbsDailyHolder;
import com.minovex.business.daily.v2.DailyImgHolder;
import com.minovex.business.daily.v2.DailyImgItem;
import com.minovex.business.daily.v2.DailyItem;
import com.minovex.business.daily.v2.DailyTitleItem;
import com.minovex.business.daily.v2.DateChangeMonitor;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.main.BaseTabFragment;
import com.minovex.business.main.MainActivity;
import com.minovex.business.main.MainPageTabItems;
import com.minovex.business.rateus.RateUsHelper;
import com.minovex.cloud.user.UserChangeReceiver;
import com.minovex.common.base.StateListener;
import com.minovex.common.util.BitmapUtils;
import com.minovex.common.widget.LoadingViewFactory;
import com.minovex.data.receiver.ImgChangeReceiver;
import com.minovex.data.category.CategoryManager;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.TimerEntity;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.databinding.RecyclerPageBinding;
import com.minovex.library.base.NetworkUtils;
import com.minovex.restful.bean.TomorrowResp;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class DailyFragment2 extends BaseTabFragment implements DailyAdapter2_a.OnDailyItemClickListener, StateListener {

    private static final String TAG = "DailyFragment2_a";

    /**
     * Snapshot of the gift image made by cloneToOverlay; the overlay draws it, and it is recycled
     * when the fade-out ends.
     */
    Bitmap cachedBitmap;

    private RecyclerPageBinding binding;

    private DailyAdapter2_a dailyAdapter;

    private GalleryLoader pageLoader;

    /**
     * Last value passed to onStateChanged; it gates the first load, the analytics timer in
     * onResume and the pending image animation.
     */
    private boolean isPrimary;

    /**
     * True from onViewCreated until onDestroyView, so onStateChanged never touches binding before
     * the layout is inflated.
     */
    private boolean viewCreated;


    // 分类
    private CategoryEntity category;

    /**
     * Built lazily by setTryAgainState; cleared in onDestroyView because it belongs to the old
     * root container.
     */
    private View tryAgainView;

    /**
     * Set as soon as the first page load starts, not when it succeeds, so startLoad runs at most
     * once per view; reset in onDestroyView.
     */
    private boolean dataLoaded;

    private View footerView;//在底部加载更多时，显示小圆圈
    private GridLayoutManager layoutManager;
    /**
     * Highest position seen fully visible, -1 until the first scroll; it only grows and feeds the
     * analytics count in clearPendingAction.
     */
    private int lastVisiblePosition = -1;

    /**
     * Pairs each ShowAnalytics.startDailyTimer with one stopDailyTimer across onResume, onPause
     * and onStateChanged.
     */
    private boolean statsRunning;
    /**
     * Time of the last accepted image open, used for the one-second debounce in openImage.
     */
    private long lastClickTime;

    private ImgChangeReceiver entityObserver;
    private UserChangeReceiver networkObserver;

    private HeaderAndFooterRecyclerViewAdapter headerAdapter;
    /**
     * Mirrors whether the loading footer is attached; the span lookup and setFooterVisible both
     * read it.
     */
    private boolean footerShown;

    /**
     * Set by the user and sync receiver, then consumed in onResume, so a reload waits until the
     * page is back in front.
     */
    private boolean needRefresh;
    /**
     * Subscription of the tomorrow-title fetch; disposed before each page load, each new fetch and
     * in onDestroyView so a stale reply cannot rewrite the title.
     */
    private Disposable titleDisposable;
    /**
     * Offline state recorded at each reset load and reused for later pages, so a feed started
     * offline keeps paging with the same thumbnail mode.
     */
    private boolean lowQualityThumb;

    //<editor-fold desc="lifecycle">

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One footer view per fragment, reused on every add and remove of the loading footer.
        footerView = LoadingViewFactory.createLoadingView(getContext());

        // Read early so loadPage has a category; startLoad reads it again before the first load.
        category = CategoryManager.getInstance().getSelectedCategory();
        // Forwards loader results to the fragment. The notRetry flag becomes the failed flag of
        // showLoadResult, so true shows the try-again view.
        pageLoader = new GalleryLoader() {
            @Override
            protected void onDataLoaded(List<ImgEntityAccessProxy> items, boolean doReset, boolean notShowLoadFailed) {
                onImagesLoaded(items, doReset, notShowLoadFailed);
            }

            @Override
            protected void onLoadFailed(boolean notRetry) {
                postEmptyState(notRetry);
            }
        };

        // The monitor receives refreshRunnable, which reloads from page 0, and a tick listener
        // that pushes the remaining time into the title card.
        countdownHelper = new DateChangeMonitor(this, refreshRunnable, new DateChangeMonitor.TimeListener() {
            @Override
            public void onTimeTick(int hour,int minute,int second) {
                updateRemainTime(hour,minute,second);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same checkDateChanged, onSecondTick, start sequence that onStateChanged uses on becoming
        // primary, so the countdown is current as soon as the page shows.
        if (countdownHelper != null) {
            countdownHelper.checkDateChanged();
            countdownHelper.onSecondTick();
            countdownHelper.start();
        }
        // The timer runs only while this tab is primary; statsRunning stops a second start if
        // onStateChanged already began it.
        if (isPrimary && !statsRunning) {
            statsRunning = true;
            ShowAnalytics.startDailyTimer();
        }
        // A deferred refresh is applied only after a load has started; before that, the first load
        // fetches current data anyway.
        if (dataLoaded) {
            if (needRefresh) {
                needRefresh = false;
                reloadData();
            }
        }

        if (isCurrentPage()) {
            RateUsHelper.createIfNeeded("daily_page", handler, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (countdownHelper != null) {
            countdownHelper.stop();
        }
        if (statsRunning) {
            statsRunning = false;
            ShowAnalytics.stopDailyTimer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.layout_daily2_a, container, false);
        return binding.getRoot();
    }

    private void updateLastVisible(int pos) {
        // Keeps the maximum: scrolling to 9 and back to 3 leaves 9.
        if (pos > lastVisiblePosition) {
            lastVisiblePosition = pos;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitleText();

        dailyAdapter = new DailyAdapter2_a(getContext());
        // The adapter is wrapped so the loading footer can be added and removed without
        // dailyAdapter holding it.
        headerAdapter = new HeaderAndFooterRecyclerViewAdapter(dailyAdapter);
        dailyAdapter.setDailyItemClickListener(this);


        layoutManager = new GridLayoutManager(getActivity(), 2);
        binding.recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Slower move animation, presumably so rows shifted by title and place inserts animate
        // visibly.
        animator.setMoveDuration(450);
        binding.recyclerView.setItemAnimator(animator);

        binding.recyclerView.setAdapter(headerAdapter);
        // Only a footer is ever added to headerAdapter here, so positions below it match
        // dailyAdapter positions. Example: with the footer shown and 21 items, position 20 spans
        // both columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                //判断是底部的加载更多显示 holder的时候设置占满列数
                if (footerShown && (position + 1) == headerAdapter.getItemCount()) {
                    return 2;
                }

                //顶部year显示占满列数，日期显示占一列
                int type = dailyAdapter.getItemViewType(position);
                // View types 3 and 4 take one column each; type 2 and every other type fill the
                // row.
                if (type == 3) {
                    return 1;
                }
                if (type == 2) {
                    return 2;
                }
                if (type == 4) {
                    return 1;
                }
                return 2;
            }
        });

        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the last completely visible row, so paging waits until the bottom row is
                // fully on screen.
                int last = layoutManager.findLastCompletelyVisibleItemPosition();
                updateLastVisible(last);
                if (pageLoader.isLoading()) {
                    return;
                }
                if (pageLoader.isReachedEnd()) {
                    return;
                }
                int itemCount = layoutManager.getItemCount();
                // Example: 20 items with last = 19 gives 20 <= 20, so the next page is requested.
                // Posting moves the footer insert out of the scroll callback, where RecyclerView
                // may refuse adapter changes.
                if (itemCount <= (last + 1)) {
                    //翻页 load下一页
                    handler.post(this::scheduleLoad);
                }

            }


            private void scheduleLoad() {
                loadNextPage();
            }


        });


        // Marked before the load so onStateChanged sees a ready view from here on.
        viewCreated = true;
        // A non-primary page does not load now; onStateChanged(true) starts the load later.
        if (isPrimary && !dataLoaded) {
            startLoad();
        }
        onFailure();

        // User changes and sync completion only mark the data stale; the reload happens in the
        // next onResume.
        networkObserver = new UserChangeReceiver(getActivity()) {
            @Override
            protected void onSyncDone() {
                needRefresh = true;
            }


            @Override
            protected void onUserChanged(String user) {
                needRefresh = true;
            }
        };
        networkObserver.register();
    }

    private void onFailure() {
        // When an image's mode changes, the receiver finds the first adapter row with that id,
        // updates its entity and rebinds only that row.
        entityObserver = new ImgChangeReceiver(getActivity()) {
            @Override
            protected void onImgModeChanged(String id, int newMode) {
                List<DailyItem> data = dailyAdapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    DailyItem bean = data.get(i);
                    if (bean instanceof DailyImgItem) {
                        DailyImgItem imgItem = (DailyImgItem) bean;
                        ImgEntity entity = imgItem.imgEntity;
                        if (entity.getId().equals(id)) {
                            // If the changed id matches the value from consumePendingValue(false)
                            // and this tab is primary, the fly animation runs now when resumed;
                            // otherwise it is kept in pendingAction for later.
                            if (id.equals(SplashAnimations.getInstance().consumePendingValue(false)) && isPrimary) {
                                if (isResumed()) {
                                    refreshCurrentImage();
                                    pendingAction = null;
                                } else {
                                    pendingAction = () -> refreshCurrentImage();
                                }
                            }
                            updateEntityState(entity, newMode);
                            dailyAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }

            private void refreshCurrentImage() {
                animateCurrentImg();
            }
        };
        entityObserver.register();
    }

    private static void updateEntityState(ImgEntity entity, int newMode) {
        // Mode 3 clears the URL pattern and zeroes the count, mode 2 sets the count to 2, and any
        // other mode leaves the entity unchanged.
        if (newMode == 3) {
            entity.setRawUrlPattern(null);
            entity.setCount(0);
        } else if (newMode == 2) {
            entity.setCount(2);
        }
    }

    private void updateTitleText() {
        // When the language flag resource is not "en", a localized title with a transparent
        // background replaces the layout's defaults.
        if (!getResources().getString(R.string.pbn_language_flag).equals("en")) {
            binding.tvTitle.setText(R.string.pbn_title_daily);
            binding.tvTitle.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void loadNextPage() {
        // Checked again because this runs from a posted runnable, and a load may have started or
        // ended after the post.
        if (pageLoader.isLoading()) return;
        if (pageLoader.isReachedEnd()) return;
        setFooterVisible(true);
        // Requests the page after the loader's current one with doReset false, so the results are
        // appended.
        loadPage(pageLoader.getPage() + 1, false);
    }

    private void setFooterVisible(boolean b) {
        // Without an activity nothing changes, and footerShown keeps its old value.
        if (getActivity() == null) {
            return;
        }
        if (b == footerShown) {
            return;
        }
        footerShown = b;

        if (b) {
            // footerShown is already true here, so a footer that is still attached counts as shown
            // without being added twice.
            if (footerView.getParent() != null) {
                return;
            }
            headerAdapter.addFooterView(footerView);
        } else {
            headerAdapter.removeFooterView(footerView);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // Reset so the next created view starts its own first load.
        dataLoaded = false;
        tryAgainView = null;
        // Pairs with the registrations in onViewCreated and onFailure; each view registers its
        // receivers once.
        entityObserver.unregister();
        networkObserver.unregister();


        if (titleDisposable != null) {
            titleDisposable.dispose();
        }

        if (pageLoader != null) {
            pageLoader.cancel();
        }
    }

    @Override
    public void onStateChanged(boolean primary) {
        Logger.info(TAG, "onSetPrimary " + primary);
        isPrimary = primary;
        // isPrimary is recorded before this guard, so a later onResume or onViewCreated still
        // follows the new state.
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }
        if (primary) {
            showDailyDot();
            Analytics.DailyScreenEvents.logShow();
            if (!statsRunning) {
                statsRunning = true;
                ShowAnalytics.startDailyTimer();
            }

        } else {
            if (statsRunning) {
                statsRunning = false;
                ShowAnalytics.stopDailyTimer();
            }
            onPageSelected();
        }

        // The first time the page becomes primary with a view, the first page is loaded.
        if (primary && viewCreated) {
            if (!dataLoaded) {
                startLoad();
            }
        }
        if (viewCreated) {
            // With four or more tabs the list is hidden while this page is not primary.
            if (binding != null && MainPageTabItems.getCount() >= 4) {
                binding.swipeLayout.setVisibility(primary ? View.VISIBLE : View.GONE);
            }
        }

        // The countdown runs only while the page is primary and loading has started.
        if (dataLoaded) {
            if (primary) {
                if (countdownHelper != null) {
                    countdownHelper.checkDateChanged();
                    countdownHelper.onSecondTick();
                    countdownHelper.start();
                }
            } else {
                if (countdownHelper != null) {
                    countdownHelper.stop();
                }
            }
        }
    }

    //</editor-fold>

    private void showDailyDot() {
        // The activity is cast to MainActivity; with no activity, neither the claim flag nor the
        // dot changes.
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        DailyClaimManager.setClaimFlag(true);
        activity.showDot(1, false);
    }

    private void startLoad() {
        if (dataLoaded) {
            return;
        }
        // The category is read again so the first load follows the current selection.
        category = CategoryManager.getInstance().getSelectedCategory();

        setLoadingState(true);
        // Set before any result arrives. A failed load leaves it true, so recovery goes through
        // the try-again button or reloadData, not startLoad.
        dataLoaded = true;
        loadPage(0, true);
    }

    private void setLoadingState(boolean isLoading) {
        // The spinner and the list are never shown at the same time.
        if (isLoading) {
            binding.progressContainer.setVisibility(View.VISIBLE);
            binding.swipeLayout.setVisibility(View.GONE);
        } else {
            binding.progressContainer.setVisibility(View.GONE);
            binding.swipeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setTryAgainState(boolean showTry) {
        if (isDetached() || getActivity() == null) {
            return;
        }
        if (showTry) {
            // Built once: a full-size FrameLayout (-1 is MATCH_PARENT, -2 is WRAP_CONTENT) with
            // the inflated retry view centred inside.
            if (tryAgainView == null) {
                FrameLayout root = new FrameLayout(getActivity());
                root.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                View tryAgain = LayoutInflater.from(getContext()).inflate(R.layout.view_try_again, binding.rootContainer, false);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
                params.gravity = Gravity.CENTER;
                root.addView(tryAgain, params);
                tryAgainView = root;
            }

            // Attached only when it has no parent, so repeated failures never add it twice; the
            // typeface and click handler are set on each attach.
            if (tryAgainView.getParent() == null && binding.rootContainer != null) {
                applyTypeface((TextView) tryAgainView.findViewById(R.id.tv_retry_tips));
                tryAgainView.findViewById(R.id.btn_try_again).setOnClickListener(this::onTryAgainClick);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                params.gravity = Gravity.CENTER;
                binding.rootContainer.addView(tryAgainView, params);
            }

            if (binding.swipeLayout != null) {
                binding.swipeLayout.setVisibility(View.GONE);
            }
        } else {
            if (tryAgainView != null && tryAgainView.getParent() != null && binding.rootContainer != null) {
                binding.rootContainer.removeView(tryAgainView);
            }
            if (binding.swipeLayout != null) {
                binding.swipeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onTryAgainClick(View view) {
        retryLoad();
    }

    /**
     * Restarts from page 0 with a reset, the same steps as reloadData but without its detached
     * check.
     */
    private void retryLoad() {
        setTryAgainState(false);
        setLoadingState(true);
        loadPage(0, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is released only here, while the loader is also cancelled in
        // onDestroyView.
        if (countdownHelper != null) {
            countdownHelper.release();
        }
        if (pageLoader != null) {
            pageLoader.cancel();
        }
    }

    private void postEmptyState(boolean notShowLoadingFailed) {
        // Moves the empty or failed result through handler to showLoadResult.
        handler.post(() -> showLoadResult(notShowLoadingFailed));
    }

    /**
     * UI线程
     *
     * @param failed 加载是否失败
     */
    private void showLoadResult(boolean failed) {
        // Both the spinner and the paging footer are cleared on every outcome; only a failure adds
        // the try-again view.
        setLoadingState(false);
        setFooterVisible(false);
        if (failed) {
            setTryAgainState(true);
        }
    }

    //region data
    private DateChangeMonitor countdownHelper;
    /**
     * Given to DateChangeMonitor, so a date change reloads the list from page 0.
     */
    private Runnable refreshRunnable = () -> {
        reloadData();
    };

    /**
     * any thread async
     *
     * @param items   to show
     * @param doReset clear before
     */
    private void onImagesLoaded(List<ImgEntityAccessProxy> items, boolean doReset, boolean notShowLoadingFailed) {
        // With no items, doReset becomes the failed flag: an empty first page shows try-again,
        // while an empty later page only hides the footer.
        if (items == null || items.isEmpty()) {
            postEmptyState(doReset);
            return;
        }
        // Each image's date is the first launch time plus its day index in days. Example: day 3
        // gives firstLaunch + 3 * 86,400,000 ms.
        long firstDay = AppUsageTracker.getFirstLaunchTime();
        List<DailyImgItem> day = new LinkedList<>();
        boolean todayClaimed = DailyClaimManager.isClaimedToday();
        int daysSinceFirstLunch = AppUsageTracker.getDaysSinceFirstLaunch();
        DailyTitleItem titleBean = null;
        // One Calendar is reused for every item to read the day of month.
        Calendar instance = Calendar.getInstance();

        for (int i = 0; i < items.size(); i++) {
            ImgEntity p = items.get(i);

            DailyImgItem item = new DailyImgItem();
            item.imgEntity = p;

            //创建 DailyImgItem
            long imgCreatedTime = p.getDay() * DateUtils.DAY_IN_MILLIS + firstDay;
            //判断是否今日
            boolean today = p.getDay() == daysSinceFirstLunch;
            item.isToday = today;
            item.timestamp = imgCreatedTime;
            instance.setTimeInMillis(imgCreatedTime);
            item.dayOfMonth = instance.get(Calendar.DAY_OF_MONTH);
            //titleholder存放第一张img，并且默认展开
            if (i == 0 && !todayClaimed) {
                titleBean = new DailyTitleItem();
                titleBean.item = item;
                titleBean.isExpanded = true;
                titleBean.completed = false;
            } else {
                day.add(item);
            }
        }
        DailyTitleItem finalTitleBean = titleBean;
        // The item list and title built here are handed through handler to applyImages.
        handler.post(() -> applyImages(doReset, day, todayClaimed, finalTitleBean));
    }

    /**
     * ui thread
     *
     * @param insert   isRefresh
     * @param day      data
     * @param claimed  today is claimed flag
     * @param headItem first day first image
     */
    private void applyImages(boolean insert, List<DailyImgItem> day, boolean claimed, DailyTitleItem headItem) {
        // A result arriving after setupViews cleared the adapter is dropped.
        if (dailyAdapter == null) {
            //view destroyed but load complete
            return;
        }
        setLoadingState(false);
        setTryAgainState(false);
        // Append path. Example: 21 rows before and 31 after gives notifyItemRangeInserted(21, 10).
        if (!insert) {
            setFooterVisible(false);
            Logger.info(TAG, "insert " + day.size());
            int prev = dailyAdapter.getItemCount();
            dailyAdapter.appendImgBean(day);
            int newly = dailyAdapter.getItemCount() - prev;
            dailyAdapter.notifyItemRangeInserted(prev, newly);
        } else {
            // Reset path: the old rows are cleared, the new list is appended, and then a title is
            // added.
            dailyAdapter.clearData();
            dailyAdapter.appendImgBean(day);

            // If today is unclaimed, the first image loaded becomes the title; otherwise an empty
            // collapsed title is added and subscribeTitle fills it with tomorrow's picture.
            if (!claimed) {
                //显示第一个加载出来的图片作为title
                dailyAdapter.appendTitleBean(headItem);
                dailyAdapter.notifyDataSetChanged();
            } else {
                //展示日历临时的空title
                DailyTitleItem bean = new DailyTitleItem();
                bean.completed = false;
                bean.isExpanded = false;
                bean.item = null;
                dailyAdapter.appendTitleBean(bean);
                dailyAdapter.notifyDataSetChanged();
                subscribeTitle();
            }
        }
    }

    private void loadPage(int page, boolean doReset) {
        // Without a category nothing loads, and the footer is hidden so it does not spin forever.
        if (category == null) {
            setFooterVisible(false);
            return;
        }

        // Stops any title fetch in flight so it cannot update an adapter that is about to change.
        if (titleDisposable != null) {
            titleDisposable.dispose();
        }

        boolean networkNotAvailable = !NetworkUtils.isNetworkConnected(getContext());
        // A reset saves the offline state. A later page is skipped only when the feed began online
        // and the network is now down; a feed begun offline keeps paging.
        if (doReset) {
            lowQualityThumb = networkNotAvailable;
        } else if (!lowQualityThumb && networkNotAvailable) {
            setFooterVisible(false);
            return;
        }
        pageLoader.loadData(category.getId(), page, doReset, lowQualityThumb);
    }
    //</editor-fold>

    @Override
    protected void clearPendingAction(ImgEntity entity) {
        // Records a type-5 TimerEntity holding the current time as its duration; the save is
        // started with a bare subscribe, so its result is not observed.
        onPageSelected();
        TimerEntity timerEntity = new TimerEntity();
        timerEntity.setType(5);
        timerEntity.setDuration(System.currentTimeMillis());
        ColorImageRepository.getInstance().saveClassifyAsync(timerEntity).subscribe();

        // Stays at -1 until a scroll, so this analytics call only happens after the list has been
        // scrolled past row 0.
        if (lastVisiblePosition > 0) {
            final int count = dailyAdapter.getImgItemCount(lastVisiblePosition);
            ShowAnalytics.start(entity.getId(), ShowAnalytics.ShowSource.DAILY, count);
        }
    }

    @Override
    protected int getItemSize() {
        // Returns 0 before the adapter exists and after setupViews cleared it.
        return dailyAdapter != null ? dailyAdapter.thumbSize : 0;
    }


    @Override
    protected void onItemRemoved(int removedFromIndex) {
        // The row is rebound in place rather than removed from the adapter.
        dailyAdapter.notifyItemChanged(removedFromIndex);
    }


    private void animateCurrentImg() {
        // Bails out when the fragment cannot show an animation or the list has no laid-out rows.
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
        if (last > dailyAdapter.getItemCount()) {
            return;
        }
        // The pending id is read with consumePendingValue(true); an empty value means there is
        // nothing to animate.
        String pid = SplashAnimations.getInstance().consumePendingValue(true);
        if (TextUtils.isEmpty(pid)) {
            return;
        }

        DailyImgHolder holder = null;
        // Only visible rows are scanned, so an image scrolled off screen gets no holder and no
        // animation.
        for (int i = first; i <= last; i++) {
            if (i >= dailyAdapter.getItemCount()) {
                break;
            }
            DailyItem bean = dailyAdapter.getData().get(i);
            if (bean instanceof DailyImgItem) {
                DailyImgItem item = (DailyImgItem) bean;
                ImgEntity p = item.imgEntity;
                if (pid.equals(p.getId())) {
                    Logger.info(TAG, "startColorMatrixAnimation id:" + pid);
                    holder = (DailyImgHolder) binding.recyclerView.findViewHolderForAdapterPosition(i);
                    break;
                }
            }
        }
        if (holder == null) {
            return;
        }
        createFlyAnimation(holder.ivImage, holder.cardView);
    }


    @Override
    public void onTitleClick(boolean isClaimed, boolean isClaiming, DailyImgItem bean, DailyTitleHolder_a holder) {
        if (isDetached()) {
            return;
        }

        // A title that is not claimable, or one already claiming, only logs analytics and a debug
        // line.
        if (!isClaimed || isClaiming) {
            // analytics
            Analytics.DailyScreenEvents.logGiftClick(true);
            if (isClaimed) {
                Logger.debug(TAG, "repeat claim today daily");
            } else {
                if (isClaiming) {
                    Logger.error(TAG, "tomorrow daily is claimed???");
                } else {
                    Logger.debug(TAG, "tomorrow can not claim!");
                }
            }
            return;
        }

        // Waits until the title bitmap is loaded, so the overlay snapshot has content.
        if (!holder.isBmpLoaded()) {
            Logger.info(TAG, "not ready");
            return;
        }
        // Order of the claim: reveal the image, scroll to the top, mark the title completed,
        // rebind row 0, hide the large gift after 100 ms, then start the title task after 1800 ms.
        holder.animShowImg();

        DailyTitleItem titleItem = dailyAdapter.getTitleBean();
        if (titleItem == null) {
            return;
        }
        binding.recyclerView.smoothScrollToPosition(0);
        titleItem.completed = true;
        dailyAdapter.notifyItemChanged(0);

        handler.postDelayed(holder::animHideLargeGift, 100);
        scheduleTitleAnim(bean);

        //analytics
        Analytics.DailyScreenEvents.logGiftClick(false);

    }

    private void playGiftAnimation() {

        try {

            // Flies the gift from the title holder at position 0 to the image holder at position
            // 2. Any missing holder or failed cast is swallowed, so the rest of the claim chain
            // still runs.
            DailyTitleHolder_a titleHolder = (DailyTitleHolder_a) binding.recyclerView.findViewHolderForAdapterPosition(0);
            DailyImgHolder imgHolder = (DailyImgHolder) binding.recyclerView.findViewHolderForAdapterPosition(2);

            ImageView ivGift = titleHolder.ivImage;
            ImageView ivPic = imgHolder.ivImage;

            // A snapshot copy is animated instead of the real view, so the recycled holder's own
            // view is never moved.
            ImageView overlay = cloneToOverlay(ivGift);

            AnimationSet animationSet = createFlyAnimation(ivGift, ivPic);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isDetached() || isRemoving()) {
                        return;
                    }

                    // When the flight ends, the copy fades and is then removed.
                    AlphaAnimation a2 = createFadeOut(overlay);

                    overlay.clearAnimation();
                    overlay.startAnimation(a2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            overlay.clearAnimation();
            overlay.startAnimation(animationSet);

        } catch (Exception ignore) {

        }

    }

    private AlphaAnimation createFadeOut(View overlay) {
        // Fades from full to 20% opacity over 500 ms and holds that state. At the end the overlay
        // is removed from swipeLayout and its bitmap recycled.
        AlphaAnimation a2 = new AlphaAnimation(1.0f, 0.2f);
        a2.setDuration(500);
        a2.setFillAfter(true);

        a2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isDetached() || isRemoving()) {
                    return;
                }

                binding.swipeLayout.removeView(overlay);
                cachedBitmap.recycle();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return a2;
    }

    private AnimationSet createFlyAnimation(View ivGift, View ivPic) {
        int[] loc1 = new int[2];
        int[] loc2 = new int[2];
        ivGift.getLocationInWindow(loc1);
        ivPic.getLocationInWindow(loc2);

        // Converts the target position into an offset from the source. Example: gift at (100, 200)
        // and picture at (40, 600) give a translation of (-60, 400).
        loc2[0] -= loc1[0];
        loc2[1] -= loc1[1];

        // Scale is the size ratio of target to source. Example: a 300 px wide picture and a 150 px
        // wide gift give scaleX 2.0.
        float scaleX = 1f * ivPic.getWidth() / ivGift.getWidth();
        float scaleY = 1f * ivPic.getHeight() / ivGift.getHeight();

        AnimationSet set = new AnimationSet(true);
        // The pivot is the top-left corner, so the scaled copy stays anchored at its own top-left
        // while it moves.
        ScaleAnimation sa = new ScaleAnimation(1, scaleX, 1, scaleY,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        TranslateAnimation ta = new TranslateAnimation(0, loc2[0], 0, loc2[1]);
        ta.setInterpolator(new AccelerateInterpolator(1.5f));
        sa.setInterpolator(new AccelerateInterpolator(1.5f));
        set.addAnimation(sa);
        set.addAnimation(ta);
        // Runs for 450 ms and holds the end frame.
        set.setFillAfter(true);
        set.setDuration(450L);
        return set;
    }

    private ImageView cloneToOverlay(View ivGift) {
        ImageView overlay = new ImageView(App.getInstance());
        overlay.setScaleType(ImageView.ScaleType.FIT_XY);
        // Captures the gift view into cachedBitmap, passing the s20 dimension to captureView.
        cachedBitmap = BitmapUtils.captureView(ivGift, App.getInstance().getResources().getDimensionPixelSize(R.dimen.s20));

        overlay.setImageBitmap(cachedBitmap);
        // Copies the gift's FrameLayout params and adds the s19 dimension to the top margin. A
        // gift parent that is not a FrameLayout throws here, and playGiftAnimation catches it.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivGift.getLayoutParams();

        FrameLayout.LayoutParams position = new FrameLayout.LayoutParams(params);

        position.setMargins(params.leftMargin, params.topMargin + App.getInstance().getResources().getDimensionPixelSize(R.dimen.s19), params.rightMargin, params.bottomMargin);
        overlay.setLayoutParams(position);
        binding.swipeLayout.addView(overlay);
        return overlay;
    }

    private void scheduleTitleAnim(DailyImgItem bean) {
        // Cancels a task already queued, so repeated claims do not run two chains.
        if (titleAnimTask != null) {
            titleAnimTask.cancel();
        }
        titleAnimTask = new TitleAnimTask(bean);
        handler.postDelayed(titleAnimTask, 1800);
    }

    private TitleAnimTask titleAnimTask;

    @Override
    public void onImageClick(int position, DailyImgItem item, ImageView image, Object transitionData) {
        openImage(position, item.imgEntity, image, transitionData, "Daily");

    }

    @Override
    protected String getCateName(String s) {
        // Returns "Daily" whatever name is passed in.
        return "Daily";
    }


    @Override
    protected void openImage(int position, ImgEntity entity, ImageView image, Object transitionData, String cateName) {
        long time = System.currentTimeMillis();
        // One-second debounce. Example: a click at 10,000 ms followed by one at 10,600 ms is
        // ignored.
        if (time - lastClickTime < 1000) {
            return;
        }
        lastClickTime = time;
        Analytics.DailyScreenEvents.logPicClick();
        PicAnalyzer.getInstance().sendFinish(entity.getId());
        super.openImage(position, entity, image, transitionData, cateName);
    }

    /**
     * Claim steps run as posted runnables. Each step checks the cancel flag because the posts are
     * not removed from handler. With the 1800 ms start delay, the title is refetched about 3100 ms
     * after the click.
     */
    private class TitleAnimTask implements Runnable {

        boolean cancelled;

        DailyImgItem bean;

        TitleAnimTask(DailyImgItem item) {
            bean = item;
        }

        void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            // Flies the gift first, then blocks the title gift image, adds the claimed image as a
            // place row and copies the title into it. Both runnables from the adapter are run at
            // once, then the day is marked claimed.
            playGiftAnimation();
            dailyAdapter.getTitleHolder().ignoreGiftImage = true;

            dailyAdapter.appendPlaceBean(bean).run();
            dailyAdapter.cpTitleToPlace(bean).run();
            DailyClaimManager.markClaimed(true);
            dailyAdapter.hideSmallGift();

            // After 500 ms the title gift is allowed again and the small gift animates in.
            handler.postDelayed(this::restoreGift, 500);
        }

        private void restoreGift() {
            if (cancelled) {
                return;
            }

            dailyAdapter.getTitleHolder().ignoreGiftImage = false;
            dailyAdapter.animShowSmallGift();

            // After 800 more ms the title is refetched to show tomorrow's picture.
            handler.postDelayed(this::reloadTitle, 800);

        }

        private void reloadTitle() {
            if (cancelled) {
                return;
            }
            subscribeTitle();
        }
    }

    private void onTitleLoaded(TomorrowResp resp) {
        // Replies arriving after the view or adapter is gone are ignored.
        if (isDetached() || dailyAdapter == null) {
            return;
        }

        ImgEntity imgEntity;
        // Only a successful reply gives tomorrow's entity; a null or failed reply is treated as
        // having none.
        if (resp != null && resp.isSuccess()) {
            imgEntity = resp.getData().getTomorrow();
        } else {
            imgEntity = null;
        }
        if (imgEntity != null) {
            DailyTitleItem titleItem = new DailyTitleItem();
            titleItem.isExpanded = false;
            titleItem.completed = false;
            DailyImgItem item = new DailyImgItem();
            item.imgEntity = imgEntity;
            //创建 DailyImgItem
            long imgCreatedTime = AppUsageTracker.getFirstLaunchTime() + imgEntity.getDay() * DateUtils.DAY_IN_MILLIS;
            //判断是否今日
            item.isToday = imgEntity.getDay() == AppUsageTracker.getDaysSinceFirstLaunch();
            item.timestamp = imgCreatedTime;
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(imgCreatedTime);
            item.dayOfMonth = instance.get(Calendar.DAY_OF_MONTH);
            titleItem.item = item;
            // When claimed with no title yet (the title arrived before the page data), a title is
            // inserted at row 0 and the list scrolls to it.
            if (DailyClaimManager.isClaimedToday() && dailyAdapter.getTitleBean() == null) {
                dailyAdapter.appendTitleBean(titleItem);
                // load title before data arrived
                dailyAdapter.notifyItemInserted(0);
                binding.recyclerView.smoothScrollToPosition(0);
            } else {
                DailyTitleItem bean = dailyAdapter.getTitleBean();
                // An existing collapsed title gets the new picture; an expanded title, which holds
                // today's unclaimed image, is left as it is.
                if (bean != null && !bean.isExpanded) {
                    bean.flag = false;
                    bean.item = item;
                    dailyAdapter.notifyItemChanged(0);
                }
            }
        } else {
            // Without an entity the title is emptied and collapsed, with flag set to true.
            DailyTitleItem bean = dailyAdapter.getTitleBean();
            if (bean != null) {
                bean.item = null;
                bean.isExpanded = false;
                bean.completed = false;
                bean.flag = true;
                dailyAdapter.notifyItemChanged(0);
            }
        }

        // One tick 1500 ms later refreshes the remaining time on the rebuilt title.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (countdownHelper != null) {
                    countdownHelper.onSecondTick();
                }
            }
        }, 1500);
    }

    private void subscribeTitle() {
        if (isDetached()) {
            return;
        }
        if (titleDisposable != null) {
            titleDisposable.dispose();
        }

        // Any page load in flight is cancelled before the title fetch starts.
        if (pageLoader != null) {
            pageLoader.cancel();
        }

        // 拿一下明天的倒计时时间和明天的日历图
        ColorImageRepository.getInstance().fetchImgEntityRx()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so loadPage, onDestroyView and the next subscribeTitle can dispose
                        // it.
                        titleDisposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        dispatchTitle((TomorrowResp) o);
                    }

                    public void dispatchTitle(TomorrowResp resp) {
                        onTitleLoaded(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the title is left as it was, and only a countdown tick is
                        // forced.
                        onTitleLoadError();
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    private void onTitleLoadError() {
        if (isDetached()) {
            return;
        }
        if (countdownHelper != null) {
            countdownHelper.onSecondTick();
        }
    }

    private void updateRemainTime(int hour,int minute,int second) {
        // Ticks that come before the adapter or its title exist are ignored.
        if (dailyAdapter == null) {
            return;
        } else {
            if (dailyAdapter.getTitleBean() != null) {
                dailyAdapter.setTitleRemainTime(hour,minute,second);
            }
        }
    }

    private void reloadData() {
        if (isDetached()) {
            return;
        }
        // Clears any failure view and shows the spinner before loading page 0 with a reset.
        setTryAgainState(false);
        setLoadingState(true);
        loadPage(0, true);
    }

    @Override
    protected void setupViews() {
        if(dailyAdapter == null) {
            return;
        }
        if(layoutManager == null) {
            return;
        }
        try {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            if (first == -1 || last == -1) {
                return;
            }
            if (last > dailyAdapter.getItemCount()) {
                return;
            }
            // Example: visible rows 5 to 12 recycle rows 1 to 16, capped at the item count.
            // Missing holders return null and are skipped, and any exception is swallowed.
            int start = Math.max(0, first - 4);
            int end = Math.min(dailyAdapter.getItemCount(), last + 4);
            for (int i = start; i <= end; i++) {
                AbsDailyHolder holder = (AbsDailyHolder) binding.recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.recycle();
                }
            }
            dailyAdapter.getData().clear();
            dailyAdapter = null;
        } catch (Exception ignore) {

        }

    }


    private void onPageSelected() {
    }


}
