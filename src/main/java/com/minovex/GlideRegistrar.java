/*
 * Registers this app's Glide module, which swaps in custom loaders for two model-to-data pairs
 * when Glide builds its registry.
 */
package com.minovex;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.minovex.glide.GlideInputStreamLoader;
import com.minovex.glide.ImageModel;
import com.minovex.glide.RemoteImageLoader;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class GlideRegistrar extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // replace drops any loaders already registered for the pair, so GlideUrl streams and
        // ImageModel buffers come only from these loaders.
        registry.replace(GlideUrl.class, InputStream.class, new GlideInputStreamLoader.Factory());
        registry.replace(ImageModel.class, ByteBuffer.class, new RemoteImageLoader());
    }
}
