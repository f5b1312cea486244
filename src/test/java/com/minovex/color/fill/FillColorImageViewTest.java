/*
 * Builds a FillColorImageView from a sample picture's region, line art, colour plan and label
 * centres, then colours areas by calling onAreaClick or by dispatching real touch events. Fills
 * run on the view's drawing thread, so each check first queues a marker step and waits for it,
 * then idles the main looper. A recording listener turns the view's callbacks into strings in
 * events, which the tests compare with expected sequences. The tests cover accepted and refused
 * taps, completion of every colour, restoring from a saved area map, drawing to a screen bitmap,
 * and a hint requested before layout.
 */
package com.minovex.color.fill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.minovex.codec.parse.ColorGroupParser;
import com.minovex.codec.parse.ColorRegionParser;
import com.minovex.color.fill.bitmap.BitmapLoader;
import com.minovex.color.fill.model.AreaBounds;
import com.minovex.color.fill.model.CenterCell;
import com.minovex.color.fill.model.source.BitmapSource;
import com.minovex.color.fill.model.step.CallbackStep;
import com.minovex.fill.model.ColorArea;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A sample picture coloured through the view, its drawing thread and the Java filler. */
@RunWith(RobolectricTestRunner.class)
public class FillColorImageViewTest {
    private static final String DIR = "src/main/assets/locald/000000000000000000000001/";
    /**
     * Each plan entry is one colour block, with its hex colour and its set of area ids; the block
     * index is its position in this array.
     */
    private final ColorArea[] plan = ColorGroupParser.parseColorGroups(read("plan"));
    /**
     * Area id mapped to its label centre in bitmap coordinates; tap and pixelOf both use these
     * points.
     */
    private final HashMap<Integer, CenterCell> centers = ColorRegionParser.parseRegions(read("center"));
    /**
     * Listener callbacks are appended here in order, and the tests compare the whole list or its
     * last entry.
     */
    private final List<String> events = new ArrayList<>();
    private FillColorImageView view;

