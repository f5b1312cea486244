/*
 * Keeps an ordered, duplicate-free list of pending ids in a lazily created singleton and mirrors
 * it to a file in the OBB directory. Every add or remove that actually changes the list schedules
 * a background rewrite of the whole list as one comma-joined string. The list is changed and
 * copied under the instance lock, and the file write runs outside it.
 */
package com.minovex.business.self;

import android.content.Context;

import com.minovex.App;
import com.minovex.abtest.util.IoUtils;
import com.minovex.library.base.AsyncRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

public class PendingIdStore {
    private List<String> pendingIds = new LinkedList<>();
    private static PendingIdStore instance;

    private PendingIdStore() {

    }

    public synchronized static PendingIdStore getInstance() {
        if (instance == null) {
            instance = new PendingIdStore();
        }
        return instance;
    }

    public synchronized void addPendingId(String id) {
        if (pendingIds == null) {
            pendingIds = new LinkedList<>();
        }
        if (pendingIds.contains(id)) {
            // avoid duplicated id when calling this method twice or more
            return;
        }
        pendingIds.add(id);

        saveAsync();
    }

    public synchronized void removePendingId(String id) {
        if (pendingIds == null) {
            return;
        }
        // remove returns false when the id was absent, so no write is scheduled for a no-op.
        if (pendingIds.remove(id)) {
            saveAsync();
        }
    }

    private void saveAsync() {
        AsyncRunner.execute(this::saveToFile);
    }

    private void saveToFile() {
        String content;
        // The join runs under the lock so that a concurrent add or remove can't change the list
        // mid-iteration; the slower file write runs unlocked.
        synchronized (this) {
            content = joinIds(pendingIds);
        }
        writeIdFile(App.getInstance(), content);
    }


    /**
     * Joins with commas and no trailing separator: ["a","b","c"] gives "a,b,c", and an empty or
     * null list gives "".
     */
    private static String joinIds(List<String> ids) {
        if (ids == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (String id : ids) {
            if(first){
                first = false;
            }else{
                stringBuilder.append(",");
            }
            stringBuilder.append(id);
        }
        return stringBuilder.toString();
    }

    private void writeIdFile(Context ctx ,String content){
        try {
            // A new FileOutputStream truncates the file, so each write replaces the old content
            // with the latest snapshot; any failure is printed and dropped.
            File f = new File(ctx.getObbDir()+ "/" + ".bpn");
            if(!f.exists()){
                f.createNewFile();
            }
            IoUtils.writeString(content, new FileOutputStream(f));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
