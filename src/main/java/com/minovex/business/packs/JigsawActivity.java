/*
 * The jigsaw pack screen. onCreate binds the views and starts loadJigsaw, which observes pack
 * progress. Each emission first updates mFinishedLevelCount on the emitting thread, then reaches
 * onJigsawStructReady on the main thread. An empty value closes the screen. Otherwise mData is
 * stored, and only the first time a single completed flag is read; afterDataReady then starts the
 * countdown unless the pack was already complete and shows the fragment for mData's layout. The
 * timer stops in onPause and restarts in onResume, and every subscription is disposed in
 * onDestroy.
 */
package com.minovex.business.packs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.ImageLoader;
import com.minovex.analytics.Analytics;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.util.Optional;
import com.minovex.data.jigsaw.JigsawRepository;
import com.minovex.data.jigsaw.PackDetail;
import com.minovex.library.base.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class JigsawActivity extends BaseActivity {


    public static final String CATE_NAME = "jigsaw";


    private static final String TAG = "JigsawActivity";

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, JigsawActivity.class));
    }

    private JigsawViews mBinding;
    private PackDetail mData;

    /**
     * Created only when the pack is not complete on entry; it stays null otherwise, hence the null
     * checks wherever it is used.
     */
    private JigsawCountdown mTimerUI;

    private Disposable mJigsawReq;

    /**
     * Set on the first non-empty progress value; while non-null, later progress emissions do not
     * rebuild the content.
     */
    private Disposable mCompletedReq;

    /**
     * 进入时已完成的关卡数
     */
    private int mFinishedLevelCount;

    /**
     * 倒计时是否已过期
     */
    private boolean expireFlag;

    /**
     * 进入时是否处于完成(congrats)的UI
     */
    private boolean isWithInitCongrats;

    private JigsawShareTask mShareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jigsaw);
        mBinding = new JigsawViews(this);
        mBinding.backFrame.setOnClickListener(v -> finish());
        loadJigsaw();
        ImageLoader.with(this).load(R.drawable.img_jigsaw_left).into(mBinding.leftIcon);
        ImageLoader.with(this).load(R.drawable.img_jigsaw_right).into(mBinding.rightIcon);

        Logger.debug(TAG, "onCreate");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mJigsawReq != null) {
            mJigsawReq.dispose();
        }
        if (mCompletedReq != null) {
            mCompletedReq.dispose();
        }
        if (mShareHelper != null) {
            mShareHelper.dispose();
        }
        Logger.debug(TAG, "onDestroy");
    }

    /**
     * 调用前确保mData已初始化
     */
    protected void afterDataReady() {
        // The timer check reads isWithInitCongrats, which the completed subscription sets just
        // before this call.
        checkToStartTimer();
        initContent(mData.getLayout());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTimerUI != null) {
            // mTimerUI is only created in afterDataReady, so mData is set whenever this runs.
            mTimerUI.restartIfRunning(mData);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTimerUI != null) {
            mTimerUI.stopTimer();
        }
    }

    /**
     * flag true selects the congrats mode. The share listener captures flag, so a click follows
     * whichever mode was set last.
     */
    public void setUIMode(boolean flag) {

        ImageLoader.with(this).load(flag ? R.drawable.img_jigsaw_congrats : R.drawable.img_jigsaw_welcome)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(mBinding.titleIcon);

        mBinding.shareFrame.setBackgroundResource(flag ? R.drawable.btn_jigsaw_share_enable : R.drawable.btn_jigsaw_share_disable);
        mBinding.shareFrame.setOnClickListener(v -> {
            if (flag) {
                performShare();
                // Reading getFinalPic here requires mData to have been loaded.
                Analytics.MotivJigsawEvents.logShareClick(mData.getFinalPic());
            } else {
                ToastUtil.show(R.string.pbn_jigsaw_will_share_with_friends);
                Analytics.MotivJigsawEvents.logGrayShareClick(mData.getFinalPic());
            }
        });
        if (flag) {
            mBinding.descText.setText(R.string.pbn_jigsaw_desc_complete);
        } else {
            mBinding.descText.setText(R.string.pbn_jigsaw_desc_not_complete);
        }
    }

    public PackDetail getData() {
        return mData;
    }

    public int getFinishedLevelCount() {
        return mFinishedLevelCount;
    }

    public void stopTimerUI() {
        if (mTimerUI != null) {
            mTimerUI.resetTimer();
            mTimerUI.setVisible(false);
        }
        // The timer layout is hidden even when no timer was ever created.
        mBinding.timerLayout.setVisibility(View.INVISIBLE);
    }

    private void performShare() {
        // Created on the first share and reused afterwards; onDestroy disposes it.
        if (mShareHelper == null) {
            mShareHelper = new JigsawShareTask(this);
        }
        mShareHelper.shareImage(mData, mBinding.contentFrame);
    }

    private void loadJigsaw() {
        mJigsawReq = JigsawRepository.getInstance()
                .observeProgress()
                .doOnNext(data -> {
                    // Optional.EMPTY is compared by identity as a sentinel. This step runs before
                    // observeOn, on the thread the progress source emits on.
                    if (data == Optional.EMPTY) {
                        mFinishedLevelCount = 0;
                    } else {
                        mFinishedLevelCount = JigsawRepository.countFinishedSlots(data.value);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(optional -> {
                    onJigsawStructReady(optional);
                })
                .subscribe(optional -> {
                }, throwable -> Logger.debug(TAG, "loadJigsaw error: " + throwable));
    }

    private void onJigsawStructReady(Optional<PackDetail> optional) {
        if (optional == Optional.EMPTY) {
            finish();
        } else {
            mData = optional.value;
            // Logged on every non-empty emission, and mData is refreshed each time, even after the
            // content has been built.
            Analytics.MotivJigsawEvents.logJigShow(mData.getFinalPic());
            if (mCompletedReq != null) {
                return;
            }
            mCompletedReq = JigsawRepository.getInstance()
                    .observeCompleted(mData.getFinalPic())
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(completed -> {
                        isWithInitCongrats = completed;
                        afterDataReady();
                    })
                    .subscribe(completed -> {
                    }, throwable -> Logger.debug(TAG, "observeCompleted error: " + throwable));

        }
    }

    private void checkToStartTimer() {
        // Already complete on entry: no timer is created and mTimerUI stays null.
        if (isWithInitCongrats) {
            mBinding.timerLayout.setVisibility(View.INVISIBLE);
        } else {
            // setTimerUIExpireMode is the countdown's callback.
            mTimerUI = new JigsawCountdown(mBinding, this::setTimerUIExpireMode);
            mTimerUI.setVisible(true);
            mTimerUI.startTimer(mData);
        }

    }

    private void initContent(String layout) {
        JigsawFragment fragment;
        // Any layout other than "2x2", "3x3" or "2x3" closes the screen.
        if ("2x2".equals(layout)) {
            fragment = Jigsaw2x2Fragment.newInstance();
        } else if ("3x3".equals(layout)) {
            fragment = Jigsaw3x3Fragment.newInstance();
        } else if ("2x3".equals(layout)) {
            fragment = Jigsaw2x3Fragment.newInstance();
        } else {
            finish();
            return;
        }

        // replace swaps out any fragment already in f_content instead of stacking another on top.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.f_content, fragment)
                .commit();

    }


    private void setTimerUIExpireMode() {
        expireFlag = true;
        if (mTimerUI != null) {
            mTimerUI.resetTimer();
            mBinding.timerLayout.setVisibility(View.VISIBLE);
            // In expire mode the timer layout stays visible and reads all zeros.
            mBinding.timerText.setText("00:00:00");
        }
    }
}
