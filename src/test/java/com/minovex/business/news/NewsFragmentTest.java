package com.minovex.business.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.business.main.MainActivity;
import com.minovex.stubserver.GameServer;
import com.minovex.data.category.ServerRepositoryTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The news page lists the news the server sends. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    private GameServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
    }

    @Test
    public void newsListShowsServerNews() throws Exception {
        server = ServerRepositoryTest.startServer(new File("src/main/assets/locald"));
        ((App) RuntimeEnvironment.getApplication()).markExiting();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewsFragment fragment = new NewsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.onStateChanged(true);

        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = list.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("New pictures", title.getText().toString());
    }
}
