/*
 * Base class for the grid puzzle screens. After the view is created, the subclass builds the piece
 * holders. A receiver is then registered, and initData copies the host activity's pack data into
 * one bind state per piece. setupState picks the mode: a completed pack gives preview, all pieces
 * done gives countdown, anything else gives play. It then loads the full picture in the
 * background. Receiver events rebind pieces or finish the puzzle. Finishing marks the pack as
 * completed and runs the subclass intro. The intro ends in preview mode with a light sweep that
 * repeats.
 */
package com.minovex.business.packs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.coloringgame.artdesgin.R;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.PicAnalyzer;
import com.minovex.analytics.ShowAnalytics;
import com.minovex.business.ads.InterFrequencyLimiter;
import com.minovex.business.splash2.SplashAnimations;
import com.minovex.business.library.reward.RewardAd;
import com.minovex.business.library.reward.RewardAdImpl;
import com.minovex.business.main.BaseTabFragment;
import com.minovex.business.packs.widget.PackViewHolder;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.UnlockRecordEntity;
import com.minovex.data.jigsaw.JigsawRepository;
import com.minovex.data.jigsaw.PackDetail;
import com.minovex.data.jigsaw.PackSlot;
import com.minovex.data.receiver.ImgChangeReceiver;
import com.minovex.library.base.ToastUtil;

import io.reactivex.disposables.Disposable;

/**
 * 拼图子视图的基类。
 */
public abstract class JigsawFragment extends BaseTabFragment {

    /** 拼图的模式：预览 / 游戏 / 倒计时 */
    protected static final int MODE_PREVIEW = 1;
    protected static final int MODE_PLAY = 2;
    protected static final int MODE_COUNT_DOWN = 3;

    /** 图片素材文件夹 */
    private static final String IMG_FORDER = "jigsaw";
    /** 完整图的加载尺寸 */
    private static final int BG_SIZE = 512;
    /** 运行模式 */
    private int mode = 0;
    /** 下载图片等 */
    private JigsawShareHelper packDownloader;
    /** 子项容器 */
    protected FrameLayout cardLayout;
    /**
     * Holders in the same order as cardLayout's children. Index i matches pieceStates[i] and slot
     * i of the data.
     */
    private PackViewHolder[] pieces;
    /**
     * Used as the bound of most loops. initData reads this many slots, so getSlots() must have at
     * least this many entries.
     */
    private int pieceCount;
    /** 预览模式显示的完整画面 */
    protected ImageView completeImage;
    /** 图片加载中指示 */
    protected ProgressBar progressBar;
    /** 下载按钮 */
    protected ImageView downloadButton;

    /** 广告加载器 */
    private RewardAd libraryLoader;
    /** 子项解锁态 */
    private PackViewHolder.PackBindInfo[] pieceStates;

    /**
     * Registered in onViewCreated and unregistered in onDestroyView.
     */
    private ImgChangeReceiver workObserver;
    /** 恢复时需要结束拼图 */
    private boolean pendingResume;
    /** 数据 */
    private PackDetail data;
    /** 拼图完成的完整画面卡片 */
    private Bitmap completedBitmap;

    /**
     * Disposed before each new load and in onDestroyView, so a late result does not arrive after
     * the view is gone.
     */
    private Disposable bitmapDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ad helper is tied to the host activity here and released in onDestroy.
        libraryLoader = RewardAdImpl.create();
        libraryLoader.setActivity(getActivity());

