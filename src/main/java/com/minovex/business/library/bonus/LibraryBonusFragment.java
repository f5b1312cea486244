/*
 * Shows the bonus tab of a library screen as a two-column grid whose first row and loading footer
 * span both columns. Pages of 20 items load lazily, once the view exists and the tab is primary.
 * BonusLoader hands pages to onLoaded, which rebuilds or extends the adapter list with a new
 * LibraryItem at index 0 and then checks for a pending "bonus" deep link. A deep link opens
 * BonusClaimDialog and checks on an io thread whether the image exists; if not, it asks the
 * loader, and onSuccess and onFailure update the dialog. Broadcasts registered in onViewCreated
 * edit rows in place or set needsRefresh, which onResume acts on by reloading from page 0.
 */
package com.minovex.business.library.bonus;

import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.coloringgame.artdesgin.R;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.debug.log.Logger;
import com.minovex.analytics.AnalysisTimeTracker;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.ShowAnalytics;
import com.minovex.business.library.bonus.loader.BonusLoader;
import com.minovex.business.library.gallery.ImgEntityFilter;
import com.minovex.business.main.BaseTabFragment;
import com.minovex.business.setting.SettingsNotifier;
import com.minovex.business.setting.SettingsPrefs;
import com.minovex.cloud.user.UserChangeReceiver;
import com.minovex.common.base.StateListener;
import com.minovex.common.util.FacebookShare;
import com.minovex.common.widget.LoadingViewFactory;
import com.minovex.data.receiver.ImgChangeReceiver;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.TimerEntity;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.restful.bean.PreviewPaintListResp;
import com.minovex.ui.dialog.BonusClaimDialog;

import java.util.Iterator;
import java.util.List;

public class LibraryBonusFragment extends BaseTabFragment implements BonusLoader.BonusListCallback, BonusLoader.BonusLoadCallback, StateListener {

    private static final String TAG = "LibraryBonusFragment";

    private LibraryBonusAdapter bonusAdapter;
    private HeaderAndFooterRecyclerViewAdapter headerFooterAdapter;
    private GridLayoutManager layoutManager;
    private FrameLayout rootLayout;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * True while footerView is attached to headerFooterAdapter; the span lookup reads it to give
     * the last position full width.
     */
    private boolean footerShown;
    private View footerView;
    private BonusLoader presenter;
    /**
     * Highest position seen through scrolling or accepted clicks. It only grows through
     * updateLastVisible and starts at -1, so nextPageIndex returns 0 until something has been
     * seen.
     */
    private int lastVisiblePosition = -1;
    private BonusClaimDialog claimDialog;
    /**
     * Id the current claimDialog was built for; showClaimDialog compares against it to decide
     * whether to rebuild the dialog.
     */
    private String claimDialogId;
    /**
     * Time in ms of the last accepted openImage call, used for its one-second debounce.
     */
    private long lastClickTime;
    private boolean viewCreated;
    private View getNowView;
    private io.reactivex.disposables.Disposable disposable;
    /**
     * Set as soon as the first page is requested; onDestroyView clears it so a recreated view
     * loads again.
     */
    private boolean dataLoaded;
    private ImgChangeReceiver dataObserver;
    /**
     * Whether ImgEntityFilter is applied. It is re-read from SettingsPrefs on every clearing load
     * and changed by the "settings_hidden" listener.
     */
    private boolean showGallery;
    private SettingsNotifier.SettingChangeListener settingListener;
    private UserChangeReceiver networkObserver;
    /**
     * Set by sync, user and setting changes, and consumed in onResume.
     */
    private boolean needsRefresh;
    private View emptyFrame;
    /**
     * Last value passed to onStateChanged; onViewCreated uses it when the view arrives after the
     * tab already became primary.
     */
    private boolean isPrimary;


    private String title = "Bonus";

