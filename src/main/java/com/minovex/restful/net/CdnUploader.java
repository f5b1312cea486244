/*
 * Uploads a local file with an HTTP PUT to a URL the caller has already prepared, and reports the
 * ETag that the server returns.
 */
package com.minovex.restful.net;

import android.text.TextUtils;

import com.debug.log.Logger;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CdnUploader {

    /**
     * 上传文件到cdn
     */
    public static String uploadToCdn(OkHttpClient client, String uploadUrl, File uploadFile, String contentType) {
        String eTag = null;

        // The file is streamed as the body with the given content type. The method returns null
        // when execute throws, when the status is not 2xx, or when the etag header is missing or
        // empty.
        RequestBody requestBody = RequestBody.create(MediaType.parse(contentType), uploadFile);
        Request request = new Request.Builder().put(requestBody).url(uploadUrl).build();

        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (response.isSuccessful()) {
            eTag = response.header("etag");
            if (TextUtils.isEmpty(eTag)){
                Logger.warn("no etag found in resp header");
                response.close();
                return null;
            }
            // Surrounding quotes are stripped, so a header value of "\"abc\"" becomes abc. The
            // response is closed on every path after execute, including this one.
            eTag = eTag.replaceAll("\"","");
            Logger.debug("upload cdn succ " + eTag);
            response.close();
            return eTag;
        } else {
            response.close();
            return null;
        }
    }
}
