/*
 * Hosts the login screen. Its buttons start the Google or Facebook chain inherited from
 * ThirdLoginActivity while a progress dialog is shown, and the overridden hooks log analytics,
 * show toasts and dismiss the dialog. When the server user sync succeeds, it compares the returned
 * uid with the stored user id and resets upload state if the user changed. It then runs a total
 * upload, runs a work sync with the returned group, or finishes at once. Finishing sets
 * RESULT_OK_NEW_USER or RESULT_OK_SAME_USER.
 */
package com.minovex.business.self.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.Consumer;

import com.coloringgame.artdesgin.R;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseUser;
import com.debug.log.Logger;
import com.minovex.analytics.Analytics;
import com.minovex.cloud.sync.WorkSyncTask;
import com.minovex.cloud.upload.CloudUploadManager;
import com.minovex.cloud.user.UserManager;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.library.base.ToastUtil;
import com.minovex.restful.bean.UserSyncResp;
import com.minovex.restful.bean.paint.PaintGroup;

public class LoginActivity extends ThirdLoginActivity {

    private static final String TAG = "LoginActivity";

    /**
     * Custom result codes set by handleLoginFinalSuccess, distinct from the platform's RESULT_OK.
     */
    public static final int RESULT_OK_NEW_USER = 16;
    public static final int RESULT_OK_SAME_USER = 17;

    private ProgressDialog mProgressDialog;
    /**
     * Set to "google" or "facebook" once the provider step succeeds. Later Firebase and Pbn hooks
     * use it as the platform label in analytics.
     */
    private String mLastThirdLoginPlatform;
    private WorkSyncTask mSyncTask;

    public static void start(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mProgressDialog = new ProgressDialog(this);

        findViewById(R.id.fClose).setOnClickListener(v -> finish());
        findViewById(R.id.cvGoogle).setOnClickListener(v -> loginGoogle());
        findViewById(R.id.cvFb).setOnClickListener(v -> loginFb());

        Analytics.LoginScreenEvents.logShow();
    }

    /**
     * Only the new-user path notifies UserManager that sync is done. Both paths close the activity
     * with the matching result code.
     */
    private void handleLoginFinalSuccess(boolean isNewUser){
        Logger.info(TAG, "onPbnLoginFinalSuccess");
        mProgressDialog.dismiss();

        if (isNewUser) {
            UserManager.notifySyncDone();
        }

        setResult(isNewUser ? RESULT_OK_NEW_USER : RESULT_OK_SAME_USER);
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    private void startDataSync(PaintGroup group){
        // cancel(true) stops an earlier sync from reaching onPostExecute, so only the newest task
        // can finish the activity.
        if (mSyncTask != null) {
            mSyncTask.cancel(true);
        }
        // The anonymous subclass holds an implicit reference to the activity, which is why the
        // lint warning is suppressed. Completion always reports a new user, whatever Integer the
        // task returns.
        mSyncTask = new WorkSyncTask(group) {
            @Override
            protected void onPostExecute(Integer result) {
                handleLoginFinalSuccess(true);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
            }
        };
        // Uses the thread pool rather than the default serial executor, so this task is not queued
        // behind other AsyncTasks.
        mSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPbnUserSyncSuccess(FirebaseUser user, UserSyncResp resp, PaintGroup group) {
        Logger.info(TAG, "onPbnLoginSuccess " + user.getUid());

        mProgressDialog.setMessage(getString(R.string.pbn_cloud_msg_user_data_sync));
        mProgressDialog.setCancelable(false);

        // 如果是同一个 firebase id，就不是新用户，不用改数据
        // 换一个，就是新用户

        boolean isNewUser;

        final String currentUserId = UserManager.getUserId();

        // A null stored id also counts as a change. For example, stored "a" with uid "b" gives
        // true, and stored "b" with uid "b" gives false.
        if (currentUserId == null || !user.getUid().equals(currentUserId)) {
            isNewUser = true;
        } else {
            isNewUser = false;
        }

        if (!isNewUser) {
            Logger.info(TAG, "user not changed");
        } else {
            Logger.info(TAG, "user changed");
            // For a changed user, the server's last-sync value and user info are saved. The upload
            // manager is then stopped, its cache cleared and restarted, so queued work from before
            // the switch is dropped.
            UserManager.updateUser(resp.getData().getLastSync(), resp.getData().getUserInfo());
            CloudUploadManager.getInstance().stop();
            CloudUploadManager.getInstance().clearAllCache();
            CloudUploadManager.getInstance().startIfNotRunning();
        }

        // The value is getLastSync(). Zero or below selects the total-upload branch; anything
        // positive selects the other one.
        long coin = resp.getData().getLastSync();
        if (coin <= 0) {
            CloudUploadManager.getInstance().startIfNotRunning();
            // The consumer re-posts to the UI thread and does nothing once the activity is
            // destroyed. The Boolean it receives is never read, and this branch always reports a
            // new user, even when the uid matched.
            CloudUploadManager.getInstance().submitTotalUpload(
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (!isDestroyed()) {
                                runOnUiThread(this::finishLogin);
                            }
                        }

                        void finishLogin() {
                            handleLoginFinalSuccess(true);
                        }
                    }
            );
        } else {
            // Positive coin drops pending total uploads. It syncs the server group if one came
            // back; without a group it finishes with the result matching isNewUser.
            if (isNewUser) {
                AchieveManager.getInstance().onUserChanged();
            }

            // 全量上传清理掉
            CloudUploadManager.getInstance().clearTotalUploadTasks();
            CloudUploadManager.getInstance().startIfNotRunning();

            if (group != null) {
                startDataSync(group);
            } else {
                handleLoginFinalSuccess(isNewUser);
            }
        }

    }

