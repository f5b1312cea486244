/*
 * Reads and writes a file layout under root. root/extra.txt holds WorkMeta JSON, and
 * root/mywork/<id>/ holds extra.txt (WorkExtra JSON), url.txt, thumb and executed (FillStep list
 * JSON). The save methods write only the parts they are given. Every reader returns null when its
 * file is missing or cannot be parsed.
 */
package com.minovex.cloud.upload;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.minovex.util.file.FileTextUtils;
import com.minovex.util.file.FileUtils;
import com.minovex.color.fill.model.step.FillStep;
import com.minovex.common.util.IoUtils;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.paint.BonusItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class WorkStorage {


    /**
     * Package-visible; all paths below resolve against it.
     */
    final File root;

    public WorkStorage(File root) {
        this.root = root;
    }

    public File workDir(String id) {
        File file = new File(root, "mywork");
        return new File(file, id);
    }

    /**
     * Creates mywork/<id> when needed, then writes each non-null part and copies each source file
     * that exists. Parts not passed keep whatever files are already there.
     */
    public void saveWork(String id, WorkExtra extra, File executed, String url, File thumb) {
        File wd = new File(root, "mywork");
        if (!wd.exists()) {
            wd.mkdirs();
        }
        File ewd = new File(wd, id);
        if (!ewd.exists()) {
            ewd.mkdirs();
        }
        if (extra != null) {
            File extraFile = new File(ewd, "extra.txt");
            FileTextUtils.writeText(extraFile, GsonUtil.toJson(extra));
        }
        if (url != null) {
            File coloredUrl = new File(ewd, "url.txt");
            FileTextUtils.writeText(coloredUrl, url);
        }
        // thumb and executed are copied from the given files, so the caller keeps ownership of its
        // own files.
        if (thumb != null && thumb.exists()) {
            File thumbFile = new File(ewd, "thumb");
            FileUtils.copyFile(thumb, thumbFile);
        }
        if (executed != null && executed.exists()) {
            File execFile = new File(ewd, "executed");
            FileUtils.copyFile(executed, execFile);
        }
    }


    public File thumbFile(String id) {
        File file = workDir(id);
        return new File(file, "thumb");
    }

    public List<FillStep> readExecuted(String id) {
        File file = workDir(id);
        File f = new File(file, "executed");
        if (!f.exists()) {
            return null;
        }
        try {
            // The file is read as UTF-8, and the TypeToken keeps the generic List<FillStep> type
            // for Gson.
            String json = IoUtils.readString(new FileInputStream(f), "UTF-8");
            TypeToken<List<FillStep>> type = new TypeToken<List<FillStep>>() {
            };
            return GsonUtil.fromJson(json, type.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String readUrl(String id) {
        File file = workDir(id);
        File f = new File(file, "url.txt");
        if (f.exists()) {
            String text = FileTextUtils.readText(f);
            return text;
        }
        return null;
    }

    /**
     * JSON keys are fixed by SerializedName, so renaming these fields keeps files readable;
     * changing the keys breaks older files.
     */
    public static class WorkExtra {
        @SerializedName("state")
        public int state;
        @SerializedName("lastModify")
        public long lastModify;
        @SerializedName("progress")
        public String progress;

    }


    /**
     * Reads the per-work extra.txt, which is a different file from the root extra.txt that
     * readMeta reads.
     */
    public WorkExtra readExtra(String id) {
        File file = workDir(id);
        File f = new File(file, "extra.txt");
        if (!f.exists()) {
            return null;
        }
        String json = FileTextUtils.readText(f);
        try {

            return GsonUtil.fromJson(json, WorkExtra.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Boxed and array fields stay null when their keys are absent, which lets an unset value be
     * told apart from 0.
     */
    public static class WorkMeta {
        @SerializedName("groupNumber")
        public String groupNumber;
        @SerializedName("hint")
        public Integer hint;
        @SerializedName("installTime")
        public Long installTime;
        @SerializedName("bonus")
        public BonusItem[] bonus;
        @SerializedName("badge")
        public String badge;
        @SerializedName("bonusIdList")
        public String[] bonusIdList;
    }

    public WorkMeta readMeta() {
        File f = new File(root, "extra.txt");
        if (!f.exists()) {
            return null;
        }
        String json = FileTextUtils.readText(f);
        try {
            return GsonUtil.fromJson(json, WorkMeta.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null meta is ignored; otherwise the whole file is overwritten.
     */
    public void saveMeta(WorkMeta meta) {
        if (meta == null) {
            return;
        }
        File f = new File(root, "extra.txt");
        String json = GsonUtil.toJson(meta);
        FileTextUtils.writeText(f, json);
    }

    /**
     * Returns the names of every entry under mywork, files as well as folders, in the order
     * listFiles gives; it returns null when the folder is missing.
     */
    public String[] listWorkIds() {
        File file = new File(root, "mywork");
        File[] files = file.listFiles();
        if (files == null) {
            return null;
        }
        String[] ss = new String[files.length];
        for (int i = 0; i < ss.length; i++) {
            ss[i] = files[i].getName();
        }
        return ss;
    }

}
