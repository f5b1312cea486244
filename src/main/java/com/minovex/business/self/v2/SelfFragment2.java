/*
 * Shows the user's saved works in a two-column grid below a full-width title header, and keeps the
 * grid in step with account and image changes. onViewCreated builds the grid, adapter and
 * decoration, registers a UserChangeReceiver and an ImgChangeReceiver, binds the header, starts a
 * MyWorkLoader and attaches the scroll listener. The loader's result fills the adapter through
 * onDataLoaded. Receiver callbacks either patch one item in the adapter or fall back to
 * reloadImages, which clears the list and starts loading again. Scrolling past the header reveals
 * a compact title bar whose height follows the scroll, and tapping a work builds an ImgEntity for
 * the base class's openImage.
 */
package com.minovex.business.self.v2;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.ShowAnalytics;
import com.minovex.business.splash2.SplashAnimations;
import com.minovex.business.main.BaseTabFragment;
import com.minovex.business.rateus.RateUsHelper;
import com.minovex.cloud.user.UserChangeReceiver;
import com.minovex.cloud.user.UserManager;
import com.minovex.common.base.StateListener;
import com.minovex.common.util.DensityUtils;
import com.minovex.common.util.DeviceUtils;
import com.minovex.data.receiver.ImgChangeReceiver;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.library.base.ScreenUtils;

/**
 * My works fragment
 */
public class SelfFragment2 extends BaseTabFragment implements StateListener {

    /**
     * Highest list position seen fully on screen by the scroll listener or tapped;
     * updateMaxPosition only ever raises it, starting from -1.
     */
    private int maxVisiblePos = -1;
    private UserChangeReceiver accountListener;
    private ImgChangeReceiver dataObserver;
    private boolean isPrimary;
    private boolean viewCreated;
    /**
     * Time in milliseconds of the last accepted tap, used to drop taps that come within one second
     * of it.
     */
    private long lastClickTime;
    /**
     * True when UserManager has no user id; set by updateLoginState and read when the header is
     * built.
     */
    private boolean notLoggedIn;
    private GridLayoutManager layoutManager;
    private SelfAdapter2 adapter;
    private HeaderAndFooterRecyclerViewAdapter headerAdapter;
    /**
     * The loader currently running, kept so a reload or onDestroy can cancel it.
     */
    private MyWorkLoader fetchTask;
    private boolean loading;