    /**
     * Loads lazily: the first time the tab is primary with a view, it requests page 0; later calls
     * only redraw existing rows. Calls while detached, hidden or removing are ignored, but
     * isPrimary is still recorded first.
     */
    @Override
    public void onStateChanged(boolean primary) {
        Logger.log(TAG, "onSetPrimary " + primary);
        isPrimary = primary;
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }
        if (viewCreated && primary) {
            if (!dataLoaded) {
                loadFirstPage();
            } else {
                bonusAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * dataLoaded is set before the request, so a second primary call or onViewCreated does not
     * start a duplicate load. It shows the spinner, drops any footer and asks for page 0 with
     * clearing.
     */
    private void loadFirstPage() {
        dataLoaded = true;
        setLoadingVisible(true);
        setFooterVisible(false);
        loadPage(0, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader gets the fragment's handler and this fragment as both callbacks before any
        // load can start.
        presenter = new BonusLoader(handler);
        presenter.setListCallback(this);
        presenter.setLoadCallback(this);
        title = getResources().getString(R.string.pbn_title_cate_bonus);
        footerView = LoadingViewFactory.createLoadingView(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh only applies after a first load. Clearing and notifying before loadFirstPage
        // empties the grid, so stale rows are not shown while page 0 reloads.
        if (dataLoaded && needsRefresh) {
            needsRefresh = false;
            bonusAdapter.getData().clear();
            bonusAdapter.notifyDataSetChanged();
            loadFirstPage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_library_bonus, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        viewCreated = true;
        // Covers the case where the tab became primary before the view existed.
        if (!dataLoaded && isPrimary) {
            loadFirstPage();
        }
        // Reacts to per-image mode changes. With the gallery filter on, mode 2 removes the
        // matching row, and if only one row remains the list is cleared and the empty view shown.
        // Other modes, or any mode with the filter off, update the entity through
        // updateEntityStatus and redraw just that row.
        dataObserver = new ImgChangeReceiver(getActivity()) {
            @Override
            protected void onImgModeChanged(String id, int mode) {
                // 更新图片对应的显示、复原、删除状态
                if (showGallery) {
                    int i = 0;
                    // An iterator is used so the row can be removed while walking, with i kept
                    // equal to the adapter position. Only view type 1 rows with a matching id are
                    // touched, and the walk stops at the first match.
                    for (Iterator<LibraryItem> iterator = bonusAdapter.getData().iterator(); iterator.hasNext(); i++) {
                        LibraryItem item = iterator.next();
                        if (item.getViewType() == 1 && item.entity.getId().equals(id)) {
                            if (mode == 2) {
                                iterator.remove();
                                bonusAdapter.notifyItemRemoved(i);
                                // Example: the index-0 item plus one image; the image is removed,
                                // the count drops to 1, so the index-0 item is cleared too.
                                if (bonusAdapter.getItemCount() == 1) {
                                    bonusAdapter.getData().clear();
                                    bonusAdapter.notifyDataSetChanged();
                                    setEmptyVisible(true);
                                }
                                return;
                            }
                            updateEntityStatus(item.entity, mode);
                            bonusAdapter.notifyItemChanged(i);
                            return;
                        }
                    }
                } else {
                    List<LibraryItem> data = bonusAdapter.getData();
                    for (int i = 0; i < data.size(); i++) {
                        LibraryItem item = data.get(i);
                        if (item.getViewType() == 1 && item.entity.getId().equals(id)) {
                            updateEntityStatus(item.entity, mode);
                            bonusAdapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }
        };
        dataObserver.register();
        // The listener is kept in a field so onDestroyView removes the same instance.
        settingListener = (s, o) -> onSettingChanged(s, o);
        SettingsNotifier.getInstance().addListener("settings_hidden", settingListener);
        // Both sync completion and a user change only flag a refresh; the reload itself happens in
        // onResume.
        networkObserver = new UserChangeReceiver(getActivity()) {
            @Override
            protected void onSyncDone() {
                needsRefresh = true;
            }

            @Override
            protected void onUserChanged(String userId) {
                needsRefresh = true;
            }
        };
        networkObserver.register();
    }

    /**
     * value is cast to boolean, so a non-Boolean throws ClassCastException and null throws
     * NullPointerException. Only a real change flags a refresh: showGallery false and value true
     * sets both showGallery and needsRefresh to true.
     */
    private void onSettingChanged(String key, Object value) {
        if (key.equals("settings_hidden")) {
            boolean newHidden = (boolean) value;
            if (newHidden != showGallery) {
                showGallery = newHidden;
                needsRefresh = true;
            }
        }
    }


    /**
     * Mode 3 clears the raw URL pattern and sets count to 0; mode 2 sets count to 2; any other
     * mode leaves the entity unchanged.
     */
    private static void updateEntityStatus(ImgEntity entity, int mode) {
        if (mode == 3) {
            entity.setRawUrlPattern(null);
            entity.setCount(0);
        } else if (mode == 2) {
            entity.setCount(2);
        }
    }

    /**
     * Undoes everything registered in onViewCreated, cancels loader work and the deep-link check,
     * and drops the dialog. dataLoaded is reset so the next view reloads.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        dataLoaded = false;
        dataObserver.unregister();
        SettingsNotifier.getInstance().removeListener("settings_hidden", settingListener);
        networkObserver.unregister();
        if (presenter != null) {
            presenter.cancelAll();
        }
        if (disposable != null) {
            disposable.dispose();
        }
        if (claimDialog != null) {
            claimDialog.dismiss();
            claimDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cancelAll();
        }
        // Removing all handler messages also drops any load-more request posted by the scroll
        // listener.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Keeps the maximum: last 12 followed by 5 leaves 12.
     */
    private void updateLastVisible(int last) {
        if (last > lastVisiblePosition) {
            lastVisiblePosition = last;
        }
    }

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);

        recyclerView = view.findViewById(R.id.recyclerView);
        rootLayout = (FrameLayout) view.findViewById(R.id.rootLayout);

        // empty
        emptyFrame = view.findViewById(R.id.emptyFrame);

        // Clicks are routed through openImage with the tab title as category name.
        bonusAdapter = new LibraryBonusAdapter(getContext()) {
            @Override
            protected void onItemClick(int pos, LibraryItem item, ImageView view, Object extra) {
                super.onItemClick(pos, item, view, extra);
                openImage(pos, item.entity, view, extra, title);
            }
        };

        headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(bonusAdapter);
        layoutManager = new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return super.canScrollVertically();
            }
        };
        // Position 0 (the LibraryItem added at index 0) and, while footerShown, the last adapter
        // position take both columns; all others take one. Example: index-0 item, 5 images and a
        // footer give 7 positions, and positions 0 and 6 span 2.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (footerShown && position + 1 == headerFooterAdapter.getItemCount()) {
                    return 2;
                }
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LibraryBounsDecoration());
        recyclerView.setAdapter(headerFooterAdapter);
        // On every scroll it records the last fully visible position. When that position reaches
        // the final item and both loader flags allow it, it posts onLoadMore to the handler, which
        // puts the adapter change after the scroll callback.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastV = layoutManager.findLastCompletelyVisibleItemPosition();
                Logger.log(TAG, "mLastVisible " + lastV);
                updateLastVisible(lastV);
                if (presenter.isLocalLoading()) {
                    return;
                }
                if (presenter.hasMore()) {
                    return;
                }
                // Example: 22 items in the layout and last fully visible 21 gives 22 >= 22, so a
                // load is posted.
                if (lastV + 1 >= layoutManager.getItemCount()) {

                    handler.post(this::requestLoadMore);
                }
            }

            private void requestLoadMore() {
                onLoadMore();
            }
        });
    }


    /**
     * Example: lastVisiblePosition 7 gives 8; before a view exists or anything is seen it gives 0.
     */
    private int nextPageIndex() {
        if (viewCreated && lastVisiblePosition >= 0) {
            return lastVisiblePosition + 1;
        }
        return 0;
    }

    @Override
    protected int getItemSize() {
        return bonusAdapter != null ? bonusAdapter.thumbSize : 0;
    }

    @Override
    protected void onItemRemoved(int pos) {
        bonusAdapter.notifyItemChanged(pos);
    }

    /**
     * Records the tap: it stops the timer keyed by nextPageIndex and starts a show event from the
     * "bonus" library source at that index. It then saves a type-1 TimerEntity whose duration
     * field holds the current time, subscribing without a result handler.
     */
    @Override
    protected void clearPendingAction(ImgEntity entity) {
        int index = nextPageIndex();
        AnalysisTimeTracker.stopTimer(index);
        ShowAnalytics.start(entity.getId(), ShowAnalytics.ShowSource.fromLibrary("bonus"), index);
        TimerEntity timerEntity = new TimerEntity();
        timerEntity.setType(1);
        timerEntity.setDuration(System.currentTimeMillis());
        timerEntity.setImgId(entity.getId());
        ColorImageRepository.getInstance().saveClassifyAsync(timerEntity).subscribe();
    }

    @Override
    protected String getCateName(String categoryName) {
        return title;
    }

    /**
     * Ignores taps within 1000 ms of the last accepted one: taps at 5000 and 5600 ms, and the
     * second returns. Accepted taps raise lastVisiblePosition to pos. A null entity syncs Facebook
     * state and logs a bonus click instead of opening anything.
     */
    @Override
    protected void openImage(int pos, ImgEntity entity, ImageView view, Object extra, String categoryName) {
        long current = System.currentTimeMillis();
        if (current - lastClickTime < 1000) {
            return;
        }
        updateLastVisible(pos);
        lastClickTime = current;
        if (entity == null) {
            FacebookShare.syncFacebookState(getContext());
            Analytics.BonusScreenEvents.logClick(true);
            return;
        }
        super.openImage(pos, entity, view, extra, categoryName);
    }

    @Override
    protected void openByMode(int pos, ImgEntity entity, ImageView view, Object extra, int mode, String categoryName) {
        super.openByMode(pos, entity, view, extra, mode, categoryName);
    }

    /**
     * The loader checks are repeated because the posted call may run after state changed. It shows
     * the footer, then asks for the page after the loader's current one without clearing.
     */
    private void onLoadMore() {
        if (!presenter.hasMore() && !presenter.isLocalLoading()) {
            setFooterVisible(true);
            loadPage(presenter.getCurrentPage() + 1, false);
        }
    }


    /**
     * The getActivity guard skips view work when not attached, and the early return on equal state
     * keeps add and remove balanced. footerShown is updated even when footerView already has a
     * parent. On show, it scrolls to the last position so the loading footer is visible.
     */
    private void setFooterVisible(boolean visible) {
        if (getActivity() == null) {
            return;
        }
        if (visible == footerShown) {
            return;
        }
        footerShown = visible;
        if (visible) {
            if (footerView.getParent() != null) {
                return;
            }
            headerFooterAdapter.addFooterView(footerView);
            recyclerView.scrollToPosition(headerFooterAdapter.getItemCount() - 1);
        } else {
            headerFooterAdapter.removeFooterView(footerView);
        }
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Clearing loads re-read the hidden setting, where 1 enables the filter, and reset the loader.
     * Pages are 20 items; ImgEntityFilter.INSTANCE is passed only when showGallery is true,
     * otherwise null.
     */
    private void loadPage(int currentPage, boolean clear) {
        if (clear) {
            // 重新检测是否启用图库，如果没有启用，则只显示bonus图片
            showGallery = (SettingsPrefs.getHidden() == 1);
            presenter.reset();
        }
        if (showGallery) {
            presenter.loadLocal(currentPage, 20, clear, ImgEntityFilter.INSTANCE);
        } else {
            presenter.loadLocal(currentPage, 20, clear, null);
        }
    }

    /**
     * The get-now button is looked up and wired only the first time the empty view is shown.
     */
    private void setEmptyVisible(boolean show) {
        emptyFrame.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show && getNowView == null) {
            getNowView = emptyFrame.findViewById(R.id.tv_get_now);
            getNowView.setOnClickListener(view -> onGetNowClicked(view));
        }
    }

    private void onGetNowClicked(View view) {
        Analytics.BonusScreenEvents.logClick(false);
        FacebookShare.syncFacebookState(getActivity());
    }

    /**
     * The bonus id from the deep link opens the dialog at once. Existence is checked on an io
     * thread, and the answer reaches claimBonus on the main thread. Each call replaces disposable,
     * so onDestroyView disposes only the latest check.
     */
    private void checkDeeplink() {
        DeeplinkManager mgr = DeeplinkManager.getInstance();
        DeeplinkData dlData = mgr.consumeData("bonus");
        if (dlData == null) {
            return;
        }
        showClaimDialog(true, dlData.getBonus());
        disposable = ColorImageRepository.getInstance().checkBonusImgAsync(dlData.getBonus())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((b) -> onDeeplinkLoaded(dlData, b));
    }

    private void onDeeplinkLoaded(DeeplinkData deeplinkData, Boolean b) throws Exception {
        claimBonus(deeplinkData.getBonus(), b);
    }

    /**
     * When detached, it just dismisses the dialog. An existing image marks the dialog CLAIMED.
     * Otherwise it shows LOADING and asks the loader for the id with the same filter choice as
     * loadPage.
     */
    private void claimBonus(String id, boolean exist) {
        if (isDetached()) {
            showClaimDialog(false, "");
            return;
        }
        updateClaimStatus(exist ? BonusClaimDialog.BonusStatus.CLAIMED : BonusClaimDialog.BonusStatus.LOADING);
        if (!exist) {
            presenter.loadCache(id, showGallery ? ImgEntityFilter.INSTANCE : null);
        }
    }

    /**
     * With clear, the list is rebuilt: null or empty data shows the empty view; otherwise a new
     * LibraryItem goes at index 0 and data follows from index 1, so 3 items give 4 rows. Without
     * clear, data is appended, with the index-0 item added first if the list was empty. The
     * inserted range then runs from the old size to the new size. Every call that passes the
     * detach check ends by checking for a deep link.
     */
    @Override
    public void onLoaded(List<LibraryItem> data, boolean clear) {
        if (isDetached()) {
            return;
        }
        setLoadingVisible(false);
        if (clear) {
            bonusAdapter.getData().clear();
            if (data == null || data.size() == 0) {
                // empty
                Analytics.BonusScreenEvents.logShow(false);
                bonusAdapter.notifyDataSetChanged();
                setEmptyVisible(true);
            } else {
                Analytics.BonusScreenEvents.logShow(true);
                bonusAdapter.getData().add(0, new LibraryItem());
                bonusAdapter.getData().addAll(1, data);
                bonusAdapter.notifyDataSetChanged();
                setEmptyVisible(false);
            }
        } else {
            setFooterVisible(false);
            int start = bonusAdapter.getData().size();
            int count = data.size();
            if (start == 0) {
                Analytics.BonusScreenEvents.logShow(true);
                bonusAdapter.getData().add(0, new LibraryItem());
                bonusAdapter.getData().addAll(1, data);
            } else {
                bonusAdapter.getData().addAll(data);
            }
            bonusAdapter.notifyItemRangeInserted(start, bonusAdapter.getData().size() - start);
            if (start == 0) {
                setEmptyVisible(false);
            }
        }

        checkDeeplink();
    }

    /**
     * Fetched images go in at index 1, right after the index-0 item, which is added first if the
     * list was empty. The grid then scrolls to the top and the dialog gets the preview image and
     * image count, so 4 images give setBonus(preview, 4).
     */
    @Override
    public void onSuccess(PreviewPaintListResp resp) {
        if (isDetached()) {
            showClaimDialog(false, "");
            return;
        }
        setEmptyVisible(false);
        PreviewPaintListResp.PreviewPaintListData data = resp.getData();
        List<ImgEntity> entityList = data.getPaintList();
        if (bonusAdapter.getData().size() == 0) {
            bonusAdapter.getData().add(0, new LibraryItem());
            bonusAdapter.notifyItemInserted(0);
        }
        bonusAdapter.getData().addAll(1, LibraryItem.fromEntities(entityList));
        bonusAdapter.notifyItemRangeInserted(1, entityList.size());
        recyclerView.smoothScrollToPosition(0);
        updateClaimProgress(data.getPreviewImg(), entityList.size());
    }

    /**
     * A load failure switches a showing dialog to NET_ERROR.
     */
    @Override
    public void onFailure() {
        if (isDetached()) {
            showClaimDialog(false, "");
            return;
        }
        updateClaimStatus(BonusClaimDialog.BonusStatus.NET_ERROR);
    }

    /**
     * Passing false only dismisses an existing dialog and keeps the reference.
     */
    private void showClaimDialog(boolean show, String id) {
        if (!show) {
            if (claimDialog == null) {
                return;
            }
            claimDialog.dismiss();
            return;
        }
        // The dialog is rebuilt when a different id arrives, so it always holds the latest id.
        if (claimDialog != null && !TextUtils.equals(claimDialogId, id)) {
            claimDialog.dismiss();
            claimDialog = null;
        }
        if (claimDialog == null) {
            // The confirm callback re-enters claimBonus with exist false, so the loader is asked
            // for that id.
            claimDialog = new BonusClaimDialog(getActivity(), id, (x) -> onClaimConfirmed(x));
            claimDialogId = id;
        }
        if (claimDialog.isShowing()) {
            return;
        }
        claimDialog.show();
    }

    private void onClaimConfirmed(String onlyPurpleId) {
        claimBonus(onlyPurpleId, false);
    }

    /**
     * Status updates are dropped unless the dialog exists and is showing; updateClaimProgress
     * follows the same rule.
     */
    private void updateClaimStatus(BonusClaimDialog.BonusStatus status) {
        if (claimDialog != null && claimDialog.isShowing()) {
            claimDialog.setStatus(status);
        }
    }

    private void updateClaimProgress(String imgId, int progress) {
        if (claimDialog != null && claimDialog.isShowing()) {
            claimDialog.setBonus(imgId, progress);
        }
    }

    /**
     * Releases view holders around the visible range: first and last visible are widened by 4,
     * clamped to 0 and the adapter count, and each holder found is recycled as a
     * LibraryBonusHolder. Then the data is cleared and the adapter dropped. Exceptions, including
     * a failed holder cast, are swallowed. Example: visible 2 to 9 with 30 items covers holders 0
     * to 13.
     */
    @Override
    protected void setupViews() {
        if (bonusAdapter == null) {
            return;
        }
        if (layoutManager == null) {
            return;
        }
        try {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            if (firstVisible == -1 || lastVisible == -1) {
                return;
            }
            if (lastVisible > bonusAdapter.getItemCount()) {
                return;
            }
            firstVisible = Math.max(0, firstVisible - 4);
            int count = bonusAdapter.getItemCount();
            lastVisible = Math.min(count, lastVisible + 4);
            for (int i = firstVisible; i <= lastVisible; i++) {
                LibraryBonusHolder holder = (LibraryBonusHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.recycle();
                }
            }
            bonusAdapter.getData().clear();
            bonusAdapter = null;
        } catch (Exception e) {

        }
    }

}
