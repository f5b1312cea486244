/*
 * Decodes regions of a PDF through a bound remote service rather than in this process.
 * getImageSize must be called first: it binds, waits for the connection, asks the service to open
 * the file, and only then sets ready, which every decode method checks. Region bitmaps come
 * straight from the service, or else are read as encoded bytes from a file descriptor the service
 * opens. recycle unbinds and resets all connection state, so a later getImageSize binds again.
 */
package com.minovex.color.fill.pdf;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.debug.log.Logger;
import com.minovex.color.fill.IDrawService;
import com.minovex.color.fill.view.gestures.loader.ImageDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PdfRegionClient implements ImageDecoder {
    private File pdfFile;
    private float scale;
    private Context context;
    /**
     * Volatile so a ready flag set in getImageSize is seen by decode calls made on other threads.
     */
    private volatile boolean ready = false;
    ServiceConnection serviceConnection;
    /**
     * Set and cleared by the connection callbacks, apart from the thread polling it in connect,
     * hence volatile.
     */
    volatile IDrawService drawService;
    boolean bindServiceOK;


    public PdfRegionClient(File file, float scale){
        this.pdfFile = file;
        this.scale = scale;
    }

    private void bindService(Context context){
        Logger.info("[xyz] pdfRegionClient bindService begin.....");
        Intent intent = new Intent();
        intent.setClassName(context, "com.minovex.service.DrawService");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.info("[xyz] drawService onServiceConnected!");
                drawService = IDrawService.Stub.asInterface(service);

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                drawService = null;
            }
        };
        // The result only says whether binding started; the service itself arrives later through
        // onServiceConnected.
        bindServiceOK = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private boolean connect(Context context, int timeOut){
        bindService(context);
        if(!bindServiceOK){
            return false;
        }
        // Polls every 20 ms; with a 3000 ms budget the loop checks 151 times (3000 down to 0)
        // before giving up, so the wait lasts a little over three seconds at most.
        while(timeOut >= 0 && drawService == null) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timeOut -= 20;
        }
        return drawService != null;
    }

    @Override
    public Point getImageSize(Context context, Uri uri) {
        if(!ready) {
            this.context = context;
            if (!connect(context, 3000)) {
                recycle();
                return null;
            }
            try {
                // Scale is truncated to an int for the service, so 1.5 is sent as 1, while the
                // size below uses the full float.
                ready = drawService.applyColor(pdfFile.getAbsolutePath(), (int)scale);
                if (!ready) {
                    // When the service refuses the file, state is reset and the code below returns
                    // null because ready is false.
                    recycle();
                }
            }catch (Exception e){
                Logger.error("[xyz] pdfRegionClient loadPdfFromFile exception :" + e.toString());
                recycle();
                return null;
            }
        }
        Point point = null;
        try {
            if(ready) {
                // Width comes from getStatus and height from getSize, each scaled and rounded to
                // nearest.
                point = new Point((int)(drawService.getStatus() * scale + 0.5F), (int)(drawService.getSize() * scale + 0.5F));
            }
        }catch (Exception e){
            Logger.error("[xyz] pdfRegionClient init error :" + e.toString());
        }
        return point;
    }

    private Bitmap decodeRegion2(Rect r, int sampleSize){
        Bitmap bitmap = null;
        try {
            long start = System.currentTimeMillis();
            bitmap = drawService.getRegionBitmap(r, sampleSize);
        }catch (Exception e){
            e.printStackTrace();
        }

        // A null result or an exception from the direct transfer falls through to the descriptor
        // path.
        if(bitmap != null){
            return bitmap;
        }
        // fall back to reading the region through a file descriptor
        return decodeRegionFromStream(r, sampleSize);
    }

    private Bitmap decodeRegionFromStream(Rect r, int sampleSize){
        Bitmap bitmap = null;
        try {
            long begin = System.currentTimeMillis();
            ParcelFileDescriptor regionFd = drawService.openRegionFd(r, sampleSize);
            if (regionFd == null) {
                return null;
            }
            FileInputStream fis = new FileInputStream(regionFd.getFileDescriptor());
            // The whole stream is buffered in memory in 1 KB chunks because decodeByteArray needs
            // the complete encoded data.
            byte[] chunk = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int read;
            while ((read = fis.read(chunk)) != -1) {
                bos.write(chunk, 0, read);
            }
            fis.close();
            byte[] data = bos.toByteArray();
            bos.close();
            try {
                regionFd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // decodeByteArray gives null for data it cannot decode, which is passed on unchanged;
            // any exception also yields null.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            if (bitmap == null) {
                return null;
            }
            long now = System.currentTimeMillis();

            Logger.info("[xyz] pdf decodeFromServerFile bitmap ok, w = " + bitmap.getWidth() + ", h = " +
                    bitmap.getHeight() + ", takes time " + (now - begin));

            return bitmap;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Bitmap decodeRegion(Rect r, int sampleSize) {
        // Returns null until getImageSize has connected and opened the file.
        if(!ready){
            return  null;
        }
        return decodeRegion2(r, sampleSize);

    }

    public Bitmap getBitmapAt(int timeout, int sampleSize){
        if(!ready){
            return  null;
        }
        try {
            // Passes timeout and sampleSize straight to the service; any remote failure yields
            // null.
            Bitmap bitmap = drawService.getBitmap(timeout, sampleSize);
            return bitmap;
        }catch (Exception e){
            Logger.error("[xyz] pdfRegionClient getBitmap exception :" + e.toString());
            return null;
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void recycle() {
        Logger.info("[xyz] pdfRegionClientDecoder recycle! bindOK = " + bindServiceOK + ", ctx = " + context);
        ready = false;
        // Unbinds only after a successful bind; unbind errors are ignored so the reset below
        // always runs.
        if(serviceConnection!=null && bindServiceOK) {
            try {
                context.unbindService(serviceConnection);
            }catch (Exception e){

            }
        }
        drawService = null;
        serviceConnection = null;
        context = null;
        bindServiceOK = false;
    }
}
