/*
 * Keeps per-user achievement files on disk and reads them back as text. Paths are built in four
 * levels: the storage root, then an "achieves" folder, then one folder per user id, then files
 * named type_name. The storage root is the OBB directory when it is usable, otherwise
 * StorageUtils' path. An empty user id falls back to the temporary user id kept in PrefsUtils
 * under "achieve_tmp_user". migrateFromVersion and moveUserFiles relocate plain files between
 * these folders, and the reading helpers return whole files, single lines or values after a key to
 * callers that parse them.
 */
package com.minovex.data.userachieve.progress;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.App;
import com.minovex.common.util.StorageUtils;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.library.base.PrefsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AchieveFileUtil {

    /**
     * Creates the folder and any missing parents on first use, so callers can place files in it
     * directly.
     */
    public static File getUserDirUnder(Context context, String catA) {
        String root = getStorageRoot(context);
        File file = new File(root, catA);

        if (!file.exists())
            file.mkdirs();
        return file;
    }


    /**
     * Prefers the app's OBB directory and falls back to StorageUtils.getStoragePath when that
     * directory is null or is not both readable and writable.
     */
    public static String getStorageRoot(Context context) {
        String root;
        File fileUserRootDir = context.getObbDir();
        if (fileUserRootDir != null) {
            // mkdir creates only this last level; if it fails, canRead and canWrite report false
            // and the fallback path is used.
            if (!fileUserRootDir.exists())
                fileUserRootDir.mkdir();
            if (!fileUserRootDir.canRead() || !fileUserRootDir.canWrite()) {
                // obb 目录不可读写, 则使用默认存储路径
                root = StorageUtils.getStoragePath(context);
            } else {
                root = fileUserRootDir.getAbsolutePath();
            }
        } else { // 无 obb 目录, 则使用默认存储路径
            root = StorageUtils.getStoragePath(context);
        }
        return root;
    }

    //------------------------------  file & flushing -------------------------------------------------------

    public static String replaceTmpUser(String userId) {
        // Stores userId as the temporary user and returns the id it replaced, or "000" if none was
        // stored before.
        String old = getTmpUser();
        PrefsUtils.put("achieve_tmp_user", userId);
        return old;
    }

    public static String getTmpUser() {
        return PrefsUtils.get("achieve_tmp_user", "000");
    }

    /**
     * n controls creation: with n false the returned directory may not exist, which is why callers
     * such as moveUserFiles test exists() first. Example: uid "" with no stored temporary user
     * gives root/achieves/000.
     */
    public static File getUserDir(String uid, boolean n) {
        File root = getUserDirUnder(App.getInstance(), "achieves");
        if (TextUtils.isEmpty(uid)) uid = getTmpUser();
        File dir = new File(root, uid);
        if (!dir.exists() && n) dir.mkdirs();
        return dir;
    }

    public static void migrateFromVersion(String appVersion) {

        // Only a 1.15.x version moves loose files from the achieves folder into the 000 user
        // folder, and subfolders stay in place. The 000 folder must already exist, since it is
        // fetched without creation.
        if (appVersion.startsWith("1.15")) {
            File dir = getUserDir("000", false);   //都移动到000目录下
            if (dir.exists()) {
                File sub = getUserDirUnder(App.getInstance(), "achieves");
                File[] froms = sub.listFiles();
                for (File f : froms) {
                    if (f.isFile()) {
                        String name = f.getName();
                        f.renameTo(new File(dir, name));
                    }
                }
            }
        }

        // Runs for every version and records the current count of available ids under the key
        // "b_ii".
        AchieveProgress.saveStoredCount("b_ii", AchieveProgress.countAvailableIds());
    }


    public static void moveUserFiles(String oldUid, String newUid) {    //转移文件目录
        // The same id means the same folder, so nothing moves, and a missing source folder also
        // ends early. The target folder is created before renaming so that renameTo has a
        // destination, and only plain files are moved.
        if (oldUid.equals(newUid)) return;
        File fold = getUserDir(oldUid, false);
        if (!fold.exists()) return;

        File fnew = getUserDir(newUid, true);

        File[] froms = fold.listFiles();
        for (File f : froms) {
            if (f.isFile()) {
                String name = f.getName();
                f.renameTo(new File(fnew, name));
            }
        }

    }

    /**
     * Deletes the files in f, recurses into subdirectories, then removes f once it is empty. Null
     * or missing paths are ignored, and f itself is deleted only when it is a directory.
     */
    static public void deleteRecursive(File f) {
        if (f == null || !f.exists()) return;
        if (f.isDirectory()) {
            File[] sub = f.listFiles();
            for (File subFile : sub) {
                if (subFile.isFile()) {
                    subFile.delete();
                } else if (subFile.isDirectory()) {
                    deleteRecursive(subFile);
                }
            }
            f.delete();
        }
    }


    /**
     * Uses AchieveManager's current user id, so the file lands in that user's folder, or in the
     * temporary user's folder when the id is empty.
     */
    public static File getUserFile(String type, String name, boolean n) {
        String uid = AchieveManager.getInstance().getUserId();
        return getAchieveFile(uid, type, name, n);
    }

    /**
     * The user folder is created if missing; n only decides whether an empty file is created.
     * Example: type "day" and name "3" with n false and no existing day_3 file returns null.
     */
    public static File getAchieveFile(String uid, String type, String name, boolean n) {
        File dir = getUserDir(uid, true);
        File f = new File(dir, type + "_" + name);
        if (!f.exists() && n) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Also covers a failed createNewFile, whose IOException is only printed.
        if (!f.exists()) return null;
        return f;
    }

    public static void writeText(String file, String content, boolean append) {
        // With append false the file is truncated first. I/O errors are printed and swallowed, so
        // callers get no signal of a failed write.
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param f
     * @param n 行index（0开始）, 数 = -1 返回整个文件
     * @return 返回字符串(默认"") or 指定行
     */
    public static String readLineAt(File f, int n) {
        // Returns null for a null or missing file and "" on a read error. A row index past the end
        // also gives "", because nothing is appended. With n = -1 the lines are rejoined with
        // '\n', so the original line endings and any final newline are not kept.
        String result;
        if (f == null || !f.exists()) return null;
        try (FileInputStream inputStream = new FileInputStream(f);
             InputStreamReader isr = new InputStreamReader(inputStream);
             BufferedReader bufferedReader = new BufferedReader(isr)) {
            StringBuffer sb = new StringBuffer();
            String line;
            int i = 0;
            while ((line = bufferedReader.readLine()) != null) {
                if (n == -1) {
                    if (i > 0) {
                        sb.append('\n');
                    }
                    sb.append(line);
                    i++;
                } else {
                    if (i == n) {
                        sb.append(line);
                        break;
                    }
                    i++;
                }
            }
            result = sb.toString();
        } catch (IOException e) {
            result = "";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first line that contains key as a substring, or null when no line matches or
     * reading fails.
     */
    public static String findLineContaining(File f, String key) {
        String line = null;
        try (FileInputStream inputStream = new FileInputStream(f);
             InputStreamReader isr = new InputStreamReader(inputStream);
             BufferedReader br = new BufferedReader(isr)) {
            String t;
            while ((t = br.readLine()) != null) {
                if (t.indexOf(key) >= 0) {
                    line = t;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;
    }

    public static int parseIntOrDefault(String value, int defaultVal) {
        if (TextUtils.isEmpty(value)) return defaultVal;
        try {
            // The literal token %CATEGORY_CNT% is replaced by the live count of available ids. Any
            // other text is trimmed and parsed, so " 12 " gives 12, while "12a" gives defaultVal.
            if (value.equals("%CATEGORY_CNT%")) {
                return AchieveProgress.countAvailableIds();
            }
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * For each line containing key, takes the text after its first occurrence up to the first ';'.
     * Example: key "lv=" and line "a;lv=5;x" give "5". Lines where key ends the line are skipped.
     * A value that starts with ';' is kept whole, because the cut applies only at a position above
     * 0.
     */
    public static List<String> readKeyValues(File f, String key) {

        int len = key.length();
        List<String> items = new ArrayList<>();
        try (FileInputStream inputStream = new FileInputStream(f);
             InputStreamReader isr = new InputStreamReader(inputStream);
             BufferedReader br = new BufferedReader(isr)) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.length() < len) continue;
                int i = line.indexOf(key);
                if (i == -1) continue;
                String v = line.substring(i + len);
                if (v.length() == 0) continue;
                i = v.indexOf(';');
                if (i > 0) v = v.substring(0, i);
                items.add(v);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }


}
