package com.minovex.business.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.util.Consumer;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.minovex.business.update.v2.AppVersionClient;
import com.minovex.restful.bean.UpdateResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The update prompt shows the server's tips, and "Update" opens the app's Play Store listing. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUIImpTest {
    /**
     * Set only by the stub's setUpdateDialogShowed, so a true value shows the prompt reported
     * itself.
     */
    private boolean marked;

    @Test
    public void updateButtonOpensPlayListing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateResp.Data data = new UpdateResp.Data();
        data.setUpdateInfo("New pictures and fixes");
        // fetch never calls back, so the only update data is what handleUpdateInfo receives below.
        UpdateUIImp.create(activity, new AppVersionClient() {
            public void fetch(Consumer<UpdateResp> callback) { }
            public void cancel() { }
            public void setUpdateDialogShowed() { marked = true; }
            public String baseUrl() { return ""; }
            public String getLastDownloadedFilePath() { return null; }
        }).handleUpdateInfo(data);

        // ShadowDialog records the most recent dialog shown, which is the update prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New pictures and fixes", ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());
        assertTrue(marked);
        dialog.findViewById(R.id.cv_update).performClick();

        // Read from the application's shadow, so the start is found whichever context launched it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
        // com.android.vending is the Play Store app's package.
        assertEquals("com.android.vending", intent.getPackage());
    }
}
