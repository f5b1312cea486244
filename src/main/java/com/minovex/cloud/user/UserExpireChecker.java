/*
 * Sends the user-me request built by RequestFactory over the repository's shared OkHttp client to
 * probe whether the stored login still holds. check is the throttled fire-and-forget path: it
 * skips while a request is in flight or within 10 seconds of the last completion, and ignores the
 * result. checkForResult always sends and maps the response to one of three callbacks. Both paths
 * share the requesting flag and lastCheckTime, which every completion updates.
 */
package com.minovex.cloud.user;

import java.io.IOException;

import com.debug.log.Logger;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.restful.net.RequestFactory;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

final class UserExpireChecker {

    /**
     * Set before enqueueing and cleared in either callback; volatile because callbacks run on
     * OkHttp's dispatcher threads.
     */
    private static volatile boolean requesting;

    /**
     * Time the last request finished, not started; it is 0 until then, so the first check always
     * passes the interval test.
     */
    private static long lastCheckTime;

    static void check() {
        Logger.debug("UserExpireChecker", "check");
        long now = System.currentTimeMillis();
        if (requesting) {
            Logger.debug("UserExpireChecker", "skip, request running");
            return;
        }
        // Example: a request finished at 5,000 ms and check runs at 12,000 ms, so 7,000 < 10,000
        // and it is skipped; at 15,000 ms it sends.
        if (now - lastCheckTime < 10_000) {
            Logger.debug("UserExpireChecker", "skip, too frequency");
            return;
        }
        Logger.info("UserExpireChecker", "send request");
        sendRequest();
    }

    /**
     * Skips both the in-flight and the 10-second guards but still sets them, so a check call made
     * meanwhile is held off.
     */
    static void checkForResult(Runnable onSuccess, Runnable onFailure, Runnable onUnauthorized) {
        Logger.debug("UserExpireChecker", "checkForResult");
        Logger.info("UserExpireChecker", "send request");
        sendRequestWithCallbacks(onSuccess, onFailure, onUnauthorized);
    }

    private static void sendRequest() {
        requesting = true;
        final Request request = RequestFactory.buildUserMeRequest(ColorImageRepository.baseUrl);
        ColorImageRepository.getInstance().getHttpClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.warn("UserExpireChecker", "fail");
                        lastCheckTime = System.currentTimeMillis();
                        requesting = false;
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        response.close();
                        Logger.debug("UserExpireChecker", "resp");
                        lastCheckTime = System.currentTimeMillis();
                        requesting = false;
                    }
                });
    }

    public static void sendRequestWithCallbacks(Runnable onSuccess, Runnable onFailure, Runnable onUnauthorized) {
        requesting = true;
        final Request request = RequestFactory.buildUserMeRequest(ColorImageRepository.baseUrl);
        ColorImageRepository.getInstance().getHttpClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.warn("UserExpireChecker", "fail");
                        lastCheckTime = System.currentTimeMillis();
                        requesting = false;
                        onFailure.run();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        response.close();
                        Logger.debug("UserExpireChecker", "resp");
                        lastCheckTime = System.currentTimeMillis();
                        requesting = false;
                        // 401 is tested first because it would also count as unsuccessful; only it
                        // means the login is rejected, while other non-2xx codes go to onFailure.
                        // All three callbacks run on an OkHttp thread, not the main thread.
                        if (response.code() == 401) {
                            onUnauthorized.run();
                        } else if (response.isSuccessful()) {
                            onSuccess.run();
                        } else {
                            onFailure.run();
                        }
                    }

                });
    }
}
