/*
 * Starts a local game server on the port that ColorImageRepository's base URL already uses, then
 * drives the category manager, the gallery loader, the crash reporter and the image downloader
 * against it. Polling with await() bridges their background threads and main-thread callbacks.
 * startServer and await are static and public because other test classes reuse them. Each test
 * builds a fresh directory listing two pictures made from the same sample files, and the server is
 * stopped after every test.
 */
package com.minovex.data.category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;

import com.minovex.App;
import com.minovex.AppConfig;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.draw.ImageDownloader;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.common.util.CrashReporter;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.fill.model.PictureDetail;
import com.minovex.stubserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;

/** The library's and the colouring screen's server jobs, through the app's own loaders, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerRepositoryTest {
    /** A picture the server has and the bundled assets lack, so it must come over the network. */
    private static final String ID = "5bbf251ba28896000192b6ff";
    /**
     * The bundled sample picture directory; every file in it is copied into both served picture
     * directories.
     */
    private static final File SAMPLE = new File("src/main/assets/locald/5bbf251ba28896000192b651");
    private GameServer server;

    /** Serves at the address the repository was built with (App.onCreate fixes it). */
    public static GameServer startServer(File dir) throws Exception {
        GameServer server = new GameServer(dir);
        // Binds to the port already in the repository's base URL, because the repository is built
        // before tests run; the returned base address is written into the three config fields.
        String base = server.start(HttpUrl.parse(ColorImageRepository.baseUrl).port());
        AppConfig.configF = base;
        AppConfig.configA = base + "/abtest/config";
        AppConfig.configB = base + "/config";
        return server;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 polls of 25 ms, about 10 s, each followed by idling the main looper so
        // posted callbacks run; after that a final check fails with "timed out".
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("locald").toFile();
        // The served directory gets two pictures with identical files: the sample's own id and ID.
        for (String id : new String[]{SAMPLE.getName(), ID}) {
            File pic = new File(dir, id);
            pic.mkdir();
            for (String part : SAMPLE.list()) Files.copy(new File(SAMPLE, part).toPath(), new File(pic, part).toPath());
        }
        // The data file lists the two ids separated by a space, with the sample first and ID
        // second.
        Files.write(new File(dir, "data").toPath(), (SAMPLE.getName() + " " + ID).getBytes());
        server = startServer(dir);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void categoriesAndAPageOfPicturesLoadIntoTheDatabase() throws Exception {
        // Sets first launch to one day ago; the test then expects ID to be the first picture on
        // the daily page.
        AppUsageTracker.setFirstLaunchTime(System.currentTimeMillis() - 86400000L); // the second day: ID (day 1) is today's
        AtomicReference<List<CategoryEntity>> fromServer = new AtomicReference<>();
        CategoryManager.getInstance().addListener(new CategoryManager.CategoryListener() {
            public void onSuccess(List<CategoryEntity> gallery, Throwable t) {
            }

            // The wait ends when onFailure delivers a category list; onSuccess is ignored.
            public void onFailure(List<CategoryEntity> gallery, Throwable t) {
                fromServer.set(gallery);
            }
        });
        CategoryManager.getInstance().load(3);
        await(() -> fromServer.get() != null);
        ColorImageRepository repository = ColorImageRepository.getInstance();
        List<CategoryEntity> saved = repository.getDatabase().categoryDao().getAllCategories();
        // The served data yields two stored categories, and "daily" must be the selected one.
        assertEquals(2, saved.size());
        assertEquals("daily", CategoryManager.getInstance().getSelectedCategory().getId());

        loadPage("all");
        List<ImgEntity> rows = repository.getDatabase().cateImgRelationDao().getImgsByCate("all", 20, 0);
        assertEquals(2, rows.size());
        assertEquals(ID, rows.get(0).getId());
        // Picture file URLs are built from the server's base address plus /files/<id>/<part>.
        assertEquals(server.baseUrl() + "/files/" + ID + "/region", rows.get(0).getRegion());
        // the daily pages take the first picture as today's
        assertEquals(ID, loadPage("daily").get(0).getId());
    }

    /**
     * Loads the first page (offset 0) of a category through an anonymous GalleryLoader and waits
     * for its first onDataLoaded call.
     */
    private static List<ImgEntityAccessProxy> loadPage(String category) throws InterruptedException {
        AtomicReference<List<ImgEntityAccessProxy>> page = new AtomicReference<>();
        new GalleryLoader() {
            @Override
            protected void onDataLoaded(List<ImgEntityAccessProxy> items, boolean refresh, boolean isFromLocal) {
                page.set(items);
            }
        }.loadData(category, 0, true, false);
        await(() -> page.get() != null);
        return page.get();
    }

    @Test
    public void caughtErrorIsReportedToTheServer() throws Exception {
        CrashReporter.reportError("load Remote Data Error", false);
        // Passes once the server has recorded at least one crash report.
        await(() -> !server.crashes.isEmpty());
    }

    @Test
    public void detailAndFilesDownloadToTheCache() throws Exception {
        // the downloader checks for free space; Robolectric reports none unless told
        ShadowStatFs.registerStats(App.getInstance().getCacheDir(), 1000, 1000, 1000);
        Listener listener = load(ID);
        await(() -> listener.success != null);
        assertEquals(ID, listener.success.getId());
        // The downloaded repaint file must equal the sample's region file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(SAMPLE, "region").toPath()),
                Files.readAllBytes(CacheFiles.getRepaintFile(ID).toPath()));
        assertTrue(CacheFiles.getImageFile(ID).length() > 0);
        assertTrue(CacheFiles.getImgBeanFile(ID).exists());
    }

    @Test
    public void refusedPictureReachesTheFailurePath() throws Exception {
        // This id is not in the served data file, so loading it must fail with a message that
        // names it.
        Listener listener = load("5bbf251ba28896000192b600");
        await(() -> listener.error != null);
        assertNull(listener.success);
        assertTrue(listener.error.getMessage().contains("5bbf251ba28896000192b600"));
    }

    private static Listener load(String id) {
        Listener listener = new Listener();
        ImageDownloader downloader = new ImageDownloader(new ProgressBar(App.getInstance()));
        downloader.setListener(listener);
        downloader.load(id);
        return listener;
    }

    static class Listener implements ImageDownloader.LoadListener {
        /**
         * Both fields are volatile so that the await loop sees writes made on whichever thread
         * delivers the callback.
         */
        volatile PictureDetail success;
        volatile Throwable error;

        public void onStart() {
        }

        public void onDownloadStart() {
        }

        public void onLocalReady() {
        }

        public void onSuccess(PictureDetail bean, boolean urlRecord) {
            success = bean;
        }

        public void onFailure(PictureDetail bean, boolean urlRecord, Throwable error) {
            this.error = error;
        }
    }
}
