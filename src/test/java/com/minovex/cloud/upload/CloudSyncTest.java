/*
 * Signs a player in through the Firebase login logic against a local game server, writes the cache
 * files for two works, queues both for upload, and waits until the upload queue drains and a sync
 * time is recorded. A second sign-in returns badges, and a WorkSyncTask uses them to restore the
 * works into the database. The test then checks each work's progress and fetches its thumbnail
 * through the repository's HTTP client. Both phases share the server, the upload manager singleton
 * and the repository's database, so the calls must run in this order: sign in, submit, wait, sign
 * in again, sync.
 */
package com.minovex.cloud.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.os.AsyncTask;

import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.self.login.FirebaseLoginLogic;
import com.minovex.business.self.login.TLoginException;
import com.minovex.cloud.sync.WorkSyncTask;
import com.minovex.cloud.user.UserManager;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.category.ServerRepositoryTest;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.stubserver.GameServer;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;

/** A finished work goes up through the upload queue, and signing in again brings it back through the sync. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    /**
     * A picture directory under the bundled assets; its png file supplies the thumbnail that is
     * uploaded and later served back.
     */
    private static final String ID = "5bbf251ba28896000192b651";
    /**
     * A second picture directory under the assets; the restored thumbnail of this finished work
     * must equal its colored file.
     */
    private static final String DONE = "000000000000000000000001";
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // Reuses the shared starter, which also points the app's config addresses at this server.
        server = ServerRepositoryTest.startServer(new File("src/main/assets/locald"));
    }

    @After
    public void tearDown() throws Exception {
        // The upload manager is a process-wide singleton, so it is stopped before the server; this
        // leaves neither of them running into the next test.
        CloudUploadManager.getInstance().stop();
        server.stop();
    }

    private static FirebaseLoginLogic.LoginResult signIn(FirebaseUser user) throws Exception {
        // The second and third callbacks store into the same reference, so the wait ends on
        // whichever arrives first. A TLoginException fails the test with its message, and any
        // other value is cast to LoginResult.
        AtomicReference<Object> result = new AtomicReference<>();
        new FirebaseLoginLogic(auth -> { }, result::set, result::set).loginWithFirebase(user);
        ServerRepositoryTest.await(() -> result.get() != null);
        if (result.get() instanceof TLoginException) fail(((TLoginException) result.get()).msg);
        return (FirebaseLoginLogic.LoginResult) result.get();
    }

    @Test
    public void uploadedWorkComesBackOnTheNextSignIn() throws Exception {
        // Builds a three-part, dot-separated token whose middle part is the URL-safe, unpadded
        // Base64 of a JSON payload with subject player-1; the last part is empty.
        String google = "h." + Base64.getUrlEncoder().withoutPadding().encodeToString("{\"sub\":\"player-1\"}".getBytes()) + ".";
        FirebaseUser user = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(google, null))
                .getResult().getUser();
        FirebaseLoginLogic.LoginResult first = signIn(user);
        // Stores the first sign-in's last sync time and user info before any upload is queued, so
        // the uploads run for a known user.
        UserManager.updateUser(first.auth.response.getData().getLastSync(), first.auth.response.getData().getUserInfo());

        // what the colouring screen leaves for a work: its steps and its thumbnail
        byte[] thumb = Files.readAllBytes(new File("src/main/assets/locald/" + ID + "/png").toPath());
        // Two steps, each an a/b pair; the restored progress checked at the end is derived from
        // these a values.
        Files.write(CacheFiles.getExecutedFile(ID).toPath(), "[{\"a\":-13408615,\"b\":3},{\"a\":255,\"b\":4}]".getBytes());
        Files.write(CacheFiles.getThumbFile(ID).toPath(), thumb);
        CloudUploadManager.getInstance().submitWork(ID);
        // a finished work sends no picture: the restore takes the picture's coloured image
        Files.write(CacheFiles.getExecutedFile(DONE).toPath(), "[]".getBytes());
        Files.write(CacheFiles.getInfoFile(DONE).toPath(), "{}".getBytes());
        CloudUploadManager.getInstance().submitWork(DONE);
        ColorImageRepository repository = ColorImageRepository.getInstance();
        // Both conditions must hold: a sync time above zero and an empty sync-up task table,
        // meaning every queued work has been sent.
        ServerRepositoryTest.await(() -> UserManager.getLastSyncTime() > 0
                && repository.getDatabase().syncUpTaskDao().findAll().isEmpty());

        FirebaseLoginLogic.LoginResult second = signIn(user);
        // WorkSyncTask is built from the badges, so a sign-in that returns none cannot restore
        // anything.
        assertNotNull(second.badges);
        new WorkSyncTask(second.badges).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The sync task runs on a background executor, so this polls until the first work's row
        // appears.
        ServerRepositoryTest.await(() -> !repository.getDatabase().myWorkDao().getById(ID).isEmpty());
        MyWorkEntity work = repository.getDatabase().myWorkDao().getById(ID).get(0);
        assertEquals(1, work.getMaxProgress());
        // Worked example: as an int, -13408615 is 0xFF336699, whose low 24 bits are 0x336699 =
        // 3368601, while 255 stays 255. The expected list is therefore the a values without their
        // top byte.
        assertEquals("[3368601,255]", repository.getDatabase().userProgressDao().getById(ID).get(0).getValue());
        // The thumbnail path is a URL on the local server; its bytes must equal the thumbnail
        // written before the upload.
        byte[] served = repository.getHttpClient().newCall(new Request.Builder().url(work.getThumbPath()).build())
                .execute().body().bytes();
        assertArrayEquals(thumb, served);
        MyWorkEntity done = repository.getDatabase().myWorkDao().getById(DONE).get(0);
        // The finished work is expected back with a max progress of 2, and its thumbnail is the
        // picture's colored file.
        assertEquals(2, done.getMaxProgress());
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/locald/" + DONE + "/colored").toPath()),
                repository.getHttpClient().newCall(new Request.Builder().url(done.getThumbPath()).build()).execute().body().bytes());
    }
}