    private static String read(String name) {
        try {
            return new String(Files.readAllBytes(new File(DIR + name).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Set up as ColorDrawInitTask and ColorViewMediator do, with saved progress when given. */
    private FillColorImageView open(HashMap<Integer, AreaBounds> saved) {
        BitmapFactory.Options mutable = new BitmapFactory.Options();
        // The region bitmap is decoded mutable while the two line-art bitmaps are not; only the
        // region one is passed as the second restoreState argument.
        mutable.inMutable = true;
        // The fill bitmaps use the resolution for a 1:1 picture, and the displayed line art uses
        // the canvas size for the same ratio.
        int[] wh = FillTypeUtil.getResolution(1, 1);
        Bitmap region = BitmapLoader.decodeScaled(DIR + "region", wh[0], wh[1], mutable);
        int[] canvas = FillTypeUtil.getCanvasSize(1, 1);
        Bitmap lineArt = BitmapLoader.decodeScaled(DIR + "png", canvas[0], canvas[1], null);
        Bitmap repaint = BitmapLoader.decodeScaled(DIR + "png", wh[0], wh[1], null);
        HashMap<Integer, Set<Integer>> blocks = new HashMap<>();
        // Maps each block index to its area ids, using the same indexing as plan, so
        // selectBlock(i, …) and getAreaFillCount(i) refer to plan[i].
        for (int i = 0; i < plan.length; ++i) {
            blocks.put(i, plan[i].areas);
        }
        FillColorImageView v = new FillColorImageView(RuntimeEnvironment.getApplication());
        // A null saved map opens a fresh picture, while a map from getAreaMap() restores earlier
        // fills.
        v.restoreState(repaint, region, null, saved, null, new HashMap<>(centers), blocks, false, 1, 1);
        v.setImageSource(BitmapSource.of(lineArt));
        v.setColorByNumListener(new FillActions() {
            // The listener records only the callbacks the tests assert on; onDestroy is recorded
            // as "wrong", and the first test expects it after a tap on an area of another colour.
            @Override public void onReset() { events.add("noColour"); }
            @Override public void onFillStart() { }
            @Override public void onTouchAt(int block, int filled, int total) { events.add("area " + block + " " + filled + "/" + total); }
            @Override public void onTouch(int completed, int total) { events.add("blocks " + completed + "/" + total); }
            @Override public boolean isBusy() { return false; }
            @Override public void onDestroy() { events.add("wrong"); }
        });
        // Assigning to the field lets release() clean up even when a test fails before it
        // finishes.
        return view = v;
    }

    @After
    public void release() {
        if (view != null) {
            view.release();
        }
    }

    /** Waits until the drawing thread has run every queued step, then delivers its messages. */
    private void settle(FillColorImageView v) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        CallbackStep step = new CallbackStep();
        step.action = done::countDown;
        v.runTask(step);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Idling the main looper handles anything the view posted to it, so events and pixels are
        // read after those messages are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int color(int block) {
        // Plan colours are hex strings, so they are parsed to ARGB ints before being compared with
        // pixels.
        return Color.parseColor(plan[block].color);
    }

    private int pixelOf(FillColorImageView v, int area) {
        CenterCell c = centers.get(area);
        // Reads the edited fill bitmap, not the screen, at the area's label centre.
        return v.getEditedBitmap().getPixel(c.posX, c.posY);
    }

    private void tap(FillColorImageView v, int area) {
        CenterCell c = centers.get(area);
        // onAreaClick takes bitmap coordinates, so no layout or touch dispatch is needed.
        v.onAreaClick(c.posX, c.posY);
    }

    @Test
    public void tapFillsAnAreaOfTheSelectedColourAndRefusesAnother() throws Exception {
        FillColorImageView v = open(null);
        // Area ids, not block indices: area 1 belongs to block 0 and area 2 does not.
        int sky = 1, sun = 2;
        v.selectBlock(0, color(0));
        tap(v, sky);
        tap(v, sun);
        settle(v);
        assertEquals(color(0), pixelOf(v, sky));
        // The refused area stays white, and the listener reports block 0 with one of its two areas
        // filled, then the refusal.
        assertEquals(Color.WHITE, pixelOf(v, sun));
        assertEquals("[area 0 1/2, wrong]", events.toString());
    }

    @Test
    public void fillingEveryAreaCompletesEveryColourAndRestores() throws Exception {
        FillColorImageView v = open(null);
        for (int block = 0; block < plan.length; block++) {
            v.selectBlock(block, color(block));
            // Settling after the selection lets the drawing thread take the new colour before any
            // tap of that block.
            settle(v);
            for (int area : plan[block].areas) {
                tap(v, area);
            }
            settle(v);
        }
        // The final callback reports every block complete, e.g. "blocks 5/5" for a five-block
        // plan.
        assertEquals("blocks " + plan.length + "/" + plan.length, events.get(events.size() - 1));
        assertEquals(plan.length, v.getFillCompleteBlocks().length);
        // An edit state of 2 is the value the view reports once every block is filled.
        assertEquals(2, v.getEditState());

        HashMap<Integer, AreaBounds> saved = v.getAreaMap();
        // An immutable ARGB_8888 copy keeps the pixels after the view is released.
        Bitmap before = v.getEditedBitmap().copy(Bitmap.Config.ARGB_8888, false);
        // Released by hand because open() below replaces the field, and @After then releases only
        // the restored view.
        v.release();
        FillColorImageView restored = open(saved);
        // Restoring from the saved area map alone must redraw the same pixels and the same
        // per-block fill counts.
        assertTrue(before.sameAs(restored.getEditedBitmap()));
        assertEquals(plan.length, restored.getFillCompleteBlocks().length);
        for (int block = 0; block < plan.length; block++) {
            assertEquals(plan[block].areas.size(), restored.getAreaFillCount(block));
        }
    }

    /** Lays the view out at 512 px, draws it on the screen, and taps the roof (area 3) in its colour with a finger; returns where. */
    private float[] fingerTapOnTheRoof(FillColorImageView v, Bitmap screen) throws Exception {
        v.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 512, 512);
        // The first draw comes before isReady() is checked, and the test requires the view to be
        // ready before it sends touches.
        v.draw(new Canvas(screen));
        assertTrue(v.isReady());
        v.selectBlock(2, color(2));
        // getAreaCenter returns view coordinates, unlike the bitmap coordinates that tap() uses,
        // so the touch events land on the roof on screen.
        float[] roof = v.getAreaCenter(3);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, roof[0], roof[1], 0));
        // Down and up at the same point 50 ms apart make a tap rather than a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, roof[0], roof[1], 0));
        settle(v);
        // Redrawn after settling so the screen bitmap shows the new fill.
        v.draw(new Canvas(screen));
        return roof;
    }

    @Test
    public void fingerTapOnTheScreenFillsTheAreaUnderTheLineArt() throws Exception {
        FillColorImageView v = open(null);
        Bitmap screen = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        float[] roof = fingerTapOnTheRoof(v, screen);
        assertEquals(color(2), pixelOf(v, 3));
        assertEquals(color(2), screen.getPixel((int) roof[0], (int) roof[1]));
        // a line of the line art stays black over the colour layer: the frame at x = 8 of 256
        assertEquals(Color.BLACK, screen.getPixel(8 * 2, 256));
    }

    @Test
    public void aHintAskedBeforeThePictureIsLaidOutLeavesTouchOn() throws Exception {
        FillColorImageView v = open(null);
        // A tap after the layout must still fill, so the early hint must not leave touch handling
        // disabled.
        v.animateToArea(3); // the hint, as ColorViewMediator asks it, before the first layout
        fingerTapOnTheRoof(v, Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));
        assertEquals(color(2), pixelOf(v, 3));
    }
}
