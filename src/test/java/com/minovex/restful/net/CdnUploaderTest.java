/*
 * Starts a local GameServer for each test on a fresh temporary directory and writes a seven-byte
 * file to upload. slot signs in through the server's JSON API, then has the server sign an upload
 * for a key built from the user id and the file's MD5. One test uploads through
 * CdnUploader.uploadToCdn, expects the MD5 back and reads the stored bytes again; the other spoils
 * the token and expects null.
 */
package com.minovex.restful.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minovex.common.util.FileMd5Util;
import com.minovex.stubserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** A work's picture goes to the upload slot the server signs; its ETag must be the file's MD5. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CdnUploaderTest {
    private final OkHttpClient client = new OkHttpClient();
    private GameServer server;
    private String base;
    private File png;

    @Before
    public void setUp() throws Exception {
        server = new GameServer(Files.createTempDirectory("locald").toFile());
        base = server.start(0);
        png = File.createTempFile("thumb", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * The key embeds the signed-in user's id, so sign-in comes first: id u1 and MD5 ab give
     * paintByNumber/userUpload/u1/ab.
     */
    private String slot(String md5) throws Exception {
        JsonObject user = call("/paint/v1/sign_in", "{\"type\":\"firebase\",\"idToken\":\"t\"}");
        String uid = user.getAsJsonObject("data").getAsJsonObject("userInfo").get("id").getAsString();
        JsonObject slot = call("/paint/v1/misc/signUploadRequest",
                "{\"key\":\"paintByNumber/userUpload/" + uid + "/" + md5 + "\",\"contentType\":\"image/png\"}");
        // Both tests assume this URL has a '?' query holding token=; without a '?', substring(0,
        // -1) in the first test would throw.
        return slot.getAsJsonObject("data").get("url").getAsString();
    }

    private JsonObject call(String path, String json) throws Exception {
        Request request = new Request.Builder().url(base + path).header("app", "test")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return new JsonParser().parse(client.newCall(request).execute().body().string()).getAsJsonObject();
    }

    @Test
    public void uploadReturnsTheUnquotedMd5AndTheFileIsServedBack() throws Exception {
        String md5 = FileMd5Util.md5(png);
        String url = slot(md5);
        assertEquals(md5, CdnUploader.uploadToCdn(client, url, png, "image/png"));
        // Cutting from the '?' on drops the signed query, so the plain path serves the stored
        // bytes back.
        byte[] served = client.newCall(new Request.Builder().url(url.substring(0, url.indexOf('?'))).build())
                .execute().body().bytes();
        assertArrayEquals(Files.readAllBytes(png.toPath()), served);
    }

    @Test
    public void refusedUploadGivesNull() throws Exception {
        String url = slot(FileMd5Util.md5(png));
        // Every token= becomes token=x, so a token value t becomes xt; the test expects this
        // upload to give null rather than throw.
        assertNull(CdnUploader.uploadToCdn(client, url.replace("token=", "token=x"), png, "image/png"));
    }
}
