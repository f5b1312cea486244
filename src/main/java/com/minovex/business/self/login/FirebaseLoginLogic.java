/*
 * Signs a Firebase user in to the app's own server, then pulls the user's synced paint data, and
 * reports through the three consumers given to the constructor. loginWithFirebase starts an
 * asynchronous chain: the Firebase ID token is fetched and posted as a sign-in request. A usable
 * reply goes to loginSuccessListener before syncUserData runs. The sync ends in
 * syncSuccessListener with a LoginResult, or, like every earlier failure, in errorListener with a
 * TLoginException whose code marks the failing step. The canceled flag and the two Call fields are
 * shared by all steps, and cancel() stops the chain at its next check. The static logout sends a
 * sign-out request and resets the local user.
 */
package com.minovex.business.self.login;

import android.support.v4.util.Consumer;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.FirebaseUser;
import com.minovex.analytics.Analytics;
import com.minovex.cache.entry.CacheEntry;
import com.minovex.cloud.user.UserManager;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.LoginRequest;
import com.minovex.restful.bean.RespStatus;
import com.minovex.restful.bean.UserSyncResp;
import com.minovex.restful.bean.paint.PaintGroup;
import com.minovex.restful.bean.paint.PaintGroupResp;
import com.minovex.restful.net.RequestFactory;
import com.minovex.restful.net.ResponseParser;
import com.minovex.restful.net.OkHttpClientFactory;
import com.debug.log.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseLoginLogic {
    /**
     * Set only by cancel() and never cleared, so an instance cannot be restarted after
     * cancellation. It is volatile because it is read from Firebase completion callbacks and from
     * OkHttp's callback threads.
     */
    private volatile boolean canceled = false;

    /**
     * Result of a successful server sign-in. It holds the parsed sign-in reply, whose data and
     * user info are non-null whenever it is built here, plus the Firebase user that produced the
     * token.
     */
    public static class ServerAuthData {
        public final UserSyncResp response;
        public final FirebaseUser user;

        ServerAuthData(UserSyncResp response, FirebaseUser user) {
            this.response = response;
            this.user = user;
        }
    }

    /**
     * Final outcome of a login. badges holds the synced paint group, or null when the server's
     * last-sync value is zero or below and no sync request is made.
     */
    public static class LoginResult {
        public final ServerAuthData auth;
        public final PaintGroup badges;

        LoginResult(ServerAuthData auth, PaintGroup badges) {
            this.auth = auth;
            this.badges = badges;
        }
    }

    /**
     * Not final, because cancel() replaces errorListener and loginSuccessListener with no-op
     * consumers; syncSuccessListener is not replaced.
     */
    private  Consumer<ServerAuthData> loginSuccessListener;
    private  Consumer<TLoginException> errorListener;
    private  Consumer<LoginResult> syncSuccessListener;

    public FirebaseLoginLogic( Consumer<ServerAuthData> loginSuccessListener,
                              Consumer<LoginResult> syncSuccessListener,
                              Consumer<TLoginException> errorListener
    ) {
        this.loginSuccessListener = loginSuccessListener;
        this.errorListener = errorListener;
        this.syncSuccessListener = syncSuccessListener;
    }

    /**
     * Returns at once; everything after it runs asynchronously, and results arrive only through
     * the three consumers.
     */
    public void loginWithFirebase(FirebaseUser firUser) {
        fetchIdToken(firUser);
    }

    /**
     * Marks the flow canceled and aborts any calls in flight. Every async callback checks canceled
     * first. errorListener and loginSuccessListener are replaced with no-op consumers here, so a
     * late callback that already passed the check reports nothing.
     */
    public void cancel() {
        canceled = true;
        if (loginCall != null) {
            loginCall.cancel();
        }
        if (syncCall != null) {
            syncCall.cancel();
        }
        loginSuccessListener = data -> { };
        syncCall = null;
        errorListener = ex -> { };
    }

    private void fetchIdToken(FirebaseUser firUser) {
        // Passing false lets Firebase return its cached token when it is still valid instead of
        // forcing a refresh.
        firUser.getIdToken(false)
                .addOnCompleteListener((OnCompleteListener<GetTokenResult>) task -> {
                    onIdTokenResult(firUser, task);
                });
    }

    /**
     * The chain continues only with a non-empty token. A successful task with a null result or an
     * empty token gives code 303. A failed task gives 304, with the cause's message if there is
     * one, else the exception's own message, else "unknown".
     */
    private void onIdTokenResult(FirebaseUser firUser, Task<GetTokenResult> task) {
        if (canceled) {
            return;
        }
        if (task.isSuccessful()) {
            GetTokenResult result = task.getResult();
            if (result != null) {
                String idToken = result.getToken();
                if (!TextUtils.isEmpty(idToken)) {
                    requestServerLogin(firUser, idToken);
                    return;
                }
            }
            // fail
            TLoginException loginEx = new TLoginException();
            loginEx.code = 303;
            loginEx.msg = "user data err";
            errorListener.accept(loginEx);
        } else {
            // fail
            TLoginException loginEx = new TLoginException();
            loginEx.code = 304;
            if (task.getException() != null) {
                if (task.getException().getCause() != null) {
                    loginEx.msg = task.getException().getCause().getMessage();
                } else {
                    loginEx.msg = task.getException().getMessage();
                }
            } else {
                loginEx.msg = "unknown";
            }
            errorListener.accept(loginEx);
        }
    }

    private void requestServerLogin(FirebaseUser firUser, String idToken) {
        // Any earlier sign-in call is cancelled before loginCall is replaced, so at most one
        // sign-in request is tracked.
        if (loginCall != null) {
            loginCall.cancel();
        }

        LoginRequest body = new LoginRequest();
        body.setIdToken(idToken);
        body.setType("firebase");
        Request request = RequestFactory.buildSignInRequest(ColorImageRepository.baseUrl, body);

        loginCall = ColorImageRepository.getInstance().getHttpClient().newCall(request);
        loginCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The identity check drops failures from a superseded call, such as the previous
                // call cancelled just before a new one was enqueued.
                if (canceled || call != loginCall) {
                    return;
                }
                e.printStackTrace();

                TLoginException loginEx = new TLoginException();
                // Network-level failure: code 400, with the message taken from the cause when
                // there is one.
                loginEx.code = 400;

                if (e.getCause() != null) {
                    loginEx.msg = e.getCause().getMessage();
                } else {
                    loginEx.msg = e.getMessage();
                }
                errorListener.accept(loginEx);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (canceled) {
                    return;
                }
                UserSyncResp resp = ResponseParser.parseResponse(response, UserSyncResp.class);
                // A null result from ResponseParser is reported as code 401.
                if (resp == null) {
                    // fail
                    TLoginException loginEx = new TLoginException();
                    loginEx.code = 401;
                    loginEx.msg = "decode body err";
                    errorListener.accept(loginEx);
                    return;
                }

                // Sign-in needs a success flag, data and user info; otherwise code 402 is reported
                // with a message naming the gap. For example, a failed reply whose status has code
                // 10 and message "bad token" gives "10:bad token".
                if (!resp.isSuccess() || resp.getData() == null || resp.getData().getUserInfo() == null) {
                    // fail
                    TLoginException loginEx = new TLoginException();
                    loginEx.code = 402;
                    if (!resp.isSuccess()) {
                        if (resp.getStatus() == null) {
                            loginEx.msg = "null status";
                        } else {
                            loginEx.msg = resp.getStatus().getCode() + ":" + resp.getStatus().getMessage();
                        }
                    } else {
                        if (resp.getData() == null) {
                            loginEx.msg = "null data";
                        } else {
                            loginEx.msg = "null uinfo";
                        }
                    }
                    errorListener.accept(loginEx);
                    return;
                }
                // ok
                ServerAuthData authData = new ServerAuthData(resp, firUser);
                // loginSuccessListener fires before the sync starts, so callers can act on the
                // signed-in user while the paint data is still loading.
                loginSuccessListener.accept(authData);
                syncUserData(authData);
            }
        });
    }

    /**
     * The requests currently in flight, read by the callbacks' identity checks and by cancel().
     */
    private Call loginCall;
    private Call syncCall;

    /**
     * Runs only after a good sign-in, so authData.response.getData() is known to be non-null here.
     */
    private void syncUserData(ServerAuthData authData) {
        if (syncCall != null) {
            syncCall.cancel();
        }

        long maxId = authData.response.getData().getLastSync();
        // A last-sync value of 0 or below is treated as nothing to fetch. The result is delivered
        // at once with null badges, and no request is sent.
        if (maxId <= 0) {
            LoginResult result = new LoginResult(authData, null);
            syncSuccessListener.accept(result);
            return;
        }

        Request request = RequestFactory.buildUserSyncRequest(ColorImageRepository.baseUrl);
        syncCall = ColorImageRepository.getInstance().getHttpClient().newCall(request);
        syncCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Same superseded-call check as in sign-in. Every sync failure reports a
                // TLoginException with a code from 500 to 507. It also logs a download-failure
                // analytics event, whose CacheEntry number differs per failure point and whose key
                // carries the message.
                if (canceled || call != syncCall) {
                    return;
                }
                e.printStackTrace();
                String msg;
                if (e.getCause() != null) {
                    msg = e.getCause().getMessage();
                } else {
                    msg = e.getMessage();
                }
                TLoginException loginEx = new TLoginException(e);
                loginEx.code = 500;
                loginEx.msg = msg;
                errorListener.accept(loginEx);
                CacheEntry entry = new CacheEntry(100);
                entry.key = msg;
                Analytics.DataSyncEvents.logDownloadFailure(entry);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (canceled) {
                    return;
                }
                // Non-2xx status: the response is closed before reporting code 501, with a message
                // such as "httpcode=404".
                if (!response.isSuccessful()) {
                    int code = response.code();
                    response.close();
                    TLoginException loginEx = new TLoginException();
                    loginEx.code = 501;
                    loginEx.msg = "httpcode=" + code;
                    errorListener.accept(loginEx);
                    CacheEntry entry = new CacheEntry(101);
                    entry.key = "httpcode=" + response.code();
                    Analytics.DataSyncEvents.logDownloadFailure(entry);
                    return;
                }
                ResponseBody httpBody = response.body();
                if (httpBody == null) {
                    response.close();
                    // fail
                    TLoginException loginEx = new TLoginException();
                    loginEx.code = 502;
                    loginEx.msg = "null body";
                    errorListener.accept(loginEx);
                    CacheEntry entry = new CacheEntry(102);
                    entry.key = "null body";
                    Analytics.DataSyncEvents.logDownloadFailure(entry);
                    return;
                }
                // string() reads the whole body into memory. The response is closed right after,
                // so no later path needs to close it.
                String bodyJson = httpBody.string();
                response.close();

                // The body is parsed twice: once as a raw JSONObject to pull out data.badge, and
                // once through Gson into PaintGroupResp. A failure in any of these steps (codes
                // 503 to 506) ends the sync.
                JSONObject jRoot;
                try {
                    jRoot = new JSONObject(bodyJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    String msg;
                    if (e.getCause() != null) {
                        msg = e.getCause().getMessage();
                    } else {
                        msg = e.getMessage();
                    }
                    TLoginException loginEx = new TLoginException();
                    loginEx.code = 503;
                    loginEx.msg = msg;
                    errorListener.accept(loginEx);
                    CacheEntry entry = new CacheEntry(103);
                    entry.key = msg;
                    Analytics.DataSyncEvents.logDownloadFailure(entry);
                    return;
                }

                PaintGroupResp pgResp = null;
                try {
                    pgResp = GsonUtil.fromJson(bodyJson, PaintGroupResp.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg;
                    if (e.getCause() != null) {
                        msg = e.getCause().getMessage();
                    } else {
                        msg = e.getMessage();
                    }
                    TLoginException loginEx = new TLoginException();
                    loginEx.code = 504;
                    loginEx.msg = msg;
                    errorListener.accept(loginEx);
                    CacheEntry entry = new CacheEntry(104);
                    entry.key = msg;
                    Analytics.DataSyncEvents.logDownloadFailure(entry);
                    return;
                }
                JSONObject jData;
                try {
                    jData = jRoot.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    String msg;
                    if (e.getCause() != null) {
                        msg = e.getCause().getMessage();
                    } else {
                        msg = e.getMessage();
                    }
                    TLoginException loginEx = new TLoginException();
                    loginEx.code = 505;
                    loginEx.msg = msg;
                    errorListener.accept(loginEx);
                    CacheEntry entry = new CacheEntry(105);
                    entry.key = msg;
                    Analytics.DataSyncEvents.logDownloadFailure(entry);
                    return;
                }
                JSONArray badgeAry;
                try {
                    badgeAry = jData.getJSONArray("badge");
                } catch (JSONException e) {
                    e.printStackTrace();
                    String msg;
                    if (e.getCause() != null) {
                        msg = e.getCause().getMessage();
                    } else {
                        msg = e.getMessage();
                    }
                    TLoginException loginEx = new TLoginException();
                    loginEx.code = 506;
                    loginEx.msg = msg;
                    errorListener.accept(loginEx);
                    CacheEntry entry = new CacheEntry(106);
                    entry.key = msg;
                    Analytics.DataSyncEvents.logDownloadFailure(entry);
                    return;
                }
                PaintGroup sync = pgResp.getData();
                // Success needs both the reply's success flag and non-null data. The raw badge
                // array is attached to the PaintGroup through setExtras before the group is handed
                // out.
                if (pgResp.isSuccess() && sync != null) {
                    sync.setExtras(badgeAry);
                    LoginResult result = new LoginResult(authData, sync);
                    syncSuccessListener.accept(result);
                    Analytics.DataSyncEvents.logDownloadSuccess();
                } else {
                    // Code 507 carries the whole body as its message. The analytics event
                    // separates three cases: a missing status, a success flag with null data, and
                    // a failed status reported as "code:message".
                    Logger.error(bodyJson);
                    TLoginException loginEx = new TLoginException();
                    loginEx.code = 507;
                    loginEx.msg = bodyJson;
                    errorListener.accept(loginEx);
                    RespStatus status = pgResp.getStatus();
                    CacheEntry entry;
                    if (status == null) {
                        entry = new CacheEntry(107);
                        entry.key = "null status";
                    } else if (pgResp.isSuccess()) {
                        entry = new CacheEntry(108);
                        entry.key = "null SyncBean";
                    } else {
                        entry = new CacheEntry(109);
                        entry.key = status.getCode() + ":" + status.getMessage();
                    }
                    Analytics.DataSyncEvents.logDownloadFailure(entry);
                }
            }
        });
    }

    /**
     * Static and independent of any login instance, and it does nothing when no user id is stored.
     * Otherwise the sign-out request is enqueued and, without waiting for its reply, the cookie
     * store is cleared and the user is reset to id 0 with null.
     */
    public static void logout() {
        Logger.debug("PbnLoginLogic", "logout");
        if (UserManager.getUserId() == null) {
            return;
        }
        Request req = RequestFactory.buildSignOutRequest(ColorImageRepository.baseUrl);
        ColorImageRepository.getInstance().getHttpClient().newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("PbnLoginLogic", "logout resp fail");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply is only logged, so it is closed without reading the body.
                response.close();
                Logger.info("PbnLoginLogic", "logout resp " + response.code());
            }
        });
        OkHttpClientFactory.clearCookieStore();
        UserManager.updateUser(0L, null);
    }
}
