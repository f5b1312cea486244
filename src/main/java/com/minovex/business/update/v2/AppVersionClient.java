/*
 * Contract for fetching update info, cancelling, recording that the dialog was shown, and exposing
 * the config base URL and the last download path.
 */
package com.minovex.business.update.v2;

import android.support.v4.util.Consumer;

import com.minovex.restful.bean.UpdateResp;

public interface AppVersionClient {

    void fetch(Consumer<UpdateResp> callback);

    void cancel();

    void setUpdateDialogShowed();

    String baseUrl();

    String getLastDownloadedFilePath();

}
