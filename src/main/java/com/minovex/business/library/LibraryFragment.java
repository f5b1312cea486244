/*
 * Library tab screen. It asks CategoryManager for categories, builds one gallery page per
 * non-daily category plus a bonus page at position 1, and shows a banner unless the app is in
 * multi-window mode. When loading yields nothing, a retry view appears instead. Primary-tab
 * changes, resume and pause start and stop the screen timers, with isLoaded pairing each start
 * with one stop. Once categories exist and the tab is primary, it observes the current jigsaw pack
 * and passes pending pieces to JigsawPopPresenter. The presenter's follow-up action waits in
 * pendingRunnable until the fragment is both resumed and primary. onDestroyView releases every
 * listener and subscription.
 */
package com.minovex.business.library;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.AnalysisTimeTracker;
import com.minovex.analytics.ShowAnalytics;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.daily.DailyClaimManager;
import com.minovex.business.library.banner.BannerList;
import com.minovex.business.library.banner.BannerViewHolder;
import com.minovex.business.library.banner.LibraryBanner;
import com.minovex.business.library.banner.LibraryBannerBean;
import com.minovex.business.library.banner.LibraryBannerFactory;
import com.minovex.business.library.banner.LibraryBannerGlideImageLoader;
import com.minovex.business.library.banner.TabPagerAdapter;
import com.minovex.business.library.bonus.DeeplinkManager;
import com.minovex.business.library.bonus.LibraryBonusFragment;
import com.minovex.business.library.gallery.LibraryGalleryFragment;
import com.minovex.business.main.BaseTabFragment;
import com.minovex.business.main.MainActivity;
import com.minovex.business.packs.JigsawActivity;
import com.minovex.common.base.StateListener;
import com.minovex.common.util.CrashReporter;
import com.minovex.common.util.FacebookShare;
import com.minovex.common.util.Optional;
import com.minovex.common.util.SizeBucket;
import com.minovex.data.category.CategoryManager;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.TimerEntity;
import com.minovex.data.jigsaw.JigsawRepository;
import com.minovex.data.jigsaw.PendingPiece;
import com.minovex.data.receiver.ImgChangeReceiver;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.ToastUtil;
import com.minovex.restful.bean.pack.PackInfo;
import com.minovex.ui.dialog.ToastHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class LibraryFragment extends BaseTabFragment implements StateListener, CategoryManager.CategoryListener {


    private AppBarLayout appBar;
    private CoordinatorLayout rootLayout;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter tabPagerAdapter;
    private FragmentPagerItems pagerItems;
    private View retryView;
    private ProgressBar progressBar;
    /**
     * Once true, later onSuccess and onFailure callbacks are ignored, so the first non-empty list
     * stays on screen.
     */
    private boolean hasData; //是否获取到数据
    private LibraryBanner banner;
    private ImgChangeReceiver dataObserver;
    /**
     * Time of the last accepted openImage call, used for its 1500 ms debounce.
     */
    private long lastClickTime;
    private boolean isPrimary; //是否是主页
    private DailyClaimManager.ClaimListener dailyListener;
    /**
     * Makes initBanner call banner.setup only once, even if applyWindowMode runs again.
     */
    private boolean bannerInitialized = false;

    private DailyClaimManager dailyManager;
    private boolean inMultiWindow;
    /**
     * True while the library timers run. Both onStateChanged and onResume may start them, and this
     * flag stops a second start.
     */
    private boolean isLoaded;

    private JigsawPopPresenter adapter;
    /**
     * Holds at most one action from the presenter; a newer one replaces it.
     */
    private Runnable pendingRunnable;
    /**
     * The current pack subscription. loadCategories disposes it before subscribing again, so only
     * one observer is active.
     */
    private Disposable disposable;
    /**
     * Must stay parallel to pagerItems, because onPageSelected looks up tags by page position.
     */
    private List<String> tabTags;
    /**
     * Default banner list from the factory. Banner clicks, the daily listener and image-mode
     * updates all read from it.
     */
    private BannerList bannerData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_library, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // When an image's mode changes, every banner entry that filterByGroup returns for that id
        // is redrawn.
        dataObserver = new ImgChangeReceiver(getActivity()) {
            @Override
            protected void onImgModeChanged(String id, int mode) {
                refreshBannerTag(id);
            }
        };
        dataObserver.register();
    }

    @Override
    public void onStateChanged(boolean isPrimary) {
        Logger.info("LibraryFragment", "onSetPrimary " + isPrimary);
        // Assigned first, so runPendingTask below reads the new value.
        this.isPrimary = isPrimary;
        if (isPrimary) {
            // The timers start only if the fragment is also resumed; otherwise onResume starts
            // them later.
            if (isResumed() && !isLoaded) {
                Analytics.LibraryScreenEvents.logShow();
                ShowAnalytics.startLibTimer();
                AnalysisTimeTracker.startTimer();
                isLoaded = true;
            }
            if (hasData) {
                runPendingTask();
                // The pending action runs right away, while loadCategories is posted and runs
                // after this callback returns.
                handler.post(this::loadCategories);
            }
        } else {
            if (isLoaded) {
                ShowAnalytics.stopLibTimer();
                AnalysisTimeTracker.pauseTimer();
                isLoaded = false;
            }
            if (adapter != null) {
                // Leaving the primary state closes any open jigsaw popup.
                adapter.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            banner.startAutoPlay();
        }
        if (isPrimary && !isLoaded) {
            Analytics.LibraryScreenEvents.logShow();
            ShowAnalytics.startLibTimer();
            AnalysisTimeTracker.startTimer();
            isLoaded = true;
        }
        // Each resume while primary with data re-runs any waiting action and resubscribes to the
        // current pack.
        if (hasData && isPrimary) {
            runPendingTask();
            loadCategories();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (banner != null) {
            banner.stopAutoPlay();
        }
        // Stops the timers only if they were started, keeping starts and stops paired across pause
        // and state changes.
        if (isLoaded) {
            ShowAnalytics.stopLibTimer();
            AnalysisTimeTracker.pauseTimer();
            isLoaded = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Banner, image observer, jigsaw loads, pack subscription, category callbacks and the daily
        // listener are all released here so none of them reach a destroyed view.
        super.onDestroyView();
        if (banner != null) {
            banner.release();
        }
        if (dataObserver != null) {
            dataObserver.unregister();
        }

        if (adapter != null) {
            adapter.cancelLoad();
        }

        CategoryManager.getInstance().removeListener(this);
        CategoryManager.getInstance().disposeLoads();
        if (disposable != null) {
            disposable.dispose();
        }
        registerDailyListener(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView already cleared dailyListener, so this call does nothing unless that step
        // was skipped.
        registerDailyListener(false);
    }

    @Override
    protected void clearPendingAction(ImgEntity pendingID) {
        super.clearPendingAction(pendingID);
        ShowAnalytics.start(pendingID.getId(), ShowAnalytics.ShowSource.BANNER, null);
        TimerEntity timerEntity = new TimerEntity();
        timerEntity.setDuration(System.currentTimeMillis());
        timerEntity.setImgId(pendingID.getId());
        timerEntity.setType(4);
        // subscribe() is called with no observer, so the save runs without its result being
        // awaited.
        ColorImageRepository.getInstance().saveClassifyAsync(timerEntity).subscribe();
    }

    public void selectTab(int index) {
        // Does nothing before bindViews has created the pager.
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    private void bindViews(View view) {
        appBar = view.findViewById(R.id.appbar);
        rootLayout = view.findViewById(R.id.rootLayout);
        banner = view.findViewById(R.id.bannerLayout);
        progressBar = view.findViewById(R.id.progressBar);
        // pagerItems starts empty and is filled in showCategories; the adapter is bound to this
        // same list.
        pagerItems = FragmentPagerItems.with(getContext()).create();
        tabTags = new ArrayList<>();
        tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), pagerItems);

        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(tabPagerAdapter);
        tabLayout = view.findViewById(R.id.tableLayout);
        // onPageSelected(position) dismisses toasts and logs tabTags.get(position), so tabTags must keep the
        // same order and length as pagerItems.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ToastHelper.dismissAll();
                CrashReporter.addDeviceInfo();
                Analytics.LibraryScreenEvents.logClickName(tabTags.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        // The pager and app bar stay hidden, with the progress bar showing, until showCategories
        // runs.
        viewPager.setVisibility(View.INVISIBLE);
        appBar.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // The listener is registered before load starts, so the result callback can reach this
        // fragment.
        CategoryManager.getInstance().addListener(this);
        CategoryManager.getInstance().load(3);

        // bannerData must be set before applyWindowMode, because initBanner passes it to
        // banner.setup.
        bannerData = LibraryBannerFactory.createDefault();
        applyWindowMode();

        // The manager is created before registration, because registerDailyListener calls
        // addListener on it.
        dailyManager = new DailyClaimManager();
        registerDailyListener(true);
    }

    private void applyWindowMode() {
        // Multi-window checks need API 24 or later. In multi-window the banner is hidden and never
        // set up. Below API 24 the banner is always set up, and its visibility is left as the
        // layout defines it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Activity context = getActivity();
            if (context == null) {
                return;
            }

            inMultiWindow = context.isInMultiWindowMode();

            if (inMultiWindow) {
                banner.setVisibility(View.GONE);
            } else {
                initBanner();
                banner.setVisibility(View.VISIBLE);
                appBar.setExpanded(true, true);
            }
        } else {
            inMultiWindow = false;
            initBanner();
        }
    }

    private void loadCategories() {
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = JigsawRepository.getInstance().observeCurrentPack()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Consumer<Optional<PackInfo>>) result -> onPackLoaded(result))
                .subscribe();
    }

    private void onPackLoaded(Optional<PackInfo> result) throws Exception {
        // This compares identity with the shared EMPTY instance, not contents.
        if (result != Optional.EMPTY) {
            List<PendingPiece> pieces = JigsawRepository.getInstance().drainPendingPieces();
            // The presenter starts only when there is at least one pending piece.
            if (!pieces.isEmpty()) {
                showPendingPieces(pieces);
            }
        }
    }

    private void showPendingPieces(List<PendingPiece> pieces) {
        ensureAdapter();
        // The presenter hands its follow-up action to setPendingRunnable, which tries to run it at
        // once.
        adapter.startLoad(pieces, this::setPendingRunnable);
    }

    private void setPendingRunnable(Runnable r) {
        pendingRunnable = r;
        runPendingTask();
    }

    /**
     * Runs the stored action only while the fragment is resumed and primary, then clears it so it
     * runs once. Otherwise it stays stored until onResume or onStateChanged(true) calls this again
     * with data present.
     */
    private void runPendingTask() {
        if (pendingRunnable == null) {
            return;
        }

        if (!isResumed()) {
            return;
        }

        if (!isPrimary) {
            return;
        }

        pendingRunnable.run();
        pendingRunnable = null;
    }


    /**
     * Creates the presenter once per view and keeps it for later loads. With no attached activity,
     * none is created.
     */
    private void ensureAdapter() {
        if (adapter != null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        adapter = new JigsawPopPresenter(activity, rootLayout, handler, () -> openJigsaw());
    }

    private void openJigsaw() {
        if (getContext() != null) {
            JigsawActivity.start(getContext());
        }
    }

    private void initBanner() {
        if (bannerInitialized) {
            return;
        }
        bannerInitialized = true;
        banner.setup(bannerData, new LibraryBannerGlideImageLoader(this), this::onBannerClick);
    }


    /**
     * position indexes bannerData's item list, the same data passed to banner.setup.
     */
    private void onBannerClick(com.youth.banner.loader.ViewHolder view, int position) {
        if (getActivity() == null) {
            return;
        }
        Activity context = getActivity();
        if (context == null) {
            return;
        }

        LibraryBannerBean b = bannerData.getItems().get(position);
        if (b != null) {
            openBanner(context, position, b, (BannerViewHolder) view);
        }
    }


    /**
     * Returns early when detached or without an activity. The retry view is inflated once and
     * added only when it is not already attached. Hiding it removes it from rootLayout.
     */
    private void showRetryView(boolean show) {
        Logger.debug("LibraryFragment", "showRetryView " + show);
        if (isDetached() || getActivity() == null) {
            return;
        }

        if (show) {
            if (retryView == null) {
                retryView = LayoutInflater.from(getContext()).inflate(R.layout.view_try_again, rootLayout, false);
            }
            if (retryView.getParent() == null) {
                CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;

                params.topMargin = 0;
                rootLayout.addView(retryView, params);
                applyTypeface((TextView) retryView.findViewById(R.id.tv_retry_tips));

                retryView.findViewById(R.id.btn_try_again).setOnClickListener(this::onRetryClicked);
            }
            appBar.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            retryView.setVisibility(View.VISIBLE);
        } else {
            if (retryView != null && retryView.getParent() != null) {
                rootLayout.removeView(retryView);
            }
            appBar.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    private void onRetryClicked(View v) {
        performRetry();
    }

    /**
     * Pending loads are disposed before the new load, so an older result cannot arrive after the
     * retry.
     */
    private void performRetry() {
        Logger.debug("LibraryFragment", "performRetry");
        showRetryView(false);
        setLoadingVisible(true);
        CategoryManager.getInstance().disposeLoads();
        CategoryManager.getInstance().load(3);
    }

    /**
     * The pager and app bar are GONE while loading and VISIBLE afterwards; the progress bar does
     * the opposite.
     */
    private void setLoadingVisible(boolean show) {
        if (show) {
            viewPager.setVisibility(View.GONE);
            appBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            appBar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * show Categories
     */
    private void showCategories(List<CategoryEntity> cates) {
        setLoadingVisible(false);

        // Null or empty data leaves hasData false and shows the retry view, so a later callback
        // can still fill the tabs.
        if (cates == null || cates.isEmpty()) {
            hasData = false;
            setLoadingVisible(false);
            showRetryView(true);
            return;
        }

        hasData = true;
        setLoadingVisible(false);
        showRetryView(false);
        pagerItems.clear();
        tabTags.clear();
        int index = 0;
        // Daily categories get no page, and index counts only added pages. Example: [A, daily, B]
        // gives A index 0 and B index 1. After the bonus insert the pages are [A, bonus, B], so
        // B's bundle index (1) differs from its page position (2).
        for (CategoryEntity category : cates) {
            if (category.isDaily()) {
                category.getId();
                continue;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", category);
            bundle.putInt("index", index);
            pagerItems.add(com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.of(category.getName(), LibraryGalleryFragment.class, bundle));
            tabTags.add(category.getEffectiveKey());
            index++;
        }


        // With at least one category tab, a bonus tab is inserted at position 1 and its "bonus" tag
        // at the same position, keeping tabTags aligned. Example: one category gives pages
        // [category, bonus].
        if (pagerItems.size() >= 1) {
            String tabName = getResources().getString(R.string.pbn_title_cate_bonus);
            pagerItems.add(1, com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.of(tabName, LibraryBonusFragment.class));
            tabTags.add(1, "bonus");
        }

        tabPagerAdapter.notifyDataSetChanged();
        // The tab strip is rebound after the adapter changes, so its titles match the new pages.
        tabLayout.setViewPager(viewPager);
        if (pagerItems.size() > 0) {
            scheduleBonusTab();
        }

    }

    @Override
    protected String getCateName(String cateName) {
        return null;
    }

    /**
     * Repeated calls with the same argument do nothing: a listener is added only when none is held
     * and removed only when one is.
     */
    private void registerDailyListener(boolean register) {
        if (register) {
            if (dailyListener == null) {
                dailyListener = claimed -> onDailyChanged(claimed);
                dailyManager.addListener(dailyListener);
            }
        } else {
            if (dailyListener != null) {
                dailyManager.removeListener(dailyListener);
                dailyListener = null;
            }
        }
    }

    /**
     * Redraws the gift banner entry on every daily change.
     */
    private void onDailyChanged(boolean claimed) {
        if (bannerData != null) {
            banner.update(bannerData.findByType(LibraryBannerBean.BannerType.GIFT));
        }
    }

    private void scheduleBonusTab() {
        // The bonus page is selected only when DeeplinkManager returns data for "bonus". The
        // switch is posted, so it happens after this call returns.
        if (DeeplinkManager.getInstance().getDataIfMatches("bonus") != null) {
            handler.post(() -> selectBonusTab());
        }
    }

    private void selectBonusTab() {
        selectTab(1);
    }

    @Override
    protected int getItemSize() {
        return SizeBucket.bucketSize(500);
    }

    @Override
    protected void setupViews() {
        tabPagerAdapter = null;
    }

    @Override
    public void onSuccess(List<CategoryEntity> data, Throwable throwable) {
        // Only non-empty data is shown here; an empty success leaves the progress bar in place.
        // Results from other threads are posted to the main thread.
        if (hasData) {
            return;
        }

        if (data != null && !data.isEmpty()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showCategories(data);
            } else {
                handler.post(() -> showCategoriesOnMain(data));
            }
        }
    }

    private void showCategoriesOnMain(List data) {
        showCategories(data);
    }

    @Override
    public void onFailure(List<CategoryEntity> data, Throwable throwable) {
        if (hasData) {
            return;
        }

        if (isDetached()) {
            return;
        }
        if (throwable != null && throwable.toString().indexOf("java.net") == -1) {
            //不上报 网络失败相关的
            CrashReporter.reportError("load Remote Data Error: " + throwable.toString(), false);
        }

        // This runs even with null or empty data, in which case showCategories shows the retry
        // view.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showCategories(data);
        } else {
            handler.post(() -> showCategoriesOnMainAfterError(data));
        }
    }

    private void showCategoriesOnMainAfterError(List data) {
        showCategories(data);
    }

    //banner
    public void openBanner(Activity context, int position, LibraryBannerBean b, final BannerViewHolder holder) {
        if (context.isFinishing() || context.isDestroyed()) {
            return;
        }

        //统计
        Analytics.LibraryScreenEvents.logBannerClick(position + 1);
        if ("gp".equals("cn") && b.type == LibraryBannerBean.BannerType.TIKTOK) {
            App.getInstance().getStartupTask().isAvailable(getActivity(), 0);
        }
        // With no network, a toast is shown and every banner type stops here, before any type
        // check.
        if (!NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
            ToastUtil.show(R.string.pbn_err_msg_network);
            return;
        }
        if (b.isFacebook()) {
            FacebookShare.syncFacebookState(context);
            return;
        }
        if (b.isGift()) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity == null) {
                return;
            }
            // Gift banners switch the host to its tab 1; this cast requires the host to be
            // MainActivity.
            activity.gotoTab(1);
            return;
        }
        //内部跳转
        if (TextUtils.isEmpty(b.group)) {
            return;
        }
        //直接开始涂色
        String groupName = b.group;
        ImgEntity pendingId = b.image;
        // A banner with a group but no image starts coloring that group directly; one with an
        // image opens the image screen from the holder's view.
        if (pendingId == null) {
            ColorDrawActivity.startForResultA(context, groupName, 1, "banner", 13, false);
        } else {
            //显示图片的界面
            openImage(position, pendingId, holder.image, holder.getTag(), "banner");
        }
    }


    @Override
    protected void openImage(int position, ImgEntity pendingId, ImageView imageView, Object transitionName, String srcName) {
        long currentTime = System.currentTimeMillis();
        // Clicks less than 1500 ms after the last accepted one are dropped. Example: clicks at 0,
        // 1000 and 1600 ms open at 0 and 1600. Dropped clicks do not reset the timer.
        if (currentTime - lastClickTime < 1500) {
            return;
        }
        lastClickTime = currentTime;
        super.openImage(position, pendingId, imageView, transitionName, srcName);
    }

    private void refreshBannerTag(String id) {
        if (bannerData != null) {
            List<LibraryBannerBean> tags = bannerData.filterByGroup(id);
            if (tags != null) {
                for (LibraryBannerBean tag : tags) {
                    banner.update(tag);
                }
            }
        }
    }
}