    public SelfFragment2() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_self2, container, false);
    }

    @Override
    protected void setupViews() {
    }

    /**
     * Called when the tab becomes or stops being the primary page; the flag gates the highlight
     * animation in the image receiver, and each gain of primary state logs a show event.
     */
    @Override
    public void onStateChanged(boolean primary) {
        Logger.info("SelfFragment2", "onSetPrimary " + primary);
        this.isPrimary = primary;
        if (primary) {
            Analytics.MyWorkScreenEvents.logShow();
        }
    }


    private void updateMaxPosition(int pos) {
        if (pos > maxVisiblePos) {
            maxVisiblePos = pos;
        }
    }

    /**
     * Views of the inflated layout; null until onViewCreated, so every method that reads it must
     * run after that.
     */
    TitleBarViews views;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        views = new TitleBarViews(view);
        viewCreated = true;

        // Two spans per row; image cells use one span each, so two works sit side by side.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // Adapter taps are routed to handleImgItemClick, which debounces them and opens the image.
        adapter = new SelfAdapter2(this) {
            @Override
            protected void onItemClicked(int pos, MyWorkItem item, ImageView imgView, Object imgObj) {
                handleImgItemClick(pos, item, imgView, imgObj);
            }
        };
        // The RecyclerView is given the header wrapper, while span lookup and item lookups go to
        // the inner adapter.
        headerAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);

        views.myWorkList.setVisibility(View.VISIBLE);
        views.myWorkList.setLayoutManager(layoutManager);
        views.myWorkList.setAdapter(headerAdapter);
        views.myWorkList.addItemDecoration(new SimplePaddingDecoration(getContext()));
        // Example: an item whose inner view type is 2 takes 1 of the 2 spans, half the width; the
        // title and any other type take both spans, a full row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 2 ? 1 : 2;
            }
        });

        // Account changes re-read the login state and rebind the header; a finished sync also
        // reloads the works, and an upload only rebinds the header without re-reading the login
        // state.
        accountListener = new UserChangeReceiver(getActivity()) {
            @Override
            public void onUserChanged(String newUserId) {
                updateLoginState();
                refreshTitle();
            }

            @Override
            public void onSyncDone() {
                updateLoginState();
                refreshTitle();
                reloadImages();
            }

            @Override
            protected void onDataUploaded() {
                bindTitleHeader();
            }
        };
        // Both receivers are registered with the view and unregistered in onDestroyView.
        accountListener.registerReceiver(true);


        // Per-image updates: the adapter first tries to apply the change to the single matching
        // item; when it returns false the whole list is reloaded, otherwise only the empty view is
        // updated.
        dataObserver = new ImgChangeReceiver(getActivity()) {
            @Override
            protected void onImgModeChanged(String id, int newMode) {
                if (newMode == 3) {
                    if (adapter != null) {
                        if (!adapter.handleTargetImgItemDelete(id)) {
                            reloadImages();
                        } else {
                            updateEmptyState();
                        }
                    }
                } else if (newMode == 2) {
                    // For mode 2 the animation runs only if this page is primary and the value
                    // returned by SplashAnimations matches the changed id; if the fragment is not
                    // resumed, the animation is stored in pendingAction instead of played now.
                    String finishedVal = SplashAnimations.getInstance().consumePendingValue(false);
                    if (isPrimary && finishedVal != null && finishedVal.equals(id)) {
                        if (isResumed()) {
                            SelfFragment2.this.onFailure();
                            pendingAction = null;
                        } else {
                            pendingAction = () -> highlightTarget();
                        }

                    }
                }
            }

            private void highlightTarget() {
                SelfFragment2.this.onFailure();
            }


            @Override
            protected void onImgDataChanged(String id, @Nullable MyWorkEntity entity) {
                if (adapter != null) {
                    if (!adapter.handleTargetImgItemChange(id, entity)) {
                        reloadImages();
                    } else {
                        updateEmptyState();
                    }
                }
            }
        };
        dataObserver.register();

        initHeader();

        updateLoginState();
        refreshTitle();

        reloadImages();

        initScrollListener();
    }


    /**
     * Plays the transition animation on the grid cell of the image named by SplashAnimations'
     * pending value. It returns quietly when the fragment is detached, hidden or being removed,
     * when no items are laid out, when the value is empty, when the adapter cannot find the image,
     * or when that position has no bound view holder, so the animation only runs for a cell
     * currently on screen.
     */
    private void onFailure() {
        if (isDetached() || isHidden() || isRemoving() || layoutManager == null || adapter == null) {
            return;
        }
        int firstVisItemPos = layoutManager.findFirstVisibleItemPosition();
        int lastVisItemPos = layoutManager.findLastVisibleItemPosition();
        if (firstVisItemPos == RecyclerView.NO_POSITION ||
                lastVisItemPos == RecyclerView.NO_POSITION) {
            return;
        }
        // Guards against a last visible position larger than the inner adapter's item count.
        if (lastVisItemPos > adapter.getItemCount()) {
            return;
        }
        String value = SplashAnimations.getInstance().consumePendingValue(false);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        int pos = adapter.findTargetImgPos(value);
        if (pos == -1) {
            return;
        }
        // Returns null when the cell is off screen or not yet laid out, in which case nothing is
        // played.
        SelfImgHolder2 holder = (SelfImgHolder2) views.myWorkList.findViewHolderForAdapterPosition(pos);
        if (holder == null) {
            return;
        }
        playTransitionAnimation(holder.ivImg, holder.cardView);
    }

    /**
     * Turns a tapped work into an ImgEntity carrying its id, thumbnail path, max progress, type
     * and size type, and hands it to openImage.
     */
    private void handleImgItemClick(int pos, MyWorkItem itemData, ImageView imgView, Object imgObj) {

        Logger.info("SelfFragment2", "handleImgItemClick id=" + itemData.workKey);
        long curT = System.currentTimeMillis();
        long diff = curT - lastClickTime;
        // Taps under 1000 ms after the last accepted one are ignored: taps at t=5000 and t=5600
        // give a diff of 600, so the second is dropped, while one at t=6100 gives 1100 and passes.
        // A zero or negative diff, as when the clock moves back, does not block the tap.
        if (diff < 1000 && diff > 0) {
            return;
        }
        lastClickTime = curT;

        if (isDetached() || getActivity() == null) {
            return;
        }

        Analytics.MyWorkScreenEvents.logPicClick(itemData.workKey);

        updateMaxPosition(pos);
        ImgEntity img = new ImgEntity();
        img.setId(itemData.workKey);
        img.setRawUrlPattern(itemData.getWork().getThumbPath());
        img.setCount(itemData.getWork().getMaxProgress());

        int progress = itemData.getWork().getProgress();
        // Progress 2 maps to type "colored"; every other value, including 1, maps to "normal".
        if (progress == 2) { // colored
            img.setType("colored");
        } else if (progress == 1) {
            img.setType("normal");
        } else {
            img.setType("normal");
        }

        // Status 1 maps to size type "normal" and 2 to "wallpaper"; any other status throws, so
        // every stored work must carry one of these two values. SelfImgHolder2 applies the same
        // rule when choosing a scale type.
        int status = itemData.getWork().getStatus();
        if (status == 1) { // color size
            img.setSizeType("normal");
        } else if (status == 2) { // wallpaper size
            img.setSizeType("wallpaper");
        } else {
            throw new RuntimeException("unknown size type");
        }

        super.openImage(pos, img, imgView, imgObj, null);
    }

    /**
     * After the base class clears its pending action, starts show analytics for the image with the
     * my-work source.
     */
    @Override
    protected void clearPendingAction(ImgEntity img) {
        super.clearPendingAction(img);
        ShowAnalytics.start(img.getId(), ShowAnalytics.ShowSource.MY_WORK, null);
    }


    /**
     * Gives the adapter the compact title view and starts with the compact bar hidden; the -1
     * offset leaves its height unchanged.
     */
    private void initHeader() {
        adapter.setSmallTitle(views.smallTitle);
        views.titleBar.setOnClickListener(v -> onHeaderClick(v));
        setHeaderVisible(false, -1);
    }

    TitleScrollListener scrollListener;

    private void initScrollListener() {
        scrollListener = new TitleScrollListener();
        scrollListener.initDimens();
        views.myWorkList.addOnScrollListener(scrollListener);
    }

    private static void onHeaderClick(View v) {
    }


    /**
     * Keeps the compact title bar in step with scrolling and records the furthest fully visible
     * position. It reads the fragment's layoutManager and adapter, so it is attached only after
     * onViewCreated has set them, and initDimens must run first or maxOffset stays 0.
     */
    class TitleScrollListener extends RecyclerView.OnScrollListener {
        int titleBottom;
        int maxOffset = 0;
        int scrollThreshold = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastIdx = layoutManager.findLastCompletelyVisibleItemPosition();
            updateMaxPosition(lastIdx);
            updateTitleOffset();
        }

        private void updateTitleOffset() {
            SelfTitleHolder2 titleHolder = adapter.getTitleHolder();
            if (titleHolder == null) {
                return;
            }


            int oldTitleBottom = titleBottom;
            titleBottom = titleHolder.getContainerView().getBottom();

            boolean showSmall = false;
            int firstVisItemPos = layoutManager.findFirstVisibleItemPosition();
            int offset = 0;

            // Position 0 is the full title; once it has scrolled off, the first visible position
            // is above 0 and the compact bar is shown.
            if (firstVisItemPos > 0) {
                showSmall = true;
            }

            // While the first row of works is at the top, the bar grows with how far that row has
            // moved up. Example: a child top of -20 px gives offset 20; with 6 attached children
            // 300 px high, 300 × 3 = 900 px is under a 1920 px screen, so the offset doubles to
            // 40.
            if (showSmall && firstVisItemPos == 1) {
                View v = layoutManager.getChildAt(0);
                if (v == null) {
                    return;
                }
                int diff = v.getTop();
                if (diff < 0) {
                    offset = -diff;
                    int lastVisisbleIdx = layoutManager.getChildCount();
                    if (lastVisisbleIdx < 9) {
                        int itemH = v.getHeight();
                        int scrollH = itemH * (lastVisisbleIdx / 2);
                        if (scrollH < scrollThreshold) {
                            offset *= 2;
                        }
                    }
                } else {
                    // A top of zero or more means the row has not moved up yet, so the compact bar
                    // stays hidden.
                    offset = 0;
                    showSmall = false;
                }
            }

            if (showSmall) {
                // An offset of 0 or one above maxOffset becomes maxOffset: with maxOffset 56 px an
                // offset of 80 becomes 56, and when the first visible position is 2 or more the
                // offset stays 0, so the bar takes its full height.
                if (offset == 0 || offset > maxOffset) {
                    offset = maxOffset;
                }
                setHeaderVisible(true, offset);
            } else {
                setHeaderVisible(false, -1);
            }
        }


        /**
         * maxOffset is the compact bar's full height, 84 dp on tablets and otherwise the s56
         * dimension; scrollThreshold is the screen height in pixels.
         */
        public void initDimens() {
            Context ctx = App.getInstance().getApplicationContext();
            if (DeviceUtils.isPad(ctx)) {
                maxOffset = DensityUtils.scaleDp(ctx, 84);
            } else {
                maxOffset = ctx.getResources().getDimensionPixelOffset(R.dimen.s56);
            }
            scrollThreshold = ScreenUtils.getScreenHeight(ctx);
        }
    }

    /**
     * Spaces the grid cells so the outer edges and the gap between columns match. With the title
     * at position 0 and two columns after it, odd positions sit on the left and get 18 dp left and
     * 9 dp right, even positions the reverse, so the middle gap is 9 + 9 = 18 dp, equal to each
     * outer edge. Every cell gets 9 dp above and below.
     */
    public static class SimplePaddingDecoration extends RecyclerView.ItemDecoration {
        int paddingA;
        int paddingB;

        SimplePaddingDecoration(Context ctx) {
            paddingA = DensityUtils.scaleDp(ctx, 18); // 18dp
            paddingB = DensityUtils.scaleDp(ctx, 9); // 9dp
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int pos = parent.getChildPosition(view);
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The title cell gets no offsets.
            if (pos == 0) {   // title
                return;
            }
            int left, right;
            int A = paddingA;
            int B = paddingB;
            if ((pos & 0x01) != 0) {
                left = A;
                right = B;
            } else {
                left = B;
                right = A;
            }
            outRect.left = left;
            outRect.right = right;
            outRect.top = paddingB;
            outRect.bottom = paddingB;
        }
    }


    /**
     * Refreshes the achievement count on each resume and, when this tab is the current page, lets
     * RateUsHelper decide whether to prompt.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshAchieveNumber();
        if (isCurrentPage()) {
            RateUsHelper.createIfNeeded("self_page", handler, this);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters both receivers and clears the fields so no callback reaches views that are
        // gone; onDestroy then finds them null and skips them.
        super.onDestroyView();
        viewCreated = false;
        if (accountListener != null) {
            accountListener.unregister();
            accountListener = null;
        }
        if (dataObserver != null) {
            dataObserver.unregister();
            dataObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any running loader, then unregisters any receiver still set, which is only the
        // case if onDestroyView did not clear it.
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }

        if (accountListener != null) {
            accountListener.unregister();
        }
        if (dataObserver != null) {
            dataObserver.unregister();
        }
    }


    /**
     * Shows the number of completed achievements in the header; skipped before the views exist or
     * when achievements are disabled.
     */
    private void refreshAchieveNumber() {
        if (views == null || adapter == null) {
            return;
        }
        if (!AchieveManager.isEnabled()) {
            return;
        }
        int n = AchieveManager.getInstance().countCompleted(AchieveEventData.AchieveEvent.NONE);
        adapter.setAchieveNumber(n);
    }

    private void updateLoginState() {
        if (!TextUtils.isEmpty(UserManager.getUserId())) {
            notLoggedIn = false;
        } else {
            notLoggedIn = true;
        }
    }

    private void refreshTitle() {
        bindTitleHeader();
    }

    /**
     * Builds the header info from UserManager; when the user is not logged in or has an empty
     * name, the name falls back to the login string resource. It needs an attached activity and
     * the adapter.
     */
    private void bindTitleHeader() {
        SelfAdapter2.UserHeadInfo headInfo = new SelfAdapter2.UserHeadInfo();
        headInfo.notLoggedIn = notLoggedIn;
        if (!notLoggedIn) {
            headInfo.avatarUrl = UserManager.getAvatarUrl();
            headInfo.name = UserManager.getUserName();
        }
        if (TextUtils.isEmpty(headInfo.name)) {
            headInfo.name = getActivity().getResources().getString(R.string.pbn_login);
        }
        adapter.updateTitleHeadInfo(SelfFragment2.this, headInfo);
    }

    /**
     * Empties the grid at once, hides the empty view and shows the progress view while a new
     * MyWorkLoader runs; any earlier loader is cancelled first, so fetchTask always holds the
     * newest one.
     */
    private void reloadImages() {
        loading = true;

        adapter.clearData();
        adapter.notifyDataSetChanged();
        setEmptyViewVisible(false);

        views.progressView.setVisibility(View.VISIBLE);

        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        fetchTask = new MyWorkLoader(result -> onDataLoaded(result));
        fetchTask.execute();
    }

    /**
     * The empty view is shown only when the adapter reports no data.
     */
    private void updateEmptyState() {
        setEmptyViewVisible(adapter.isDataEmpty());
    }

    private void setEmptyViewVisible(boolean visible) {
        views.emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies a finished load: hides the progress view, gives the adapter the sorted items with
     * their index, then updates the empty view and the achievement count.
     */
    private void onDataLoaded(MyWorkLoader.MyWorkResult result) {
        views.progressView.setVisibility(View.GONE);
        adapter.setSortedData(result.items, result.index);
        adapter.notifyDataSetChanged();
        updateEmptyState();
        refreshAchieveNumber();
    }

    /**
     * A positive offset also sets the bar's height in pixels; 0 or -1 only change visibility and
     * keep the last height.
     */
    private void setHeaderVisible(boolean visible, int offset) {
        views.titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (offset > 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) views.titleBar.getLayoutParams();
            lp.height = offset;
            views.titleBar.setLayoutParams(lp);
        }
    }
}
