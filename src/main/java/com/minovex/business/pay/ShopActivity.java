/*
 * Shop screen for hint packs and subscriptions that reports its outcome to the caller through a
 * result code. Buttons pass a sku to BillingHelper, whose callbacks come back here: a subscription
 * success finishes with RESULT_SUB_SUCCESS, while a hint pack success adds tips, shows a blocking
 * progress dialog and consumes the item, finishing with RESULT_ITEM_SUCCESS and the tip count once
 * the consume succeeds. The third hint button leaves with RESULT_WATCH_VIDEO when a rewarded ad is
 * ready. VIP users get no subscription card, and its buttons are never wired.
 */
package com.minovex.business.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.BackgroundAnalyzer;
import com.minovex.business.ads.RewardedAd;
import com.minovex.common.base.BaseActivity;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.ToastUtil;
import com.minovex.ui.widget.ImageTintTouchListener;

public class ShopActivity extends BaseActivity implements BillingHelper.BillingCallback {
    /**
     * Result codes for the caller; the two success results carry the sku in the extra sku, and the
     * item result also carries the tip count in count.
     */
    public static final int RESULT_SUB_SUCCESS = 12;

    public static final int RESULT_ITEM_SUCCESS = 13;

    public static final int RESULT_WATCH_VIDEO = 14;

    private static final String TAG = "ShopActivity";

    private View btnBack;

    private View btnSub0;
    private View btnSub1;
    private View btnHints0;
    private View btnHints1;
    private View btnHints2;

    private ImageView ivHintItem0;
    private ImageView ivHintItem1;
    private ImageView ivHintItem2;

    private BillingHelper mBillingUI;

    private ProgressDialog mLoadingDialog;
    private boolean isVip;


