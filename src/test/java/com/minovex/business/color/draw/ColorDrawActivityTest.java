/*
 * Runs a sample picture end to end under Robolectric. The test opens the colouring screen, taps
 * the centre of every area of each selected colour, and follows the finish page that the screen
 * starts for result. The expected areas, colours and tap points come from the picture's files
 * under src/main/assets/locald, the same assets the screen loads. waitFor keeps redrawing the
 * current screen until a condition holds, since the screens load and fill asynchronously. Other
 * tests cover leaving while a fill step is still queued, saving to the media store, and setting a
 * picture from the server as wallpaper.
 */
package com.minovex.business.color.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.business.achieve.AchieveActivity;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.pay.TipManager;
import com.minovex.codec.parse.ColorGroupParser;
import com.minovex.codec.parse.ColorRegionParser;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.model.CenterCell;
import com.minovex.color.fill.model.step.CallbackStep;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.fill.model.ColorArea;
import com.minovex.data.category.ServerRepositoryTest;
import com.minovex.shadows.ShadowWallpaperManager;
import com.minovex.stubserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** A sample picture opened (from its local assets or the server), coloured by taps, and finished, which reaches the first achievement; then its finish page's actions. */
@RunWith(RobolectricTestRunner.class)
public class ColorDrawActivityTest {
    /**
     * Id of the sample picture, whose files sit in the local assets folder of that name.
     */
    private static final String ID = "000000000000000000000001";

    /**
     * Reads one of a picture's asset files as UTF-8, using a path relative to the working
     * directory.
     */
    private static String read(String id, String name) throws Exception {
        return new String(Files.readAllBytes(new File("src/main/assets/locald/" + id + "/" + name).toPath()), "UTF-8");
    }