    @Override
    protected void onPbnLoginSuccess(FirebaseUser user, UserSyncResp resp) {
        // Only records analytics. The screen stays open until the sync step finishes it.
        Analytics.LoginEvents.logLoginSuccess(mLastThirdLoginPlatform);
    }

    @Override
    protected void onPbnLoginFail(TLoginException e) {
        Logger.warn(TAG, "onPbnLoginFail");
        e.printStackTrace();

        mProgressDialog.dismiss();
        ToastUtil.show(R.string.pbn_cloud_msg_pbn_login_fail);

        // Codes below R_PBN_SYNC_REQ_EXCEPTION (500) cover provider, Firebase and sign-request
        // failures, and only these reach login-failure analytics. For example, 401 is logged,
        // while 502 only shows the toast.
        if (e.code < TLoginException.R_PBN_SYNC_REQ_EXCEPTION) {
            Analytics.LoginEvents.logLoginFailed(mLastThirdLoginPlatform);
            Analytics.LoginEvents.logLoginException(e);
        }
    }

    @Override
    protected void onAuthSuccess(FirebaseUser user) {
        Logger.info(TAG, "onAuthSuccess " + user.getUid());
    }

    @Override
    protected void onFacebookLoginSuccess(AccessToken token) {
        Logger.info(TAG, "onFacebookLoginSuccess " + token.getUserId());

        mLastThirdLoginPlatform = "facebook";
    }

    @Override
    protected void onGoogleLoginSuccess(GoogleSignInAccount account) {
        Logger.info(TAG, "onGoogleLoginSuccess " + account.getEmail());

        mLastThirdLoginPlatform = "google";
    }

    @Override
    protected void onFacebookLoginFail(TLoginException e) {
        Logger.warn(TAG, "onFacebookLoginFail");
        e.printStackTrace();

        mProgressDialog.dismiss();
        // A cancel is logged as a cancel with no toast, and any other code shows the failure
        // toast. The exception itself is logged in both cases.
        if (e.code == TLoginException.R_FB_CANCEL) {
            Analytics.LoginEvents.logLoginCancel("facebook");
        } else {
            ToastUtil.show(R.string.pbn_cloud_msg_pbn_login_fail);
            Analytics.LoginEvents.logLoginFailed("facebook");
        }
        Analytics.LoginEvents.logLoginException(e);
    }

    @Override
    protected void onGoogleLoginFail(TLoginException e) {
        Logger.warn(TAG, "onGoogleLoginFail");
        e.printStackTrace();

        mProgressDialog.dismiss();
        // Same split as the Facebook handler, keyed on R_GOOGLE_CANCELED.
        if (e.code == TLoginException.R_GOOGLE_CANCELED) {
            Analytics.LoginEvents.logLoginCancel("google");
        } else {
            ToastUtil.show(R.string.pbn_cloud_msg_pbn_login_fail);
            Analytics.LoginEvents.logLoginFailed("google");
        }
        Analytics.LoginEvents.logLoginException(e);
    }

    @Override
    protected void onAuthFail(TLoginException e) {
        Logger.warn(TAG, "onAuthFail");
        e.printStackTrace();

        // A Firebase failure always counts as a failed login under the provider recorded in
        // mLastThirdLoginPlatform.
        mProgressDialog.dismiss();
        ToastUtil.show(R.string.pbn_cloud_msg_pbn_login_fail);
        Analytics.LoginEvents.logLoginFailed(mLastThirdLoginPlatform);
        Analytics.LoginEvents.logLoginException(e);
    }

    @Override
    protected void loginGoogle() {
        Analytics.LoginScreenEvents.logGoogleLoginClick();
        // The dialog is shown before the chain starts. It is dismissed by a fail hook or by
        // handleLoginFinalSuccess.
        mProgressDialog.show();
        mProgressDialog.setMessage(getString(R.string.pbn_cloud_third_login_running));
        super.loginGoogle();
    }

    @Override
    protected void loginFb() {
        Analytics.LoginScreenEvents.logFacebookLoginClick();
        mProgressDialog.show();
        mProgressDialog.setMessage(getString(R.string.pbn_cloud_third_login_running));
        super.loginFb();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any visible dialog before super.onDestroy, so it does not outlive the window.
        // super then tears down the login helpers through cancelAll.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }



}
