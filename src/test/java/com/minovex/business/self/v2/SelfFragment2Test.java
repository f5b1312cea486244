package com.minovex.business.self.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.business.main.MainActivity;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.MyWorkEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The My Works tab lists the saved works under its header; logged out, the header offers the login. */
@RunWith(RobolectricTestRunner.class)
public class SelfFragment2Test {

    @Test
    public void myWorksListsSavedWork() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        app.markExiting();
        MyWorkEntity work = new MyWorkEntity();
        work.setId("w1");
        work.setStatus(2);
        work.setProgress(2);
        work.setMaxProgress(2);
        work.setUpdateTime(System.currentTimeMillis());
        Thread insert = new Thread(() -> ColorImageRepository.getInstance().getDatabase().myWorkDao().insert(work));
        insert.start();
        insert.join();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.gotoTab(3);
        RecyclerView list = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.rv_mywork);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2) break;
            Thread.sleep(50);
        }
        assertEquals(2, list.getAdapter().getItemCount());
        TextView smallName = activity.findViewById(R.id.tv_name_small);
        assertEquals(app.getString(R.string.pbn_login), smallName.getText().toString());
    }
}
