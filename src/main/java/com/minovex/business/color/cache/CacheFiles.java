/*
 * Builds the File paths for per-image cache data under one storage directory that
 * StorageUtils.getDir returns for the app instance. Most per-image names are the image id with a
 * fixed suffix glued on and no separator, so "abc" gives "abcthumb", "abcinfo" and so on. Apart
 * from getJigsawFile, which creates its subfolder when absent, the methods here only build File
 * objects and do no file I/O of their own. CacheStore uses these paths to read, write and delete
 * each image's progress.
 */
package com.minovex.business.color.cache;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.minovex.App;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.util.StorageUtils;

import java.io.File;

public class CacheFiles {
    /**
     * Jigsaw files live in a subfolder of the main cache directory and are named by the bare id
     * with no suffix. The subfolder is created first, so a caller can write to the returned path
     * at once.
     */
    public static File getJigsawFile(String imgId){
        File rootCacheFolder = StorageUtils.getDir(App.getInstance(),"ColorByNum-v11");
        File jigsawCacheFolder = new File(rootCacheFolder, "jigsaw-v1");
        if (!jigsawCacheFolder.exists()){
            jigsawCacheFolder.mkdirs();
        }
        return new File(jigsawCacheFolder,imgId);
    }

    /**
     * This directory comes straight from StorageUtils and is not nested under the main cache
     * folder used by the other methods.
     */
    public static File getCloudUpCacheDir(){
        return StorageUtils.getDir(App.getInstance(),"CloudUpCache-v1");
    }

    private static File getPngFile(String imgId) {
        File rootCacheFolder = StorageUtils.getDir(App.getInstance(),"ColorByNum-v11");
        return new File(rootCacheFolder,imgId + "png");
    }

    private static File getPdfFile(String imgId) {
        File rootCacheFolder = StorageUtils.getDir(App.getInstance(),"ColorByNum-v11");
        return new File(rootCacheFolder,imgId + "pdf");
    }

    /**
     * The suffix depends on FillConfig at call time. For id "abc" it is "abcpdf" when overridden
     * and "abcpng" otherwise, so a later call after that setting changes points at the other file.
     */
    public static File getImageFile(String imgId) {
        return FillConfig.isOverridden()? getPdfFile(imgId):getPngFile(imgId);
    }

    public static File getThumbFile(String imgId) {
        File rootCacheFolder = StorageUtils.getDir(App.getInstance(),"ColorByNum-v11");
        return new File(rootCacheFolder, imgId + "thumb");
    }

    public static File getEditedAreaFile(String imgId) {
        File rootCacheFolder = StorageUtils.getDir(App.getInstance(),"ColorByNum-v11");
        return new File(rootCacheFolder, imgId + "edited_area");
    }

    public static File getExecutedFile(String imgId) {
        File rootCacheFolder = StorageUtils.getDir(App.getInstance(),"ColorByNum-v11");
        return new File(rootCacheFolder, imgId + "executed");
    }

    public static File getImgBeanFile(String imgId) {
        File rootCacheFolder = StorageUtils.getDir(App.getInstance(),"ColorByNum-v11");
        return new File(rootCacheFolder, imgId + "imgbean");
    }

    public static File getForegroundFile(String imgId) {
        File rootCacheFolder = StorageUtils.getDir(App.getInstance(),"ColorByNum-v11");
        return new File(rootCacheFolder, imgId + "foreg");
    }

    public static File getRepaintFile(String imgId) {
        File rootCacheFolder = StorageUtils.getDir(App.getInstance(),"ColorByNum-v11");
        return new File(rootCacheFolder, imgId + "re");
    }

    public static File getColoredFile(String imgId) {
        File rootCacheFolder = StorageUtils.getDir(App.getInstance(),"ColorByNum-v11");
        return new File(rootCacheFolder, imgId + "colored");
    }

    /**
     * imgEx is appended only when it is non-null and non-empty. getEditedFile("abc", null) gives
     * "abcedited", and with "x" it gives "abceditedx"; deleteWorkFiles passes null, so only the
     * bare form is removed there.
     */
    public static File getEditedFile(String imgId,@Nullable String imgEx) {
        String s = imgId + "edited";
        if(!TextUtils.isEmpty(imgEx)){
            s += imgEx;
        }
        File rootCacheFolder = StorageUtils.getDir(App.getInstance(),"ColorByNum-v11");
        return new File(rootCacheFolder, s);
    }

    @Deprecated
    public static File getEditedInfoFile(String imgId) {
        File rootCacheFolder = StorageUtils.getDir(App.getInstance(),"ColorByNum-v11");
        return new File(rootCacheFolder, imgId + "editedinfo");
    }


    /**
     * Names the same directory that getCacheDir returns.
     */
    public static File getRootDir() {
        File rootCacheFolder = StorageUtils.getDir(App.getInstance(),"ColorByNum-v11");
        return new File(rootCacheFolder, "");
    }

    public static File getInfoFile(String imgId) {
        File rootCacheFolder = StorageUtils.getDir(App.getInstance(),"ColorByNum-v11");
        return new File(rootCacheFolder, imgId + "info");
    }

    public static File getCacheDir() {
        return StorageUtils.getDir(App.getInstance(), "ColorByNum-v11");
    }
}
