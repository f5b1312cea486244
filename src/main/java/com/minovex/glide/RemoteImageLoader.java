/*
 * Glide model-loader factory that turns an ImageModel into image bytes read from a file, an app
 * asset or a network URL, chosen by the url prefix. The loader built here accepts every model and
 * keys each load on the model object itself. Its fetcher reads the bytes, writes them to the
 * model's cache file when one is set, and hands them to Glide as a ByteBuffer. Only the network
 * path decodes: it can skip a leading block of data, rescales to the model's size and re-encodes
 * as PNG. All network loads share one lazily created OkHttpClient.
 */
package com.minovex.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.minovex.App;
import com.minovex.color.fill.filler.FillColorFillerN;
import com.minovex.common.util.BitmapUtils;
import com.minovex.common.util.IoUtils;
import com.minovex.library.base.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RemoteImageLoader implements ModelLoaderFactory<ImageModel, ByteBuffer> {

    /**
     * Volatile so that a client built under the lock is fully visible to threads that skip the
     * lock.
     */
    private static volatile OkHttpClient client;

    private static OkHttpClient getClient() {
        if (client == null) {
            synchronized (GlideInputStreamLoader.Factory.class) {
                // Checked again inside the lock so that two threads racing past the first check
                // build only one client.
                if (client == null) {
                    client = new OkHttpClient.Builder().build();
                }
            }
        }
        return client;
    }

    @Override
    public ModelLoader<ImageModel, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
        // Each call returns a new loader. The loaders hold no state of their own.
        return new RemoteImageLoaderFactory();
    }

    @Override
    public void teardown() {

    }

    public class RemoteImageLoaderFactory implements ModelLoader<ImageModel, ByteBuffer> {

        @Override
        public boolean handles(ImageModel imageModel) {
            // Claims every ImageModel, so no other loader registered for this model type is
            // reached through this one.
            return true;
        }

        @Override
        public ModelLoader.LoadData<ByteBuffer> buildLoadData(ImageModel imageModel, int width, int height, Options options) {
            // ImageModel does not override equals or hashCode, so the key is the object's
            // identity. Two models with the same url are cached separately.
            ObjectKey key = new ObjectKey(imageModel);
            return new ModelLoader.LoadData<>(key, new RemoteImageFetcher(imageModel));
        }
    }

    public class RemoteImageFetcher implements DataFetcher<ByteBuffer> {

        private final ImageModel model;
        Call call;
        ResponseBody body = null;
        InputStream stream = null;

        public RemoteImageFetcher(ImageModel model) {
            this.model = model;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super ByteBuffer> callback) {
            if (model.url.startsWith("file://")) {
                loadFile(priority, callback);
            } else if (model.url.startsWith("assets://")) {
                loadAsset(priority, callback);
            } else {
                loadRemote(priority, callback);
            }
        }

        public void loadFile(Priority priority, DataFetcher.DataCallback<? super ByteBuffer> callback) {
            File file = new File(model.url.substring("file://".length()));
            byte[] bytes = FileUtil.readFile(file);
            // If no bytes come back, decodeAndNotify reports the load as failed.
            decodeAndNotify(bytes, callback);
        }

        public void loadAsset(Priority priority, DataFetcher.DataCallback<? super ByteBuffer> callback) {
            try {
                // Stored in the field so that cleanup() closes the asset stream.
                stream = App.getInstance().getAssets().open(model.url.substring("assets://".length()));
            } catch (IOException e) {
                callback.onLoadFailed(e);
                return;
            }
            // Asset bytes are passed on as read, with no decoding, resizing or fill-data skipping.
            decodeAndNotify(IoUtils.readAll(stream), callback);
        }

        public void loadRemote(Priority priority, DataFetcher.DataCallback<? super ByteBuffer> callback) {
            Request request = new Request.Builder().url(model.url).build();
            call = getClient().newCall(request);
            // enqueue runs the request asynchronously. Reading, decoding and the Glide callback
            // all happen on OkHttp's callback thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onLoadFailed(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Kept in fields so cleanup() can close them. The asset path sets the stream too.
                    body = response.body();
                    stream = body.byteStream();
                    // The flag decides whether a leading block is stripped before decoding.
                    byte[] bytes = readBitmapBytes(stream, model.needsFillDecode);
                    decodeAndNotify(bytes, callback);
                }
            });
        }

        /**
         * Shared ending for all three paths: null bytes become a "decode failed!" failure, and
         * anything else is cached and delivered.
         */
        private void decodeAndNotify(byte[] bytes, DataFetcher.DataCallback<? super ByteBuffer> callback) {
            if (bytes == null) {
                callback.onLoadFailed(new RuntimeException("decode failed!"));
                return;
            }

            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);

            if (model.cacheFile != null) {
                // What gets cached is exactly what is delivered. For network loads that is the
                // re-encoded PNG, not the downloaded bytes.
                FileUtil.writeFile(bytes, 0, bytes.length, model.cacheFile);
            }
            callback.onDataReady(byteBuffer);
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // Close failures are only printed. body is still closed afterwards.
                    e.printStackTrace();
                }
            }
            if (body != null) {
                body.close();
            }
        }

        @Override
        public void cancel() {
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataSource getDataSource() {
            // Returned for every path, file and asset loads included.
            return DataSource.REMOTE;
        }

        private byte[] readBitmapBytes(InputStream is, boolean needsFillDecode) {
            byte[] bytes = IoUtils.readAll(is);
            if (bytes == null) {
                return null;
            }
            int offset = 0;
            int len = bytes.length;
            if (needsFillDecode) {
                // skip the leading fill data; the image starts after it
                offset = FillColorFillerN.create(false, null).getColorAt(bytes, bytes.length);
                len = bytes.length - offset;
            }

            Bitmap originBitmap = BitmapFactory.decodeByteArray(bytes, offset, len);

            // Undecodable data yields null, which decodeAndNotify turns into a failure.
            if (originBitmap == null) {
                return null;
            }

            Bitmap outBitmap = originBitmap;
            // size[0] is compared with the width and size[1] with the height. Example: a 512x512
            // source with size {256,256} is scaled, while {512,512} or a null size keeps the
            // original.
            if (model.size != null && (model.size[0] != originBitmap.getWidth() || model.size[1] != originBitmap.getHeight())) {
                outBitmap = BitmapUtils.scaleBitmap(originBitmap, model.size[0], model.size[1], true);
            }

            if (outBitmap == null) {
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Always re-encoded as PNG whatever the source format was. The quality value has no
            // effect for lossless PNG.
            outBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        }
    }
}
