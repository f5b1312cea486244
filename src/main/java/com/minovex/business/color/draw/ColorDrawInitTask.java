/*
 * Loads everything the coloring screen needs for one picture on a background thread, then reports
 * the result on the main thread. doInBackground decodes the line-art image and the region bitmap
 * from cached files. It uses the cached fill steps, or rebuilds them from the picture's progress
 * when none are saved, and passes all of it to the activity's fill view through restoreState. Any
 * failure returns null, which deliverResult turns into handleColorImageInitError. The activity is
 * held weakly and checked again before each use on both threads. The view's colored and edited
 * bitmaps are wrapped in PendingAction holders that this task retains once; getColoredRef and
 * getEditedRef retain again for each caller, and releaseBitmaps drops the task's own hold.
 */
package com.minovex.business.color.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseIntArray;

import com.minovex.abtest.ABTestConfigManager;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.color.fill.FillConfig;
import com.minovex.color.fill.FillTypeUtil;
import com.minovex.color.fill.bitmap.BitmapLoader;
import com.minovex.color.fill.model.AreaBounds;
import com.minovex.color.fill.model.CenterCell;
import com.minovex.color.fill.model.source.BitmapSource;
import com.minovex.color.fill.model.source.FileSource;
import com.minovex.color.fill.model.source.ImageSource;
import com.minovex.color.fill.model.step.FillStep;
import com.minovex.color.fill.pdf.PdfRegionClient;
import com.minovex.common.util.CrashReporter;
import com.minovex.exception.DebugException;
import com.minovex.fill.model.ColorArea;
import com.minovex.fill.model.PictureDetail;
import com.minovex.library.base.PendingAction;
import com.debug.log.Logger;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ColorDrawInitTask extends AsyncTask<Void, Void, ImageSource> {

    /**
     * Weak so a pending task does not keep a closed activity reachable; get() may return null,
     * which both doInBackground and deliverResult treat as "stop quietly".
     */
    private Reference<ColorDrawActivity> activityRef;
    private PictureDetail imageData;
    /**
     * Only 1 or 2 survive construction; 2 is the path that decodes the repaint file at native size
     * and restores from the colored file.
     */
    private final int colorType;
    /**
     * Derived once in the constructor and passed to every size lookup and to restoreState, so
     * canvas and region sizes always agree.
     */
    private final int regionMode;

    /**
     * Null until doInBackground finishes successfully and the view returned a bitmap; also null
     * again after releaseBitmaps.
     */
    private PendingAction coloredBitmapRef;
    private PendingAction editedBitmapRef;

    public ColorDrawInitTask(ColorDrawActivity activity, PictureDetail pictureDetail) {
        activityRef = new WeakReference<>(activity);
        this.imageData = pictureDetail;
        colorType = pictureDetail.getColorType();
        int sizeType = pictureDetail.getSizeType();
        // sizeType is kept only when it is 1 or the picture is colorType 1, otherwise forced to 1;
        // e.g. colorType 2 with sizeType 3 gives regionMode 1, while colorType 1 with sizeType 3
        // keeps 3.
        regionMode = (sizeType == 1 || colorType == 1) ? sizeType : 1;
        // Checked after the fields are assigned, but the throw means no task exists for any other
        // colorType.
        if (colorType != 1 && colorType != 2) {
            throw new DebugException("Not support colortype " + colorType);
        }

    }

    /**
     * Produces a bitmap exactly the size of the region bitmap, used for local center computation.
     * An already decoded BitmapSource is reused only on an exact width and height match, otherwise
     * the image file is reloaded. A FileSource decoder is asked for its size first, and a null
     * size means no bitmap. Any other source type, or a failed decode, gives null, which makes
     * doInBackground fail.
     */
    private Bitmap resolveBitmap(Context context, String imgId, ImageSource imageSource
            , int regionWidth, int regionHeight) {
        if (imageSource instanceof BitmapSource) {
            Bitmap bitmap = ((BitmapSource) imageSource).getBitmap();
            if (bitmap.getWidth() == regionWidth && bitmap.getHeight() == regionHeight) {
                return bitmap;
            } else {
                File file = CacheFiles.getImageFile(imgId);
                // Only regionWidth is passed on this path; regionHeight plays no part here.
                return BitmapLoader.loadSquare(file, regionWidth);
            }
        } else if (imageSource instanceof FileSource) {
            final FileSource fileSource = (FileSource) imageSource;
            final PdfRegionClient decoder = fileSource.getDecoder();
            if (decoder.getImageSize(context, null) != null) {
                return decoder.getBitmapAt(regionWidth, regionHeight);
            }
        }
        return null;
    }


    /**
     * Accepts the decoded repaint file only if it matches getResolution exactly. A mismatched or
     * undecodable file is deleted and any decoded bitmap recycled, so a later open does not decode
     * the same bad file again.
     */
    private static Bitmap decodeRegionBitmap(String id, int colorType, int regionMode) {
        final BitmapFactory.Options mutOption = new BitmapFactory.Options();
        mutOption.inMutable = true;
        int[] wh = FillTypeUtil.getResolution(colorType, regionMode);
        Bitmap bitmap = null;
        // Colored pictures are decoded at their stored size, while others are scaled to the target
        // resolution; both must still pass the size check below.
        if (colorType == 2) {
            bitmap = BitmapFactory.decodeFile(CacheFiles.getRepaintFile(id).getAbsolutePath(),
                    mutOption);
        } else {
            bitmap = BitmapLoader.decodeScaled(CacheFiles.getRepaintFile(id).getAbsolutePath(),
                    wh[0], wh[1], mutOption);
        }
        if (bitmap != null && bitmap.getWidth() == wh[0] && bitmap.getHeight() == wh[1]) {
            return bitmap;
        }
        Logger.error("ColorDrawInitTask", "decode region file err!!");
        CacheFiles.getRepaintFile(id).delete();
        if (bitmap != null) {
            bitmap.recycle();
        }
        return null;
    }

    /**
     * 加载线稿和上色图等资源
     */
    @Override
    protected ImageSource doInBackground(Void... voids) {
        // Steps run in a fixed order: validate the picture data, load the image source, decode the
        // region bitmap, restore or rebuild fill steps, then touch the activity. Every early exit
        // returns null.
        Logger.debug("ColorDrawInitTask", "doInBackground start");
        String imgId = imageData.getId();
        ColorArea[] areaMap = imageData.getPlan();
        HashMap<Integer, CenterCell> centerCellHashMap = imageData.getCenter();
        // A picture with no color plan or no center cells cannot be colored, so it is reported as
        // an init error.
        if (areaMap == null || areaMap.length == 0 || centerCellHashMap == null ||
                centerCellHashMap.size() == 0) {
            return null;
        }
        int[] size = FillTypeUtil.getCanvasSize(colorType, regionMode);
        ImageSource imageSource;
        // With the fill config overridden, the image stays file-backed at the effective scale
        // instead of being decoded into memory at canvas size.
        if (FillConfig.isOverridden()) {
            imageSource = FileSource.of(CacheFiles.getImageFile(imgId), FillConfig.getEffectiveScale());
        } else {
            Bitmap imageBitmap = null;
            try {
                imageBitmap = BitmapLoader.loadScaled(CacheFiles.getImageFile(imgId), size[0], size[1]);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            // loadScaled may return null without throwing; both cases end the load.
            if (imageBitmap == null) {
                return null;
            }
            imageSource = BitmapSource.of(imageBitmap);
        }
        final boolean isColored = colorType == 2;
        Bitmap regionBitmap = decodeRegionBitmap(imgId, colorType, regionMode);
        if (regionBitmap == null) {
            return null;
        }
        // Keys are plan indices, not region ids, e.g. plan[0].areas {3,7} becomes 0 -> {3,7}.
        HashMap<Integer, Set<Integer>> areaMapRevert = new HashMap<>();
        for (int i = 0; i < areaMap.length; ++i) {
            areaMapRevert.put(i, areaMap[i].areas);
        }
        HashMap<Integer, AreaBounds> areaBoundsHashMap = CacheStore.loadAreaMap(imgId);
        List<FillStep> steps = CacheStore.loadExecutedTasks(imgId);
        // Rebuilt steps and bounds are saved right away, so the next open finds them in the cache.
        // With empty progress, the loaded bounds and empty or null steps are passed on unchanged.
        if (steps == null || steps.isEmpty()) {
            // no saved steps: rebuild them from the picture's progress
            final int[] progress = imageData.getProgress();
            if (progress != null && progress.length > 0) {
                areaBoundsHashMap = new HashMap<>();
                steps = new LinkedList<>();
                fillColorMap(areaMap, progress, areaBoundsHashMap, steps);
                CacheStore.saveAreaMap(imgId, areaBoundsHashMap);
                CacheStore.saveExecutedTasks(imgId, steps);
            }
        }
        // Checked only after the file work, just before the first use of the activity's views,
        // because the activity may have closed meanwhile.
        ColorDrawActivity activity = activityRef.get();
        if(activity == null) {
            return null;
        }

        if(activity.isFinishing() || activity.isDestroyed()){
            return null;
        }


        final boolean localCenter = ABTestConfigManager.getInstance().loadScheme(activity).createCenterByLocal == 1;
        // True only for API levels above 23 and below 28, that is 24 to 27.
        final boolean hasRipple = Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
        Logger.info("[image] localCenter = " + localCenter + ", hasRipple = " + hasRipple);
        try {
            Bitmap repaintBitmap = null;
            // The repaint bitmap is needed only when centers are computed locally; otherwise
            // restoreState receives null.
            if (localCenter) {
                repaintBitmap = resolveBitmap(activity, imgId, imageSource,
                        regionBitmap.getWidth(), regionBitmap.getHeight());
                if(repaintBitmap == null) {
                    return null;
                }
            }
            // Only colored pictures restore from a colored file; for colorType 1 restoreState gets
            // null.
            File coloredFile = isColored ? CacheFiles.getColoredFile(imgId) : null;
            // restoreState is called from this worker thread, not the main thread.
            activity.binding.colorImageView.restoreState(repaintBitmap, regionBitmap, coloredFile, areaBoundsHashMap,
                    steps, centerCellHashMap, areaMapRevert, hasRipple,
                    colorType, regionMode);

            // Each holder is retained once for the task itself; releaseBitmaps undoes exactly that
            // retain.
            Bitmap coloredBitmap = activity.binding.colorImageView.getColoredBitmap();
            if(coloredBitmap != null) {
                coloredBitmapRef = new PendingAction(coloredBitmap);
                coloredBitmapRef.retain();
            }
            Bitmap editedBitmap = activity.binding.colorImageView.getEditedBitmap();
            if(editedBitmap != null) {
                editedBitmapRef = new PendingAction(editedBitmap);
                editedBitmapRef.retain();
            }
            return imageSource;
        } catch (ClassCastException e) {
            return null;
        }
    }


    /**
     * Region ids are mapped to the parsed color of the plan entry that contains them, and a region
     * listed twice takes the later entry's color. Each progress id then becomes one AreaBounds and
     * one FillStep in progress order. An id absent from the plan gets color 0, the SparseIntArray
     * default. Example: color "#FF0000" with areas {4,5} and progress [5] give bounds 5 and step
     * (5, 0xFFFF0000).
     */
    private static void fillColorMap(ColorArea[] areaMap, int[] progress,
                                     HashMap<Integer, AreaBounds> areaBoundsHashMap,
                                     List<FillStep> steps) {
        SparseIntArray colorMap = new SparseIntArray();
        for (ColorArea area : areaMap) {
            final int color = Color.parseColor(area.color);
            for (Integer region : area.areas) {
                colorMap.put(region, color);
            }
        }
        for (int id : progress) {
            int color = colorMap.get(id);
            final AreaBounds areaBounds = new AreaBounds();
            areaBounds.colorId = color;
            areaBoundsHashMap.put(id, areaBounds);
            steps.add(new FillStep(id, color));
        }
    }


    /**
     * 回调结果
     */
    @Override
    protected void onPostExecute(ImageSource imageSource) {
        // Runs on the main thread, so the activity callbacks below run there too.
        deliverResult(imageSource);
    }

    protected void deliverResult(ImageSource imageSource) {
        // A result for a closed or finishing activity is dropped without any callback.
        final ColorDrawActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if(activity.isFinishing() || activity.isDestroyed()){
            return;
        }
        if (imageSource == null) {
            activity.handleColorImageInitError();
            return;
        }
        activity.handleColorImageInitComplete(imageSource);
    }

    /**
     * Releases only the task's own retain; holders handed out by getColoredRef/getEditedRef still
     * need their own release. The fields are nulled so a second call does nothing.
     */
    public void releaseBitmaps() {
        CrashReporter.addEvent("[BitmapRef] ColorDrawInitTask destroy begin...");
        if(coloredBitmapRef != null) {
            coloredBitmapRef.release();
            coloredBitmapRef = null;
        }
        if(editedBitmapRef != null) {
            editedBitmapRef.release();
            editedBitmapRef = null;
        }
        CrashReporter.addEvent("[BitmapRef] ColorDrawInitTask destroy OK!");
    }

    /**
     * Retains the holder for the caller before returning it, so the caller owns one release.
     * Returns null if no colored bitmap was produced or it was already released. The tag is used
     * only in the breadcrumb.
     */
    PendingAction getColoredRef(String tag) {
        PendingAction pair = coloredBitmapRef;
        if(pair != null) {
            int ref = pair.retain();
            CrashReporter.addEvent("[BitmapRef] " + tag + " coloredBitmap:" +pair.getBitmapInfo()
                    +", ref: " + ref);
        }
        return pair;
    }

    /**
     * Same contract as getColoredRef for the edited bitmap; the breadcrumb labels it idleBitmap.
     */
    PendingAction getEditedRef(String tag) {
        PendingAction pair = editedBitmapRef;
        if(pair != null) {
            int ref = pair.retain();
            CrashReporter.addEvent("[BitmapRef] " + tag + " idleBitmap:" +pair.getBitmapInfo()
                    + ", ref: " + ref);
        }
        return pair;
    }
}