    /**
     * Started for a result because the screen reports what was bought only through setResult.
     */
    public static void startForResultA(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ShopActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.anim_activity_slide_enter_right, R.anim.anim_activity_stay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_2);
        mBillingUI = new BillingHelper(this);
        mLoadingDialog = new ProgressDialog(this);
        // The user cannot dismiss the loading dialog; only the consume callbacks and onDestroy
        // close it.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setMessage(getString(R.string.pbn_shop_waiting));
        // Read once at creation; bindViews and subscribeClicks both branch on it, so it must be
        // set before they run.
        isVip = mBillingUI.isSubscribed();
        mBillingUI.setCallback(this);
        bindViews();
        subscribeClicks();
        Analytics.PurchaseScreenEvents.logShow();
    }

    /**
     * When billing is not connected or details are not loaded, the user gets a toast and the whole
     * screen closes instead of the tap being ignored.
     */
    private boolean checkBillingEnable() {
        if (!mBillingUI.isBillingReady()) {
            ToastUtil.show(R.string.pbn_shop_billing_not_available);
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
        // Unregisters the BillingHelper listener so callbacks stop reaching this activity.
        if (mBillingUI != null)
            mBillingUI.release();
    }

    private void bindViews() {
        // sub view
        ViewGroup subGroup = findViewById(R.id.card_subscription);
        if (!isVip) {
            btnSub0 = findViewById(R.id.itemSub0);
            btnSub1 = findViewById(R.id.itemSub1);
        } else {
            ViewGroup subParent = (ViewGroup) subGroup.getParent();
            subParent.removeView(subGroup);
        }

        // click view
        btnBack = findViewById(R.id.ivBack);
        btnHints0 = findViewById(R.id.item_hints_0);
        btnHints1 = findViewById(R.id.item_hints_1);
        btnHints2 = findViewById(R.id.item_hints_2);

        //image view
        ivHintItem0 = findViewById(R.id.iv_item_hints_0);
        ivHintItem1 = findViewById(R.id.iv_item_hints_1);
        ivHintItem2 = findViewById(R.id.iv_item_hints_2);

    }

    private void subscribeClicks() {
        btnBack.setOnClickListener(v -> onBackPressed());
        if (!isVip) {
            btnSub0.setOnClickListener(new SubClickListener(0));
            btnSub1.setOnClickListener(new SubClickListener(1));
        }

        btnHints0.setOnClickListener(new HintClickListener(0));
        btnHints1.setOnClickListener(new HintClickListener(1));
        btnHints2.setOnClickListener(new HintClickListener(2));

        btnHints0.setOnTouchListener(new ImageTintTouchListener(ivHintItem0));
        btnHints1.setOnTouchListener(new ImageTintTouchListener(ivHintItem1));
        btnHints2.setOnTouchListener(new ImageTintTouchListener(ivHintItem2));
    }

    @Override
    public void onBackPressed() {
        // finishWithSubSuccess and finishWithPackageSuccess leave through here, so the close is
        // logged and the slide-out animation plays for those exits too.
        super.onBackPressed();
        Analytics.PurchaseScreenEvents.logClose();
        overridePendingTransition(0, R.anim.anim_activity_slide_exit_right);
    }

    // region billing callback

    @Override
    public void onBillingSuccess(String sku) {
        // Subscriptions finish at once; the two hint packs instead grant 5 or 12 tips and start a
        // consume, leaving the result to onConsumeSuccess. Any other sku is ignored.
        if (sku.equals("paint.by.number.android.monthly.premium")) {
            Analytics.PurchaseEvents.logMonthlyPurchase(true, false);
            finishWithSubSuccess(sku);
        } else if (sku.equals("paint.by.number.android.weekly.premium")) {
            Analytics.PurchaseEvents.logWeeklyPurchase(true, false);
            finishWithSubSuccess(sku);
        } else if (sku.equals("paint.by.number.android.iap.1")) {
            Analytics.PurchaseEvents.logLevel1Purchase(isVip, true, false);
            consumeItem(sku, 5);
        } else if (sku.equals("paint.by.number.android.iap.2")) {
            Analytics.PurchaseEvents.logLevel2Purchase(isVip, true, false);
            consumeItem(sku, 12);
        }
    }

    @Override
    public void onBillingFailed(int code, String sku) {
        Logger.error(TAG, "onBillingFailed", sku, code);
        // A null sku means no purchase flow was pending, so there is nothing to log or retry.
        if (sku == null) {
            return;
        }
        // Code 7 is the billing library's item-already-owned response; it goes through the success
        // path, so an unconsumed pack is granted and consumed again.
        boolean alreadyOwn = code == 7;
        //try to consume this item
        if (alreadyOwn) {
            onBillingSuccess(sku);
            return;
        }

        // Code 1 is the user-canceled response; other failures are only logged per sku, and the
        // screen stays open.
        boolean userCancel = code == 1;
        if (sku.equals("paint.by.number.android.iap.1")) {
            Analytics.PurchaseEvents.logLevel1Purchase(isVip, false, userCancel);
        } else if (sku.equals("paint.by.number.android.iap.2")) {
            Analytics.PurchaseEvents.logLevel2Purchase(isVip, false, userCancel);
        } else if (sku.equals("paint.by.number.android.weekly.premium")) {
            Analytics.PurchaseEvents.logWeeklyPurchase(false, userCancel);
        } else if (sku.equals("paint.by.number.android.monthly.premium")) {
            Analytics.PurchaseEvents.logMonthlyPurchase(false, userCancel);
        }

    }

    // endregion

    // region consume callback
    @Override
    public void onConsumeSuccess(String sku) {
        // Tips were already added in consumeItem, so the result only reports the same count: 5 for
        // iap.1, 12 for iap.2.
        mLoadingDialog.dismiss();
        if (sku.equals("paint.by.number.android.iap.1")) {
            finishWithPackageSuccess(5, sku);
        } else if (sku.equals("paint.by.number.android.iap.2")) {
            finishWithPackageSuccess(12, sku);
        }
    }

    @Override
    public void onConsumeFailed(int code, String sku) {
        // Only the loading dialog closes here; tips added in consumeItem are kept and no result is
        // set.
        mLoadingDialog.dismiss();
    }


    // endregion

    // region action

    private void consumeItem(String sku, int tipCount) {
        // Tips are credited before consumption is requested, and the progress dialog blocks the
        // screen until a consume callback closes it.
        TipManager.addPaidTips(tipCount);
        mLoadingDialog.show();
        mBillingUI.consumeItem(sku);
    }

    // endregion

    // region finish result
    private void finishWithSubSuccess(String sku) {
        Intent res = new Intent();
        res.putExtra("sku", sku);
        setResult(RESULT_SUB_SUCCESS, res);
        onBackPressed();
    }

    private void finishWithPackageSuccess(int count, String sku) {
        Intent res = new Intent();
        res.putExtra("sku", sku);
        res.putExtra("count", count);
        setResult(RESULT_ITEM_SUCCESS, res);
        onBackPressed();
    }
    // endregion


    private void showTipsVideo() {
        if (!NetworkUtils.isConnected(this)) {
            ToastUtil.show(R.string.pbn_err_msg_network);
            Analytics.PurchaseScreenEvents.logWatchVideoClick("without_network");
            return;
        }
        Analytics.RewardedAdEvents.logClickFrom("pur1");
        RewardedAd rewardedAd = new RewardedAd("reward01");
        if (rewardedAd.isReady()) {
            Analytics.PurchaseScreenEvents.logWatchVideoClick("ad_ready");
            // The ad is not played here; the screen only returns RESULT_WATCH_VIDEO and finishes
            // without the back animation or the close log.
            setResult(RESULT_WATCH_VIDEO);
            finish();
        } else {
            Analytics.PurchaseScreenEvents.logWatchVideoClick("ad_not_ready");
            ToastUtil.show(R.string.pbn_err_msg_tip_video_not_ready);
            // With no ad ready, the miss is reported to BackgroundAnalyzer and the screen stays
            // open.
            rewardedAd.setLoading(false);
            BackgroundAnalyzer.report(3, false);
        }
    }

    /**
     * Indexes 0 and 1 buy the two hint packs after a billing check; index 2 tries the rewarded
     * video, which needs no billing.
     */
    private class HintClickListener implements View.OnClickListener {

        final int itemIndex;

        HintClickListener(int index) {
            itemIndex = index;
        }

        @Override
        public void onClick(View v) {
            if (itemIndex == 0) {
                Analytics.PurchaseScreenEvents.logLevel1HintClick();
                if (!checkBillingEnable()) return;
                mBillingUI.buyItem("paint.by.number.android.iap.1");
            } else if (itemIndex == 1) {
                Analytics.PurchaseScreenEvents.logLevel2HintClick();
                if (!checkBillingEnable()) return;
                mBillingUI.buyItem("paint.by.number.android.iap.2");
            } else if (itemIndex == 2) {
                showTipsVideo();
            }
        }
    }

    /**
     * Index 0 subscribes to the weekly plan and any other index to the monthly one; the billing
     * check runs before the click is logged.
     */
    private class SubClickListener implements View.OnClickListener {

        final int itemIndex;

        SubClickListener(int index) {
            this.itemIndex = index;
        }

        @Override
        public void onClick(View v) {
            if (!checkBillingEnable()) return;
            if (itemIndex == 0) {
                Analytics.PurchaseScreenEvents.logWeeklyPlanClick();
                mBillingUI.subscribe("paint.by.number.android.weekly.premium");
            } else {
                Analytics.PurchaseScreenEvents.logMonthlyPlanClick();
                mBillingUI.subscribe("paint.by.number.android.monthly.premium");
            }
        }
    }

}