    /**
     * Decor view that waitFor redraws; it switches from the colouring screen to the finish page.
     */
    private View screen;
    /**
     * Only the wallpaper test starts a server, so tearDown stops one only when it is set.
     */
    private GameServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        ColorScreens.drawUntil(screen, 600, done);
    }

    /** Opens the picture and waits until its first colour is selected. */
    private ActivityController<ColorDrawActivity> open(String id) throws Exception {
        Application app = ColorScreens.afterSplash();
        // Achievement tasks are loaded before the screen starts, so the achievement reached at the
        // end is counted.
        AchieveManager.getInstance().loadTasks(true); // as the splash screen does
        Intent intent = new Intent(app, ColorDrawActivity.class).putExtra("id", id)
                .putExtra("start_tag", ColorDrawActivity.START_FIRST).putExtra("cate_name", "sample");
        ActivityController<ColorDrawActivity> controller = Robolectric.buildActivity(ColorDrawActivity.class, intent).setup();
        FillColorImageView view = controller.get().findViewById(R.id.fillColorImageView);
        screen = controller.get().getWindow().getDecorView();
        // Waits until the view has loaded the picture.
        waitFor(view::isReady);
        // the first colour is selected by itself once the picture is ready
        waitFor(() -> view.getSelectedBlockNo() != null);
        // the first-time guide shows that selection again half a second later
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return controller;
    }

    /** Opens the picture, taps every area colour by colour, and opens the finish page that the last colour starts. */
    private FinishColoringActivity colourAndFinish(String id) throws Exception {
        // plan gives each colour's areas and colour string. centers maps an area number to one
        // point that is used both for the tap and for reading the edited bitmap.
        ColorArea[] plan = ColorGroupParser.parseColorGroups(read(id, "plan"));
        HashMap<Integer, CenterCell> centers = ColorRegionParser.parseRegions(read(id, "center"));
        ActivityController<ColorDrawActivity> controller = open(id);
        ColorDrawActivity activity = controller.get();
        FillColorImageView view = activity.findViewById(R.id.fillColorImageView);

        // Each pass fills whichever colour the screen has selected, which need not follow plan
        // order, so passes are counted rather than indexed. With three colours, the waits are for
        // 1, 2 and then 3 completed blocks.
        for (int filled = 0; filled < plan.length; filled++) {
            int block = view.getSelectedBlockNo();
            for (int area : plan[block].areas) {
                CenterCell c = centers.get(area);
                // Every tap on an area of the selected colour must be accepted.
                assertTrue(view.onAreaClick(c.posX, c.posY));
            }
            final int done = filled + 1;
            waitFor(() -> view.getFillCompleteBlocks().length == done);
            CenterCell first = centers.get(plan[block].areas.iterator().next());
            // The tap point of the colour's first area must now hold that colour exactly.
            assertEquals(Color.parseColor(plan[block].color), view.getEditedBitmap().getPixel(first.posX, first.posY));
            // The selection moves to another colour by itself, except after the last colour, when
            // the finish page starts instead.
            if (done < plan.length) {
                waitFor(() -> view.getSelectedBlockNo() != null && view.getSelectedBlockNo() != block);
            }
        }

        // The finish page is started for result, so it is read from the queue of activities
        // started for result.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent finish = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FinishColoringActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals(id, finish.getStringExtra("id"));
        // The intent carries the picture id and an idle_bitmap extra, and the thumbnail file has
        // been written by this point.
        assertNotNull(finish.getStringExtra("idle_bitmap"));
        assertTrue(CacheFiles.getThumbFile(id).exists());
        // The colouring screen is taken to destroyed before the finish page is built from the
        // captured intent.
        controller.pause().stop().destroy();

        FinishColoringActivity page = Robolectric.buildActivity(FinishColoringActivity.class, finish).setup().get();
        screen = page.getWindow().getDecorView();
        return page;
    }

    @Test
    public void tapsFillThePictureAndTheLastColourOpensTheFinishPage() throws Exception {
        FinishColoringActivity page = colourAndFinish(ID);
        // the finish page replays the colouring, then "continue" leaves it
        FillColorImageView replay = page.findViewById(R.id.fillColorImageView);
        // Centre of area 1; the replay paints it away from white.
        CenterCell c = ColorRegionParser.parseRegions(read(ID, "center")).get(1);
        // Waits for the replay to load and the continue button to appear, then for area 1 to be
        // painted.
        waitFor(() -> replay.isReady() && page.findViewById(R.id.tvContinue).isShown());
        waitFor(() -> Color.WHITE != replay.getEditedBitmap().getPixel(c.posX, c.posY));
        page.findViewById(R.id.tvContinue).performClick();
        waitFor(page::isFinishing);
        // Continue finishes the page with RESULT_OK.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).getResultCode());
        // the first achievement is reached; claiming its card on the achievements screen adds its hints
        assertTrue(AchieveManager.getInstance().getIds(AchieveEventData.AchieveEvent.NONE, false).contains("first_work"));
        // The test takes the first card on the achievements screen as first_work's; clicking that
        // card's sub-item claims it and adds two to the paid hint count.
        int hints = TipManager.getPayedTipCount();
        RecyclerView cards = Robolectric.buildActivity(AchieveActivity.class).setup().get().findViewById(R.id.recycle);
        ((RecyclerView) cards.getChildAt(0).findViewById(R.id.achieve_subitem_recycle)).getChildAt(0).performClick();
        assertEquals(hints + 2, TipManager.getPayedTipCount());
    }

    @Test
    public void leavingBeforeTheExitSaveRanStillSavesAndCloses() throws Exception {
        ActivityController<ColorDrawActivity> controller = open(ID);
        ColorDrawActivity activity = controller.get();
        FillColorImageView view = activity.findViewById(R.id.fillColorImageView);
        ColorArea selected = ColorGroupParser.parseColorGroups(read(ID, "plan"))[view.getSelectedBlockNo()];
        CenterCell c = ColorRegionParser.parseRegions(read(ID, "center")).get(selected.areas.iterator().next());
        // Taps one area of the selected colour and waits until that area shows the colour.
        assertTrue(view.onAreaClick(c.posX, c.posY));
        waitFor(() -> Color.parseColor(selected.color) == view.getEditedBitmap().getPixel(c.posX, c.posY));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // the fill thread is kept busy, so the exit save waits behind it until the screen has stopped
        CountDownLatch busy = new CountDownLatch(1);
        // A step that blocks on the latch is queued on the fill thread, so any work queued behind
        // it waits.
        CallbackStep hold = new CallbackStep();
        hold.action = () -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        view.runTask(hold);
        activity.onBackPressed(); // the first back press asks whether to leave
        activity.onBackPressed();
        // Pause and stop run while the fill thread is still blocked.
        controller.pause().stop();
        // Releasing the latch lets the queued save run, and the result must still become
        // RESULT_CHANGED after the screen has stopped.
        busy.countDown();
        waitFor(() -> shadowOf(activity).getResultCode() == ColorDrawActivity.RESULT_CHANGED);
    }

    @Test
    public void downloadOnTheFinishPageSavesThePictureToTheMediaStore() throws Exception {
        FinishColoringActivity page = colourAndFinish(ID);
        waitFor(() -> page.findViewById(R.id.fDownload).isShown());
        // Storage permission is granted just before the tap.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.fDownload).performClick();
        // Success shows the saved toast and leaves exactly one row among external images.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.pbn_toast_img_saved), ShadowToast.getTextOfLatestToast());
        try (Cursor saved = page.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, saved.getCount());
        }
    }

    @Test
    public void aWallpaperSizePictureFromTheServerIsSetAsWallpaperFromItsFinishPage() throws Exception {
        // Serves pictures from the local assets folder, so wallpaper1 is fetched through the
        // server.
        server = ServerRepositoryTest.startServer(new File("src/main/assets/locald"));
        ShadowStatFs.registerStats(App.getInstance().getCacheDir(), 1000, 1000, 1000); // free space for the download
        FinishColoringActivity page = colourAndFinish("wallpaper1");
        waitFor(() -> page.findViewById(R.id.ivWallpaper) != null && page.findViewById(R.id.ivWallpaper).isShown());
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, Pictures sits under the external storage that the file provider shares
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((View) page.findViewById(R.id.ivWallpaper).getParent()).performClick();
        // Once the wallpaper is set, the thumbnail must be taller than it is wide, and the
        // wallpaper must have the thumbnail's width and height.
        waitFor(() -> ShadowWallpaperManager.getWallpaper() != null);
        Bitmap thumb = BitmapFactory.decodeFile(CacheFiles.getThumbFile("wallpaper1").getPath());
        assertTrue(thumb.getHeight() > thumb.getWidth());
        assertEquals(thumb.getWidth(), ShadowWallpaperManager.getWallpaper().getWidth());
        assertEquals(thumb.getHeight(), ShadowWallpaperManager.getWallpaper().getHeight());
    }
}
