/*
 * Shows the update dialog for one UpdateResp.Data and tells the version client it has been shown,
 * so later fetch calls stop.
 */
package com.minovex.business.update;

import android.app.Activity;

import com.coloringgame.artdesgin.R;
import com.minovex.business.update.v2.AppVersionClient;
import com.minovex.business.update.v2.UpdateUI;
import com.minovex.common.util.GooglePlayUtils;
import com.minovex.library.base.ToastUtil;
import com.minovex.restful.bean.UpdateResp;
import com.minovex.ui.dialog.UpdateDialog;

public class UpdateUIImp implements UpdateUI {

    private final Activity mActivity;
    private final AppVersionClient mVersionClient;
    private UpdateDialog mDialog;

    public static UpdateUIImp create(Activity activity, AppVersionClient client) {
        return new UpdateUIImp(activity, client);
    }

    private UpdateUIImp(Activity activity, AppVersionClient versionClient) {
        mActivity = activity;
        mVersionClient = versionClient;
    }

    @Override
    public void handleUpdateInfo(UpdateResp.Data data) {
        // This dismisses a dialog that is still open, so repeated updates replace it instead of
        // stacking.
        if (mDialog != null) mDialog.dismiss();
        mDialog = new UpdateDialog(mActivity, data.getUpdateInfo(), () -> {
            // The callback passed to the dialog only shows an error toast when GooglePlayUtils
            // reports the store unavailable.
            if (!GooglePlayUtils.isAvailable(mActivity.getApplicationContext())) {
                ToastUtil.show(R.string.pbn_err_msg_google_play_not_available);
            }
        });
        mDialog.show();
        // The client is marked only after show(), so a dialog that fails to show leaves fetching
        // enabled.
        mVersionClient.setUpdateDialogShowed();
    }

    @Override
    public void destroy() {
        // mDialog is not cleared here, so a later handleUpdateInfo would dismiss it again before
        // creating a new one.
        if (mDialog != null) mDialog.dismiss();
    }

}
