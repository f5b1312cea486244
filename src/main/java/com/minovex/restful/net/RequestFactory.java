/*
 * Builds OkHttp Request objects for paths under /paint/v1 on a base URL supplied by the caller;
 * nothing is sent here. Query strings are built by chained appendQuery calls, the first adding '?'
 * and later ones '&'. Several builders also read the A/B test scheme or the days since first
 * launch. JSON bodies come from GsonUtil, and the two sync uploaders reshape the serialized object
 * so its extras travel under "badge". Only the feedback request targets a configured URL and
 * attaches localized headers itself.
 */
package com.minovex.restful.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.abtest.ABTestConfigManager;
import com.minovex.business.ConfigAccessor;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.StringUtils;
import com.minovex.restful.bean.LoginRequest;
import com.minovex.restful.bean.paint.PaintGroupRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFactory {

    private static String appendQuery(String url, String key, String value) {

        if (TextUtils.isEmpty(key)) {
            return url;
        }

        int pos = url.lastIndexOf('?');
        char splicer;
        if (pos > 0) {
            splicer = '&';
        } else {
            splicer = '?';
        }
        value = TextUtils.isEmpty(value) ? "" : value;
        url = url + splicer + key + "=" + value;
        return url;
    }

    private static String appendIntQuery(String url, String key, int value) {

        // Concatenation turns 0 into "0", so a zero value is still sent rather than treated as
        // empty.
        return appendQuery(url, key, "" + value);
    }

    private static String addGroupNumber(String url) {
        // Reads imageGroupNum from the scheme on every call. Because the key is non-empty, an
        // empty group number still adds "groupNumber=".
        String groupNumber = ABTestConfigManager.getInstance().loadScheme(App.getInstance()).imageGroupNum;
        return appendQuery(url, "groupNumber", groupNumber);
    }

    public static Request buildCategoryRequest(String base) {

        // Only groupNumber is added, giving base + "/paint/v1/paintCategory?groupNumber=G".
        String url = base + "/paint/v1/paintCategory";
        url = addGroupNumber(url);
        Request.Builder builder = new Request.Builder()
                .get()
                .url(url);
        return builder.build();
    }

    private static boolean isContainColoredEnabled() {
        // True on API levels above 19 unless the scheme's coloredPic is exactly "a". A null
        // coloredPic counts as enabled, since "a".equals(null) is false.
        if (Build.VERSION.SDK_INT <= 19) {
            return false;
        } else {
            String feature = ABTestConfigManager.getInstance().loadScheme(App.getInstance()).coloredPic;
            return !"a".equals(feature);
        }
    }

    public static Request buildPaintsRequest(String base, String category, int limit, int page) {
        int days = AppUsageTracker.getDaysSinceFirstLaunch();
        String url = base + "/paint/v1/paintCategory/" + category + "/paints";

        // Pages are zero-based and offset is limit * page, so limit 20 and page 2 request offset
        // 40. The query order is limit, offset, day, groupNumber, contain_colored.
        url = appendIntQuery(url, "limit", limit);
        url = appendIntQuery(url, "offset", limit * page);
        url = appendIntQuery(url, "day", days);
        url = addGroupNumber(url);
        url = appendQuery(url, "contain_colored", (isContainColoredEnabled()) ? "yes" : "no");
        Request.Builder builder = new Request.Builder()
                .get()
                .url(url);
        return builder.build();
    }

    public static Request buildPaintRequest(String base, String id) {
        // The id goes into the path as given; groupNumber is the only query parameter.
        String url = base + "/paint/v1/paint/" + id;
        url = addGroupNumber(url);
        Request.Builder builder = new Request.Builder()
                .get()
                .url(url);
        return builder.build();
    }

    public static Request buildBonusRequest(String base, String lang) {
        // lang becomes the last path segment, with no query and no group number.
        String url = base + "/paint/v1/opetation/bonus/" + lang;
        Request.Builder builder = new Request.Builder()
                .get()
                .url(url);
        return builder.build();
    }

    public static Request buildNewsRequest(String base, String etag) {
        String url = base + "/paint/v1/opetation/news";
        Request.Builder builder = new Request.Builder();

        // With no stored etag the news is fetched with GET. Otherwise a HEAD request carries the
        // etag in an "eTag" header, so the reply has headers only and no body.
        if (StringUtils.isEmpty(etag)) {
            // 首次拉取
            builder.get();
        } else {
            // 增量拉取
            builder.head();
            builder.addHeader("eTag", etag);
        }

        builder.url(url);
        return builder.build();
    }

    public static Request buildDailyRequest(String base) {
        String url = base + "/paint/v1/daily";

        String groupNumber = ABTestConfigManager.getInstance().loadScheme(App.getInstance()).imageGroupNum;

        int days = AppUsageTracker.getDaysSinceFirstLaunch();
        // Always asks for one item at offset 0, producing a query such as
        // "?day=12&limit=1&offset=0&groupNumber=G". groupNumber is read inline here rather than
        // through addGroupNumber, but lands under the same key.
        url = appendIntQuery(url, "day", days);
        int limit = 1;
        url = appendIntQuery(url, "limit", limit);
        int offset = 0;
        url = appendIntQuery(url, "offset", offset);
        url = appendQuery(url, "groupNumber", groupNumber);

        Request.Builder builder = new Request.Builder()
                .get()
                .url(url);
        return builder.build();
    }

    public static Request buildPackRequest(String base) {
        String url = base + "/paint/v1/operation/pack";
        Request.Builder builder = new Request.Builder()
                .get()
                .url(url);
        return builder.build();
    }

    public static Request buildSignInRequest(String base, LoginRequest loginRequest) {
        // Posts the LoginRequest as JSON to a URL ending in sign_in. OkHttpClientFactory's cookie
        // jar stores cookies only from URLs with that ending.
        String url = base + "/paint/v1/sign_in";
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), GsonUtil.toJson(loginRequest));
        Request.Builder builder = new Request.Builder().url(url).post(body);
        return builder.build();
    }


    public static Request buildSignOutRequest(String base) {
        // Uses GET and sends no body.
        String url = base + "/paint/v1/sign_out";
        Request.Builder builder = new Request.Builder()
                .url(url).get();
        return builder.build();
    }

    /**
     * 用户基本信息
     */
    public static Request buildUserMeRequest(String base) {
        String url = base + "/paint/v1/user/me";

        Request.Builder builder = new Request.Builder()
                .url(url)
                .get();
        return builder.build();
    }

    /**
     * 同步作品
     */
    public static Request buildUserSyncRequest(String base) {
        String url = base + "/paint/v1/user/sync";

        Request.Builder builder = new Request.Builder()
                .url(url)
                .get();
        return builder.build();
    }


    /**
     * 上传作品
     */
    public static Request buildUserSyncPostRequest(String base, PaintGroupRequest paintGroupRequest) {


        String url = base + "/paint/v1/user/sync";
        // The extras are detached from the caller's object, which is left with null extras after
        // this call, and re-attached by hand under the "badge" key. If extras is null,
        // JSONObject.put removes the key, so no badge is written.
        JSONArray extras = paintGroupRequest.getExtras();
        paintGroupRequest.setExtras(null);
        String s = GsonUtil.toJson(paintGroupRequest);
        try {
            JSONObject jsonObject = new JSONObject(s);
            jsonObject.put("badge", extras);
            s = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            s = GsonUtil.toJson(paintGroupRequest);
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), s);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(body);
        return builder.build();
    }

    /**
     * 更新作品状态
     */
    public static Request buildUserSyncPutRequest(String base, PaintGroupRequest paintGroupRequest) {
        String url = base + "/paint/v1/user/sync";

        String s;
        // Unlike the POST variant, null extras skip the JSON round trip and the object is
        // serialized directly. Otherwise the extras move to "badge" the same way, and the caller's
        // object is left with null extras.
        JSONArray extras = paintGroupRequest.getExtras();
        if (extras == null) {
            s = GsonUtil.toJson(paintGroupRequest);
        } else {
            paintGroupRequest.setExtras(null);
            s = GsonUtil.toJson(paintGroupRequest);
            try {
                JSONObject jsonObject = new JSONObject(s);
                jsonObject.put("badge", extras);
                s = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
                s = GsonUtil.toJson(paintGroupRequest);
            }
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), s);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .put(body);
        return builder.build();
    }

    public static Request buildDeleteWorkRequest(String base, String paintId) {
        // paintId is appended to the path unencoded, and the DELETE has no body.
        String url = base + "/paint/v1/user/mywork/" + paintId;
        Request.Builder builder = new Request.Builder()
                .url(url)
                .delete();
        return builder.build();
    }

    /**
     * 上传用户图片:签名请求
     * 给定用户id和文件名
     */
    public static Request buildUploadSignRequest(String base, String userId, String fileName, String contentType) {
        String url = base + "/paint/v1/misc/signUploadRequest";

        // The key has the form paintByNumber/userUpload/<userId>/<fileName>, so user u1 and file
        // a.png give paintByNumber/userUpload/u1/a.png.
        String key = "paintByNumber/userUpload/" + userId + "/" + fileName;
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, so the body may lack contentType. The final body is
        // logged verbatim at verbose level.
        try {
            jsonObject.put("key", key);
            jsonObject.put("contentType", contentType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), s);
        Logger.verbose(s);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(body);

        return builder.build();
    }

    public static Request buildFeedbackRequest(int star, String feedback, boolean isLocalized) {
        String date = formatDate(System.currentTimeMillis());
        int deviceVersion = Build.VERSION.SDK_INT;
        String deviceDisplay = Build.DISPLAY;
        String deviceSize = screenSize(App.getInstance());
        String deviceBrand = Build.BRAND;

        // Fields are sent as a form, not JSON. addEncoded takes the fixed values as already
        // encoded, while add percent-encodes the user's feedback text.
        FormBody body = new FormBody.Builder()
                .addEncoded("app", "com.coloringgame.artdesgin")
                .addEncoded("today", date)
                .addEncoded("device_version", String.valueOf(deviceVersion))
                .addEncoded("device_display", deviceDisplay)
                .addEncoded("device_resolution", deviceSize)
                .addEncoded("device_brand", deviceBrand)
                .addEncoded("version_name", "1.19.4")
                .addEncoded("version_code", String.valueOf(553))
                .add("feedback", feedback)
                .addEncoded("star", String.valueOf(star))
                .build();

        final Map<String, String> commonHeaders = CommonHeaders.buildLocalizedHeaders(App.getInstance());
        Request.Builder builder = new Request.Builder();
        builder.url(feedbackUrl(isLocalized)).post(body);
        // The localized headers (apiVersion "1", country, language) are copied onto this request
        // directly rather than coming from an interceptor.
        for (Map.Entry<String, String> en : commonHeaders.entrySet()) {
            builder.addHeader(en.getKey(), en.getValue());
        }
        return builder.build();
    }


    private static String formatDate(long time) {
        // The time is truncated to local midnight before formatting. This does not change the
        // yyyyMMdd day, and the format uses the default locale, unlike CommonHeaders.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendar.getTime());
    }

    private static String screenSize(Context context) {

        // Gives the display size in pixels as width x height, such as "1080x2340".
        return context.getResources().getDisplayMetrics().widthPixels + "x" +
                context.getResources().getDisplayMetrics().heightPixels;
    }
    private static String feedbackUrl(boolean isLocalized) {
        return isLocalized ? ConfigAccessor.getConfigF() + "/feedback" : ConfigAccessor.getConfigF() + "/feedback";
    }

}