        packDownloader = new JigsawShareHelper(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        libraryLoader.release();
        packDownloader.dispose();
        // pieces stays null if the view was never created.
        if (pieces != null) {
            for (PackViewHolder piece : pieces) {
                piece.cancelLoad();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        completeImage = root.findViewById(R.id.iv_complete);
        downloadButton = root.findViewById(R.id.iv_download);
        progressBar = root.findViewById(R.id.pb_final_pic);

        cardLayout = root.findViewById(R.id.f_card);
        // cardLayout must be set before this call, because the subclasses read its children and
        // not root.
        pieces = createPieces(root);
        pieceCount = pieces.length;



        workObserver = new ImgChangeReceiver(getContext()) {
            @Override
            protected void onImgDataChanged(String id, MyWorkEntity entity) {
                onWorkUpdated(id, entity);
            }

            @Override
            protected void onImgModeChanged(String id, int mode) {
                // Mode value 2 finishes the puzzle at once while the fragment is resumed;
                // otherwise pendingResume makes onResume do it. Value 3 clears the matching piece.
                if (mode == 2) {
                    if (isResumed()) {
                        finishPuzzle();
                    } else {
                        pendingResume = true;
                    }
                } else if (mode == 3) {
                    onWorkDeleted(id);
                }
            }
        };
        workObserver.register();

        // Runs last because initData sizes pieceStates from pieceCount, and setupState binds the
        // pieces.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingResume) {
            pendingResume = false;
            finishPuzzle();
        }
        // onPause only removes the queued runnable and leaves pulsing true, so the sweep restarts
        // here.
        if (pulsing) {
            startPulse();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pulsing) {
            handler.removeCallbacks(pulseRunnable);
        }
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected boolean isSelfPage() {
        return false;
    }

    @Override
    protected boolean isDailyV2() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        workObserver.unregister();
        if(bitmapDisposable!=null){
            bitmapDisposable.dispose();
        }
        completedBitmap = null;
    }

    protected abstract int getLayoutId();

    protected abstract PackViewHolder[] createPieces(View root);


    protected final PackViewHolder[] getPieces() {
        return pieces;
    }

    protected final View[] getPieceViews() {
        // Returns null only before the view exists. Otherwise it returns pieceCount root views.
        if (pieces == null) {
            return null;
        }
        View[] views = new View[pieceCount];
        for (int i = 0; i < pieceCount; i++) {
            views[i] = pieces[i].root;
        }
        return views;
    }

    protected final PackDetail getData() {
        return data;
    }

    protected final Bitmap getCompletedBitmap() {
        return completedBitmap;
    }

    protected void setupState() {
        // The completed flag is checked first, then whether every piece is done. Play mode is the
        // fallback.
        if (data.isCompleted()) {
            //完成预览
            enterPreviewMode();
        } else if (isAllCompleted()) {
            // 开倒计时
            enterCountdownMode();
        } else {
            enterPlayMode();
        }

        // The load starts after the mode is set, so its callback sees the chosen mode and, in
        // countdown mode, a counter that already exists.
        loadCompletedBitmap();

    }

    private void loadCompletedBitmap() {
        if(bitmapDisposable!=null){
            bitmapDisposable.dispose();
        }
        // The extra size argument is 1024 for six pieces and 512 otherwise; for example, 2x3 gives
        // 1024 and 3x3 gives 512. BG_SIZE stays 512 for both.
        int scale = pieceCount == 6 ? 1024 : 512;
        bitmapDisposable = JigsawBitmapLoader.loadBitmap(data.getFinalPic(), data.getReward().getFinalPic(),
                BG_SIZE, scale, this::onCompletedBitmapReady);
    }

    private void onCompletedBitmapReady(Bitmap bitmap) {
        // The result is stored even if it is null. It gives the countdown counter the one extra
        // arrival it expects. In preview mode it also shows the picture and the download button.
        completedBitmap = bitmap;
        if (completionCounter != null) {
            //倒计时
            completionCounter.arrive();
        }
        if (mode == MODE_PREVIEW) {
            // 预览模式，开始显示完成态
            showCompletedUI();
            updateDownloadButton();
        }
    }

    private void showCompletedUI() {
        progressBar.setVisibility(View.GONE);
        completeImage.setVisibility(View.VISIBLE);
        Bitmap bitmap = getCompletedBitmap();
        if (bitmap != null) {
            completeImage.setImageBitmap(bitmap);
        } else {
            // Without a bitmap the image is cleared, so no old picture is left on screen.
            completeImage.setImageDrawable(null);
        }
    }

    protected abstract void startIntro(Runnable callback);

    private void onRevealFinished() {
        // The mode only becomes preview after the intro. Until then, a bitmap that arrives during
        // the animation does not call showCompletedUI.
        mode = MODE_PREVIEW;
        updateDownloadButton();
        startPulse();
    }

    /** 点击子项的回调 */
    protected void onPieceClicked(PackViewHolder slot, int index) {
        // A locked piece shows its unlock count in a toast, logs the click, and stops there.
        PackViewHolder.PackBindInfo enable = pieceStates[index];
        if (enable.locked) {
            ToastUtil.show(getString(R.string.pbn_jigsaw_paint_to_unlock, enable.item.getUnlockCount()));
            Analytics.MotivJigsawEvents.logLockPicClick(data.getFinalPic());
            return;
        }
        PackSlot item = enable.item;
        PicAnalyzer.getInstance().sendFinish(item.getProxy().getId());

        // A piece with no saved work and no access goes through the rewarded ad. cancel runs
        // before the callback for this piece is set.
        if (item.getEntity() == null && !item.getProxy().isAccessible()) {
            // 未解锁，看激励广告解锁
            libraryLoader.cancel();
            libraryLoader.setCallback(code -> onUnlockResult(enable, slot, index, code));
            libraryLoader.show(enable.item.getProxy().getId());
        } else {
            openImage(index, item.getProxy(), slot.imageView, slot.loadedSource, IMG_FORDER);
        }
    }

    private void onUnlockResult(PackViewHolder.PackBindInfo enable, PackViewHolder slot, int index, Integer code) {
        // Code 1 means unlocked. The piece is unlocked, an unlock record with the current time is
        // attached, the image opens, and the piece is rebound without a counter.
        if (code == 1) {
            InterFrequencyLimiter.getInstance().markShown();
            enable.locked = false;
            UnlockRecordEntity entity = new UnlockRecordEntity();
            entity.setImgId(enable.item.getProxy().getId());
            entity.setUpdateTime(System.currentTimeMillis());
            enable.item.getProxy().setAccessInfo(entity);
            openImage(index, enable.item.getProxy(), slot.imageView, slot.loadedSource, IMG_FORDER);
            // 刷新该项的显示
            getPieces()[index].bind(enable, null);
        } else {
            handleUnlockError(code);
        }
    }

    protected void handleUnlockError(int code) {
        // Of all codes, only 3 shows the "video not ready" toast; every other value stays silent.
        if (code != 5 && code != 4 && code == 3) {
            ToastUtil.show(R.string.pbn_err_msg_tip_video_not_ready);
        }
    }

    protected final JigsawActivity getJigsawActivity() {
        FragmentActivity activity = getActivity();
        // Returns null once the fragment is detached. The cast assumes the host is a
        // JigsawActivity.
        if (activity == null) {
            return null;
        }
        return (JigsawActivity) activity;
    }

    // ── 完成态 ──

    /** 完成动画 */
    private Runnable pulseRunnable = new Runnable() {
        @Override
        public void run() {
            // The chain ends when the fragment is detached or pulsing is false.
            if(getContext() == null){
                return;
            }
            if (!pulsing) {
                return;
            }

            SplashAnimations.createLightSweepAnimator(getContext(), cardLayout, 800).start();
            // Posts itself again every 8000 ms (800 × 10).
            handler.postDelayed(this, 800 * 10);
        }
    };

    private boolean pulsing;

    private void startPulse() {
        pulsing = true;
        handler.removeCallbacks(pulseRunnable);
        // removeCallbacks keeps a single chain running when this is called again. The first sweep
        // comes after 1200 ms.
        handler.postDelayed(pulseRunnable, 1200);
    }

    private void updateDownloadButton() {
        // Without a bitmap the button is hidden and cannot be clicked.
        if (getCompletedBitmap() == null) {
            downloadButton.setClickable(false);
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setClickable(true);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setImageResource(R.drawable.ic_jigsaw_download);
            downloadButton.setOnClickListener(this::onDownloadClick);
        }
    }

    private void onDownloadClick(View v) {
        Analytics.MotivJigsawEvents.logDownloadClick(data.getFinalPic());

        // The data and cardLayout are passed to the share helper.
        packDownloader.saveAndShare(data, cardLayout);
    }

    // ── 数据 / 状态 ──

    /**
     * 是否所有子项都已完成。
     */
    protected final boolean isAllCompleted() {
        boolean allDone = true;
        for (PackViewHolder.PackBindInfo s : pieceStates) {
            PackSlot item = s.item;
            MyWorkEntity stat = item.getEntity();
            // A piece counts as done only when its saved work has max progress 2. With no pieces
            // the loop never runs and the result is true.
            if (stat == null || stat.getMaxProgress() != 2) {
                allDone = false;
                break;
            }
        }
        return allDone;
    }


    /** 倒计时 */
    private CompletionCounter completionCounter;

    private void enterCountdownMode() {
        JigsawActivity activity = getJigsawActivity();
        if (activity == null) {
            return;
        }
        mode = MODE_COUNT_DOWN;
        // One arrival per slot plus one for the completed bitmap; for example, 9 slots give a
        // total of 10.
        completionCounter = new CompletionCounter(this::onCountdownFinished, getData().getSlots().length + 1);
        // If the bitmap loaded earlier, its callback will not fire again, so it is counted here.
        if (completedBitmap != null) {
            completionCounter.arrive();
        }
        activity.setUIMode(false);

        bindPieces(completionCounter);
        setPiecesClickable(true);
    }

    private void onCountdownFinished() {
        // 稍微延迟一下
        handler.postDelayed(this::finishPuzzle, 400);

    }

    /** 游戏 */
    private void enterPlayMode() {
        JigsawActivity activity = getJigsawActivity();
        if (activity == null) {
            return;
        }
        mode = MODE_PLAY;
        activity.setUIMode(false);
        bindPieces((CompletionCounter) null);
        setPiecesClickable(true);
    }


    /** 预览 */
    private void enterPreviewMode() {
        JigsawActivity activity = getJigsawActivity();
        if (activity == null) {
            return;
        }
        mode = MODE_PREVIEW;
        activity.setUIMode(true);
        // All pieces are hidden. The spinner shows until onCompletedBitmapReady calls
        // showCompletedUI.
        resetPieces();
        completeImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void finishPuzzle() {
        // Returns early unless the states exist, every piece is done and the activity is attached.
        if (pieceStates == null) {
            // 数据未初始化
            return;
        }
        if (!isAllCompleted()) {
            // 不满足结束条件
            return;
        }
        if (getJigsawActivity() == null) {
            return;
        }

        // The UI switches, the timer stops and the borders hide before the repository is marked
        // and the intro starts.
        getJigsawActivity().setUIMode(true);
        getJigsawActivity().stopTimerUI();
        setPiecesClickable(false);

        JigsawRepository.getInstance().markCompleted(data.getFinalPic());

        // 完成
        Analytics.JigsawFinishEvents.logJigFinish(data.getFinalPic());

        // When the intro ends, onRevealFinished moves the fragment to preview mode.
        startIntro(this::onRevealFinished);

    }


    // ── 子项点击 ──

    private void bindPieces(CompletionCounter completionCounter) {
        for (int i = 0; i < pieceCount; i++) {
            PackViewHolder piece = pieces[i];
            // The counter is null in play mode. index copies i so the lambda has a final value.
            piece.bind(pieceStates[i], completionCounter);
            int index = i;
            piece.root.setOnClickListener(v -> onPieceClick(piece, index, v));
        }
    }

    private void onPieceClick(PackViewHolder piece, int index, View v) {
        onPieceClicked(piece, index);
    }

    private void setPiecesClickable(boolean clickable) {
        for (int i = 0; i < pieceCount; i++) {
            // Only the border visibility changes; click listeners stay attached.
            pieces[i].setBorderVisible(clickable);
        }
    }

    private void resetPieces() {
        // Loops over pieces.length rather than pieceCount, but both come from the same array.
        for (int i = 0; i < pieces.length; i++) {
            PackViewHolder piece = pieces[i];
            piece.unbind();
            piece.root.setVisibility(View.GONE);
        }
    }


    // ── 初始化 ──

    private void initData() {
        // With no pack data the activity closes and no states are built.
        JigsawActivity activity = (JigsawActivity) getActivity();
        if (activity == null) {
            return;
        }
        data = activity.getData();
        if (data == null) {
            // 出问题了，先返回
            activity.finish();
            return;
        }

        pieceStates = new PackViewHolder.PackBindInfo[pieceCount];
        PackSlot[] items = data.getSlots();

        int locked = 0;
        for (int i = 0; i < pieceCount; i++) {
            PackSlot item = items[i];
            // A piece is locked when it needs unlocks and has no saved work. Only the first locked
            // piece is highlighted. For example, unlock counts [0, 3, 5] with no works highlight
            // index 1 and leave index 2 locked without a highlight.
            boolean lockedDelegate = item.getUnlockCount() > 0 && item.getEntity() == null;
            PackViewHolder.PackBindInfo enable = new PackViewHolder.PackBindInfo(item, lockedDelegate);
            // 只高亮第一个锁定项
            if (lockedDelegate) {
                if (locked == 0) {
                    enable.highlighted = true;
                }
                locked++;
            }
            pieceStates[i] = enable;
        }

        setupState();
    }

    private void onWorkDeleted(String imgId) {
        if (pieceStates == null) {
            return;
        }
        for (int i = 0; i < pieceStates.length; i++) {
            PackViewHolder.PackBindInfo enable = pieceStates[i];
            // Only the first piece with a matching id is reset. Its work and progress are cleared,
            // lock and highlight are dropped, and it is rebound without a counter.
            boolean same = enable.item.getProxy().getId().equals(imgId);
            if (same) {
                enable.item.setEntity(null);
                enable.item.getProxy().setProgress(0);
                enable.highlighted = enable.locked = false;
                pieces[i].bind(enable, null);
                break;
            }
        }

    }

    private void onWorkUpdated(String imgId, MyWorkEntity entity) {
        if (pieceStates == null) {
            return;
        }
        for (int i = 0; i < pieceStates.length; i++) {
            PackViewHolder.PackBindInfo enable = pieceStates[i];
            boolean same = enable.item.getProxy().getId().equals(imgId);
            if (same) {
                // Stores the new work on the first matching piece and rebinds it unlocked and
                // without a highlight. The mode is not checked again here.
                enable.item.setEntity(entity);
                enable.highlighted = enable.locked = false;
                pieces[i].bind(enable, null);
                break;
            }
        }
    }


    @Override
    protected void clearPendingAction(ImgEntity pic) {
        super.clearPendingAction(pic);

        // After the base handling, the image is marked as seen and a show event is started.
        JigsawRepository.getInstance().markImgSeen(pic.getId());

        ShowAnalytics.start(pic.getId(), ShowAnalytics.ShowSource.MOTIV, null);

    }

}
