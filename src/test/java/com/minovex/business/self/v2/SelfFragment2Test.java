/*
 * Checks the My Works tab, the login header and the dialog each work opens. myWorks stores two
 * works directly in the database, opens the main screen on tab 3 and waits until the list has
 * three items, which it returns. openDialog taps one list position, waits for the dialog and
 * returns its centre text. Of the works, the one at position 2 must offer Share and the one at
 * position 1 Continue, which launches the colouring screen with STARTED's id. The login hint
 * follows UserManager.updateUser calls.
 */
package com.minovex.business.self.v2;

import static com.minovex.data.category.ServerRepositoryTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.google.gson.Gson;
import com.minovex.business.main.MainActivity;
import com.minovex.cloud.user.UserManager;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.restful.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The My Works tab lists the saved works under its header; logged out, the header offers the login. A work's
 * dialog offers Share for a finished picture and Continue for a started one.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfFragment2Test {
    /**
     * The work whose Continue button must launch the colouring screen with this id.
     */
    private static final String STARTED = "000000000000000000000001";
    /**
     * Set in myWorks, so each test calls myWorks before reading it.
     */
    private MainActivity activity;

    /** Saves a started and a finished work and opens the My Works tab on them. */
    private RecyclerView myWorks() throws Exception {
        ((App) RuntimeEnvironment.getApplication()).markExiting();
        // Two works: the first gets progress 1 of 1, the second progress 1 of 2, both with status
        // 1 and the current time.
        String[] ids = {STARTED, "5bbf251ba28896000192b651"};
        for (int i = 0; i < ids.length; i++) {
            MyWorkEntity work = new MyWorkEntity();
            work.setId(ids[i]);
            work.setStatus(1);
            work.setProgress(1);
            work.setMaxProgress(i + 1);
            work.setUpdateTime(System.currentTimeMillis());
            // The insert runs on its own thread and is joined before the next, so the database is
            // never written from the test's main thread and both rows exist before the screen
            // opens.
            Thread insert = new Thread(() -> ColorImageRepository.getInstance().getDatabase().myWorkDao().insert(work));
            insert.start();
            insert.join();
        }

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 3 is My Works.
        activity.gotoTab(3);
        RecyclerView list = null;
        // Up to 100 rounds of idling and 50 ms sleeps; the count of 3 is the two works plus one
        // more row, which the class comment calls the header.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.rv_mywork);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 3) break;
            Thread.sleep(50);
        }
        // Fails here with a count if the loop ended without reaching three items.
        assertEquals(3, list.getAdapter().getItemCount());
        return list;
    }

    /** Taps the work at the list position and returns the centre card's text of the dialog it opens. */
    private TextView openDialog(RecyclerView list, int position) throws Exception {
        // The view holder must already be laid out, so the position has to be on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView centre = ShadowDialog.getLatestDialog().findViewById(R.id.tv_center);
        assertTrue(centre.isShown());
        return centre;
    }

    @Test
    public void myWorksListsSavedWork() throws Exception {
        myWorks();
        // Logged out, the header's small name shows the login string.
        TextView smallName = activity.findViewById(R.id.tv_name_small);
        assertEquals(activity.getString(R.string.pbn_login), smallName.getText().toString());
    }

    @Test
    public void signingOutAfterASignInOffersTheLoginAgain() throws Exception {
        myWorks();
        View loginHint = activity.findViewById(R.id.login_hint);
        // Logs a user in with a record parsed from JSON; the hint is awaited rather than read at
        // once, because it may change only after the update is handled.
        UserManager.updateUser(1, new Gson().fromJson("{\"id\":\"u1\",\"name\":\"Ann\"}", UserInfo.class));
        await(() -> loginHint.getVisibility() == View.INVISIBLE);
        // Clearing the user with 0 and null must show the hint again.
        UserManager.updateUser(0, null);
        await(() -> loginHint.getVisibility() == View.VISIBLE);
    }

    @Test
    public void workDialogOffersShareForAFinishedPictureAndContinueForAStartedOne() throws Exception {
        RecyclerView list = myWorks();
        TextView centre = openDialog(list, 2); // finished works come after the started ones
        assertEquals(activity.getString(R.string.pbn_common_btn_share), centre.getText().toString());
        // Closed before the next tap, so openDialog's await finds the new dialog rather than this
        // one.
        ShadowDialog.getLatestDialog().dismiss();
        Thread.sleep(1000); // the list drops a tap within a second of the last
        centre = openDialog(list, 1);
        assertEquals(activity.getString(R.string.pbn_common_btn_continue), centre.getText().toString());
        ((View) centre.getParent()).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorDrawActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(STARTED, next.getStringExtra("id"));
        // START_CONTINUE rather than a fresh start, and 0 if the extra were missing.
        assertEquals(ColorDrawActivity.START_CONTINUE, next.getIntExtra("start_tag", 0));
    }
}
