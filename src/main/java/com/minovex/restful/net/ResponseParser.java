/*
 * Turns a finished OkHttp Response into a Gson-parsed BaseResponse subtype. It returns null rather
 * than throwing for non-2xx codes, a missing or empty body, or unparseable JSON. The wrapped
 * variant returns the same outcome paired with an empty string.
 */
package com.minovex.restful.net;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.BaseResponse;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

public class ResponseParser {

    public static <T extends BaseResponse> T parseResponse(Response response, Class<T> clazz) throws IOException {
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                // body.string() reads the whole body and can be consumed only once. When the text
                // is non-empty, finally closes the response whether Gson succeeds or throws, and a
                // parse failure logs the raw text.
                String s = body.string();
                if (!TextUtils.isEmpty(s)) {
                    try {
                        return GsonUtil.fromJson(s, clazz);
                    } catch (Exception e) {
                        Logger.error("BadResp", s);
                        e.printStackTrace();
                    }finally {
                        response.close();
                    }
                }
            }
        }else {
            // A non-2xx response is not parsed, and its body is closed quietly without raising
            // errors.
            Util.closeQuietly(response.body());
        }
        return null;
    }



    public static <T extends BaseResponse> Pair<T, String> parseResponseWrapped(Response response, Class<T> clazz) throws IOException {
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                // Every failure path returns null rather than a Pair. On success the second
                // element is always an empty string.
                String s = body.string();
                if (!TextUtils.isEmpty(s)) {
                    try {
                        return new Pair<>(GsonUtil.fromJson(s, clazz), "");
                    } catch (Exception e) {
                        Logger.error("BadResp", s);
                        e.printStackTrace();
                    }finally {
                        response.close();
                    }
                }
            }
        }else {
            Util.closeQuietly(response.body());
        }
        return null;
    }
}
