/*
 * Wraps VersionInfoClient behind the AppVersionClient interface. fetch hands its callback a
 * synthetic UpdateResp only when the remote version is newer than the built-in one. A static flag,
 * set once the update dialog appears, makes later fetch calls return without sending a request.
 */
package com.minovex.business.update;

import android.support.v4.util.Consumer;

import com.minovex.business.ConfigAccessor;
import com.minovex.business.update.v2.AppVersionClient;
import com.minovex.restful.bean.RespStatus;
import com.minovex.restful.bean.UpdateResp;

public class AppVersionClientImp implements AppVersionClient {
    private static final String SERVER_CONFIG = "http://matrix.configserver.example";
    private static final String SERVER_CONFIG_TEST = "http://testmatrix.configserver.example";
    /**
     * This flag is static, so one shown dialog silences fetch on every instance until the process
     * ends, and nothing here clears it.
     */
    private static boolean isShowed;
    private VersionInfoClient versionInfoClient;

    public static AppVersionClient create() {
        return new AppVersionClientImp();
    }

    private AppVersionClientImp() {
        this.versionInfoClient = new VersionInfoClient();
    }

    @Override
    public void fetch(Consumer<UpdateResp> callback) {
        if (isShowed) return;
        String baseUrl = baseUrl();
        // The lambda is an RxJava Consumer that VersionInfoClient runs on the main thread. A null
        // result, or a version that is older, equal or unparsable, produces no callback.
        versionInfoClient.fetch(baseUrl, info -> {
            if (info != null && info.isVersionLargerThanCurrent()) {
                UpdateResp resp = new UpdateResp();
                UpdateResp.Data data = new UpdateResp.Data();
                resp.setData(data);
                // Only the update text and the version carry real values. Length and version
                // number are -1, and the package name is the literal string "null".
                data.setLen(-1L);
                data.setPackageName("null");
                data.setUpdateInfo(info.desc);
                data.setVersion(info.version);
                data.setVersionNum(-1L);
                RespStatus status = new RespStatus();
                // Status code 0 with "OK" makes the built response read as a success.
                status.setCode(0);
                status.setMessage("OK");
                resp.setStatus(status);
                callback.accept(resp);
            }
        });
    }

    @Override
    public void cancel() {
        // Destroying is permanent, because the client's destroy flag is never cleared, so later
        // fetch calls on this object deliver nothing.
        versionInfoClient.destroy();
    }

    @Override
    public void setUpdateDialogShowed() {
        isShowed = true;
    }

    @Override
    public String baseUrl() {
        // The version config comes from the server setting (this machine), not a fixed host.
        return ConfigAccessor.getConfigB();
    }

    @Override
    public String getLastDownloadedFilePath() {
        return null;
    }
}
