/*
 * Saves and loads each image's colouring progress in the files that CacheFiles names. The
 * area-bounds map and the executed fill steps are stored as JSON through GsonUtil, next to a
 * thumbnail, an image entity and an info file that marks a finished work. saveEditedWork is the
 * main write path: the render view's edit state picks what is saved, the thumbnail size comes from
 * getBitmapSize, progress files go through replaceWhole, and then a MyWorkEntity row is inserted
 * and a change is broadcast. listExecutedWorks scans the cache directory for works that have saved
 * progress. Loaders return null on a missing or unreadable file, and savers print exceptions and
 * swallow them.
 */
package com.minovex.business.color.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.util.Pair;

import com.google.gson.reflect.TypeToken;
import com.minovex.App;
import com.minovex.business.color.progress.ColorImageInfo;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.FillTypeUtil;
import com.minovex.color.fill.model.AreaBounds;
import com.minovex.color.fill.model.step.FillStep;
import com.minovex.common.util.BitmapUtils;
import com.minovex.common.util.IoUtils;
import com.minovex.data.receiver.ImgChangeReceiver;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.dao.MyWorkDao;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.library.base.GsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CacheStore {

    /**
     * Returns null both when the area file is absent and when reading or parsing throws, so
     * callers see the same result for "never saved" and "corrupt".
     */
    public static HashMap<Integer, AreaBounds> loadAreaMap(String id) {
        File file = CacheFiles.getEditedAreaFile(id);
        if (!file.exists()) {
            return null;
        }
        HashMap<Integer, AreaBounds> ret = null;
        try {
            String json = IoUtils.readString(new FileInputStream(file), "UTF-8");
            ret = GsonUtil.fromJson(json, new TypeToken<Map<Integer, AreaBounds>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The old file is deleted before the write, so a failed write leaves no area file at all;
     * saveEditedWork instead goes through replaceWhole.
     */
    public static void saveAreaMap(String id, Map<Integer, AreaBounds> map) {
        String json = GsonUtil.toJson(map);
        try {
            File file = CacheFiles.getEditedAreaFile(id);
            file.delete();
            IoUtils.writeString(json, new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same null-on-missing-or-error rule as loadAreaMap, for the list of FillStep
     * entries.
     */
    public static List<FillStep> loadExecutedTasks(String id) {
        File file = CacheFiles.getExecutedFile(id);
        if (!file.exists()) {
            return null;
        }
        List<FillStep> ret = null;
        try {
            String json = IoUtils.readString(new FileInputStream(file), "UTF-8");
            ret = GsonUtil.fromJson(json, new TypeToken<List<FillStep>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Writes even an empty list, whereas saveEditedWork skips the executed file when there are no
     * steps.
     */
    public static void saveExecutedTasks(String id, List<FillStep> list) {
        String json = GsonUtil.toJson(list);
        try {
            File file = CacheFiles.getExecutedFile(id);
            file.delete();
            IoUtils.writeString(json, new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static ImgEntity loadImgEntity(String id) {
        File file = CacheFiles.getImgBeanFile(id);
        if (!file.exists()) {
            return null;
        }

        ImgEntity ret = null;
        try {
            String json = IoUtils.readString(new FileInputStream(file), "UTF-8");
            ret = GsonUtil.fromJson(json, ImgEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The entity's own id chooses the file, and any previous bean file is removed before the
     * write.
     */
    public static void saveImgEntity(ImgEntity entity) {
        File file = CacheFiles.getImgBeanFile(entity.getId());
        if (file.exists()) {
            file.delete();
        }
        String json = GsonUtil.toJson(entity);
        try {
            IoUtils.writeString(json, new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean hasInfoFile(String id) {
        File file = CacheFiles.getInfoFile(id);
        return file.exists();
    }

    /**
     * Progress counts as saved only when both the area file and the executed file exist, and
     * listExecutedWorks filters on exactly this.
     */
    public static boolean hasSavedProgress(String id) {
        File file1 = CacheFiles.getEditedAreaFile(id);
        File file2 = CacheFiles.getExecutedFile(id);
        return file1.exists() && file2.exists();
    }


    /**
     * Removes the progress files and queues deletion of the bonus data, but keeps the bean,
     * repaint, image and colored files. File.delete on a missing file simply returns false, so
     * absent files do not stop the sequence.
     */
    public static void deleteWorkFiles(String id) {
        File thumb = CacheFiles.getThumbFile(id);
        File colored = CacheFiles.getEditedFile(id, null);
        File area = CacheFiles.getEditedAreaFile(id);
        File executed = CacheFiles.getExecutedFile(id);
        File info = CacheFiles.getInfoFile(id);
        File editInfo = CacheFiles.getEditedInfoFile(id);
        thumb.delete();
        colored.delete();
        area.delete();
        executed.delete();
        info.delete();
        editInfo.delete();
        File foreg = CacheFiles.getForegroundFile(id);
        foreg.delete();
        ColorImageRepository.getInstance().deleteBonusAsync(id);
    }

    /**
     * Goes further than deleteWorkFiles by also removing the bean, repaint, image and colored
     * files and then the row with this id through the classify DAO. getImageFile resolves against
     * the current FillConfig, so only one of the png/pdf names is removed.
     */
    public static void deleteAllWorkFiles(String id) {
        deleteWorkFiles(id);
        File imgBeanFile = CacheFiles.getImgBeanFile(id);
        File repaintFile = CacheFiles.getRepaintFile(id);
        File colored = CacheFiles.getImageFile(id);
        File colored2 = CacheFiles.getColoredFile(id);
        imgBeanFile.delete();
        repaintFile.delete();
        colored.delete();
        colored2.delete();

        ColorImageRepository.getInstance().getClassifyDao().deleteById(id);
    }

    /**
     * Heap limit read once on first use; 0 means it has not been read yet.
     */
    private static long cachedMaxMemory = 0L;

    /**
     * The checks run in order. fillType 2 always goes to FillTypeUtil, whatever the SDK, and it is
     * the only case that uses needSave. Next, API 22 and below gets 512. After that, a heap limit
     * of at most 128 MiB (134,217,728 bytes) gets 512 and anything larger gets 1024. For example,
     * fillType 1 on API 28 with a 192 MiB heap yields {1024, 1024}.
     */
    public static int[] getBitmapSize(int needSave, int fillType) {
        if (fillType == 2) {
            return FillTypeUtil.getCanvasSize(needSave, fillType);
        }


        if (Build.VERSION.SDK_INT <= 22) {
            return new int[]{512, 512};
        }


        if (cachedMaxMemory == 0L) {
            cachedMaxMemory = Runtime.getRuntime().maxMemory();
        }

        // 内存不超过 128MB 时使用小尺寸
        if (cachedMaxMemory <= 128 * 1024 * 1024) {
            return new int[]{512, 512};
        }

        return new int[]{1024, 1024};
    }


    /**
     * Returns the view's edit state. It returns 3 instead when no source bitmap can be obtained,
     * and in that case nothing is written. State 0 writes nothing, state 1 writes only a thumbnail
     * of the original on white, state 2 writes the thumbnail, progress, info and database row, and
     * state 3 returns at once.
     */
    public static int saveEditedWork(String id, int needSave, int fillType, FillColorImageView renderView) {

        // needSave 2 gives style 1, which later becomes MyWorkEntity type 2; any other needSave
        // gives type 1.
        int style = ((needSave == 2) ? 1 : 0);
        int clsStyle = renderView.getEditState();

        int[] sizes = getBitmapSize(needSave, fillType);
        switch (clsStyle) {
            case 0:
                break;
            case 1:
                // The thumbnail starts as a blank bitmap of the target size and is erased to white
                // before drawing, so transparent parts of the original come out white.
                Bitmap startBmp = Bitmap.createBitmap(sizes[0],sizes[1],Bitmap.Config.ARGB_8888);
                Bitmap originBmp;
                int originStyle = renderView.getOriginStyle();
                // Origin style 1 scales the view's display bitmap, and style 2 decodes the saved
                // foreground file. Any other style aborts with 3 before anything is written.
                if (originStyle == 1){
                    originBmp = BitmapUtils.scaleBitmap(renderView.getDisplayBitmap(),startBmp.getWidth(),startBmp.getHeight(),true);
                }else if (originStyle == 2){
                    File file = CacheFiles.getForegroundFile(id);
                    originBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // Only the width is compared, so a decoded image whose width already matches
                    // is used unscaled.
                    if (originBmp != null && originBmp.getWidth() != sizes[0]){
                        originBmp = Bitmap.createScaledBitmap(originBmp,sizes[0],sizes[1],true) ;
                    }
                }else {
                    return 3;
                }
                if (originBmp == null){
                    return 3;
                }
                Canvas startCanvas = new Canvas(startBmp);
                startBmp.eraseColor(Color.WHITE);
                Paint startPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                startPaint.setAntiAlias(true);
                startPaint.setDither(true);
                startPaint.setFilterBitmap(true);
                // The original is drawn at the origin over the white background, and the result
                // replaces the thumbnail file.
                startCanvas.drawBitmap(originBmp,0,0,startPaint);
                IoUtils.saveBitmap(startBmp, CacheFiles.getThumbFile(id));
                break;
            case 2:

                Bitmap originBmp2 = null;
                int originStyle2 = renderView.getOriginStyle();
                // Uses the same source choice as case 1, except that an unknown origin style
                // leaves null and falls into the return of 3 below.
                if (originStyle2 == 2){
                    File file = CacheFiles.getForegroundFile(id);
                    originBmp2 = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (originBmp2 != null && originBmp2.getWidth() != sizes[0]){
                        originBmp2 = Bitmap.createScaledBitmap(originBmp2, sizes[0], sizes[1], true);
                    }
                }else if (originStyle2 == 1){
                    originBmp2 = BitmapUtils.scaleBitmap(renderView.getDisplayBitmap(), sizes[0], sizes[1], true);
                }

                if (originBmp2 == null){
                    return 3;
                }

                // The scaled edited bitmap is the base, and the original is then drawn on top of
                // it. The fill colours therefore show only where the original is transparent.
                Bitmap thumb = BitmapUtils.scaleBitmap(renderView.getEditedBitmap(), sizes[0], sizes[1], true);
                Canvas thumbCanvas = new Canvas(thumb);

                Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                thumbPaint.setFilterBitmap(true);
                thumbPaint.setAntiAlias(true);
                thumbPaint.setDither(true);


                thumbCanvas.drawBitmap(originBmp2, 0, 0, thumbPaint);
                IoUtils.saveBitmap(thumb, CacheFiles.getThumbFile(id));

                // The area map and the executed steps go through replaceWhole, so an interrupted
                // write keeps the previous file. A failure is only printed, and the rest of the
                // save still runs.
                String areaMapJson = GsonUtil.toJson(renderView.getAreaMap());
                try {
                    replaceWhole(CacheFiles.getEditedAreaFile(id), areaMapJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The executed file is rewritten only when at least one step exists. With zero
                // steps the earlier file stays, and if none was ever written, hasSavedProgress
                // remains false.
                if (renderView.getExecutedTask().size() > 0) {
                    String json = GsonUtil.toJson(renderView.getExecutedTask());
                    try {
                        replaceWhole(CacheFiles.getExecutedFile(id), json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // The info file is removed on every save, so afterwards it exists only if this
                // save found the work complete. listExecutedWorks reads its presence as
                // "finished".
                File dstInfoFile = CacheFiles.getInfoFile(id);
                if (dstInfoFile.exists()) {
                    dstInfoFile.delete();
                }
                boolean isFinished;
                int[] arr=renderView.getFillCompleteBlocks();
                int blockCount = renderView.getBlockCount();
                // The work counts as finished when the number of complete blocks equals the block
                // count: 40 of 40 is finished, 39 of 40 is not.
                if (arr.length == blockCount) {
                    isFinished = true;
                } else {
                    isFinished = false;
                }

                // 只有全部填色完成时才写入 info 文件
                if (isFinished) {
                    ColorImageInfo info = new ColorImageInfo();
                    info.timestamp = System.currentTimeMillis();
                    info.totalBlockCount = blockCount;
                    info.imageId = id;
                    String json = GsonUtil.toJson(info);
                    try {
                        File file = CacheFiles.getInfoFile(id);
                        file.delete();
                        IoUtils.writeString(json, new FileOutputStream(file));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                MyWorkDao myWorksDao = ColorImageRepository.getInstance().getDatabase().myWorkDao();
                MyWorkEntity worksEntity = new MyWorkEntity();
                // State 2 marks a finished work and 1 one in progress. The artifact is cleared and
                // the update time set to now.
                worksEntity.setState(isFinished ? 2 : 1);

                worksEntity.setArtifact(null);
                worksEntity.setUpdateTime(System.currentTimeMillis());
                worksEntity.setType(style == 0 ? 1 : 2);
                worksEntity.setId(id);
                worksEntity.setSizeType(fillType);

                myWorksDao.insert(worksEntity);

                // The broadcast is sent after the insert and carries the same entity that was
                // stored.
                ImgChangeReceiver.notifyImgDataChange(App.getInstance(), id, worksEntity);

                break;
            case 3:
                return clsStyle;
        }
        return clsStyle;
    }

    /**
     * Writes the text to a temporary file beside the target and puts it in the target's place
     * only after the whole write; a failed write throws and leaves the target as it was.
     */
    private static void replaceWhole(File file, String text) throws IOException {
        // The temporary file sits beside the target, with ".tmp" appended to the full path.
        File tmpFile = new File(file.getPath() + ".tmp");
        FileOutputStream out = new FileOutputStream(tmpFile);
        try {
            out.write(text.getBytes());
        } finally {
            // Closing in finally releases the stream even when the write throws. The exception
            // still propagates, so the delete and rename below are skipped and the target is
            // untouched.
            IoUtils.closeQuietly(out);
        }
        file.delete();
        tmpFile.renameTo(file);
    }

    // priorType: -1 不区分, 0 已完成的排在后面, 1 已完成的排在前面
    public static List<Pair<String, Long>> listExecutedWorks(int priorType) {
        // Each result pairs an id with its executed file's last-modified time. The id is recovered
        // by removing "executed" from the file name, so "abcexecuted" becomes "abc".
        File dir = CacheFiles.getCacheDir();

        // A missing or unreadable directory, or a null listing, yields an empty list rather than
        // null.
        if (!dir.exists() || !dir.canRead()) {
            return new LinkedList<>();
        } else {
            File[] files = dir.listFiles();
            if (files == null) {
                return new LinkedList<>();
            }
            List<Pair<String, Long>> worksList = new LinkedList<>();
            List<Pair<String, Long>> priorList = new LinkedList<>();

            for (File file : files) {
                String fileName = file.getName();
                if (fileName.endsWith("executed")) {
                    String id = fileName.replace("executed", "");
                    if (CacheStore.hasSavedProgress(id)) {

                        // With priorType -1 every work goes to worksList. Otherwise, works that
                        // have an info file (finished) are set apart in priorList.
                        if (priorType != -1 && CacheStore.hasInfoFile(id)) {
                            priorList.add(new Pair<>(id, file.lastModified()));
                        } else {
                            worksList.add(new Pair<>(id, file.lastModified()));
                        }
                    }
                }

            }

            // Both groups are sorted newest first by timestamp.
            Collections.sort(worksList,
                    CacheStore::compareByRecentFirst
            );
            Collections.sort(priorList,
                    CacheStore::compareByRecentFirstPriority
            );

            // 0 appends the finished group after the in-progress works, and 1 puts it in front.
            // Any other value besides -1 separates finished works but never adds them back. For
            // example, priorType 1 with in-progress A (t=5), B (t=9) and finished C (t=7) gives
            // [C, B, A].
            if (priorType == 0) {
                worksList.addAll(priorList);
            } else if (priorType == 1) {
                worksList.addAll(0, priorList);
            }
            return worksList;
        }
    }

    /**
     * Compares o2 against o1, which gives descending order, so larger last-modified times come
     * first.
     */
    private static int compareByRecentFirst(Pair<String, Long> o1, Pair<String, Long> o2) {
        assert o2.second != null;
        return o2.second.compareTo(o1.second);
    }

    /**
     * Same descending order as compareByRecentFirst, applied to the finished group.
     */
    private static int compareByRecentFirstPriority(Pair<String, Long> o1, Pair<String, Long> o2) {
        assert o2.second != null;
        return o2.second.compareTo(o1.second);
    }

}
