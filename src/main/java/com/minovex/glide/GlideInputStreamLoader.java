/*
 * A Glide model loader that turns every GlideUrl into a LoadData whose fetcher streams the URL
 * over OkHttp. Glide calls Factory.build to make loaders, and every loader it builds gets the same
 * OkHttpClient, which is created on the first build.
 */
package com.minovex.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Loads GlideUrl models as InputStreams over OkHttp, through OkHttpStreamFetcher.
 */
public class GlideInputStreamLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient client;

    GlideInputStreamLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public boolean handles(GlideUrl url) {
        // Claims every GlideUrl, so once registered this loader takes all URL loads of that model
        // type.
        return true;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        // The model itself is the cache key, and the requested width and height play no part in
        // the request.
        return new LoadData<>(model, new OkHttpStreamFetcher(client, model, options));
    }

    /**
     * Builds loaders that share one lazily made client.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        /**
         * volatile makes the double-checked creation below publish a fully built client to other
         * threads.
         */
        private static volatile OkHttpClient internalClient;

        private static OkHttpClient getInternalClient() {
            // The first check, without the lock, skips locking once the client exists. The second
            // check, inside the lock, stops two threads that both saw null from each making a
            // client.
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        internalClient = new OkHttpClient();
                    }
                }
            }
            return internalClient;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new GlideInputStreamLoader(getInternalClient());
        }

        /**
         * Nothing is released, so the shared client outlives the factory and later builds reuse
         * it.
         */
        @Override
        public void teardown() {
        }
    }
}
