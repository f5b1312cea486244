/*
 * Fetches a GlideUrl for Glide with a blocking OkHttp call and hands on the response body as an
 * InputStream. loadData copies the model's headers into the request, then either reports failure
 * or passes a length-checked stream. A stats counter is bumped on every attempt and a second one
 * on every failure. call, body and stream are kept in fields so that cancel() can abort the
 * running request and cleanup() can close what loadData opened.
 */
package com.minovex.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.minovex.analytics.PicStatsCounter;
import com.minovex.abtest.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStreamFetcher implements DataFetcher<InputStream> {

  private final OkHttpClient client;
  private final GlideUrl model;
  private InputStream stream;
  private ResponseBody body;
  private Call call;

  /**
   * The Options argument is accepted but not stored.
   */
  public OkHttpStreamFetcher(OkHttpClient client, GlideUrl model, Options options) {
    this.client = client;
    this.model = model;
  }

  @Override
  public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
    // Counted before any network work, so failed attempts are included too.
    PicStatsCounter.getInstance().incrementShown();
    Request.Builder requestBuilder = new Request.Builder().url(model.toStringUrl());
    for (Map.Entry<String, String> headerEntry : model.getHeaders().entrySet()) {
      String key = headerEntry.getKey();
      requestBuilder.addHeader(key, headerEntry.getValue());
    }
    Request request = requestBuilder.build();
    Response response = null;
    try {
      call = client.newCall(request);
      // execute() blocks the calling thread until the response headers arrive.
      response = call.execute();
      body = response.body();
      com.debug.log.Logger.info("OkHttpStreamFetcher", "resp " + request.url().toString());
    } catch (IOException e) {
      PicStatsCounter.getInstance().incrementClick();
      IoUtils.closeQuietly(body);
      IoUtils.closeQuietly(response);

      callback.onLoadFailed(e);
      return;
    }
    // Any non-2xx status fails the load, e.g. a 404 gives "Request failed with code: 404".
    if (!response.isSuccessful()) {
      PicStatsCounter.getInstance().incrementClick();
      callback.onLoadFailed(new IOException("Request failed with code: " + response.code()));
      IoUtils.closeQuietly(body);
      IoUtils.closeQuietly(response);
      return;
    }
    if (body == null) {
      PicStatsCounter.getInstance().incrementClick();
      callback.onLoadFailed(new IOException("Empty Body"));
      IoUtils.closeQuietly(response);
      return;
    }
    long contentLength = body.contentLength();
    // The wrapper makes a body that ends before the declared length fail as an IOException rather
    // than pass silently.
    stream = ContentLengthInputStream.obtain(body.byteStream(), contentLength);
    // The stream stays open after this call; cleanup() closes it once Glide is done with it.
    callback.onDataReady(stream);
  }

  @Override
  public void cleanup() {
    try {
      if (stream != null) {
        stream.close();
      }
    } catch (IOException e) {
      // Ignored
    }
    // The body is closed after the stream that was read from it.
    if (body != null) {
      body.close();
    }
  }

  @Override
  public void cancel() {
    // The field is copied once, so a concurrent write cannot change it between the null check and
    // cancel().
    Call local = call;
    if (local != null) {
      local.cancel();
    }
  }

  @Override
  public Class<InputStream> getDataClass() {
    return InputStream.class;
  }

  @Override
  public DataSource getDataSource() {
    return DataSource.REMOTE;
  }
}
