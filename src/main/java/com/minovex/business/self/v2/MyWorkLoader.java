/*
 * Loads every saved work from the database on a background thread and wraps each one in a
 * MyWorkItem, flagged by whether the cache holds saved progress for its id. The items are sorted
 * so that works with max progress 2 come last. The loader then finds where that group begins and
 * passes the list and that index, as a MyWorkResult, to the callback on the main thread.
 * Cancelling the task drops the callback.
 */
package com.minovex.business.self.v2;

import android.os.AsyncTask;

import com.minovex.business.color.cache.CacheStore;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.MyWorkEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class MyWorkLoader extends AsyncTask<Void, Void, MyWorkLoader.MyWorkResult> {

    private android.support.v4.util.Consumer<MyWorkResult> callback;


    public MyWorkLoader(android.support.v4.util.Consumer<MyWorkResult> callback) {
        this.callback = callback;
    }

    /**
     * Runs on the shared thread pool instead of AsyncTask's default serial executor, so this load
     * does not wait behind other tasks; callers start the loader through this no-argument
     * overload.
     */
    public void execute() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Clearing the reference makes deliverResult skip the callback and releases whatever the
        // callback holds.
        callback = null;
    }

    @Override
    protected final MyWorkResult doInBackground(Void... voids) {
        return loadWorks(voids);
    }

    @Override
    protected final void onPostExecute(MyWorkResult workResult) {
        deliverResult(workResult);
    }

    private MyWorkResult loadWorks(Void... voids) {
        List<MyWorkEntity> entities = ColorImageRepository.getInstance().getDatabase().getMyWorkDao().getAll();
        List<MyWorkItem> workItems = new LinkedList<>();
        for (MyWorkEntity entity : entities) {
            String workKey = entity.getId();
            boolean isLocal = CacheStore.hasSavedProgress(workKey);
            MyWorkItem item = new MyWorkItem(workKey, entity);
            item.isLocal = isLocal;
            workItems.add(item);
        }

        sortWorks(workItems);
        // Must run after sorting, because only then are all max-progress-2 items together at the
        // end, which makes the first match the start of that group.
        int specialStatusIndex = indexOfSpecialStatus(workItems);

        MyWorkResult result = new MyWorkResult(workItems, specialStatusIndex);
        return result;
    }


    private void deliverResult(MyWorkResult workResult) {
        super.onPostExecute(workResult);
        if (callback != null) {
            callback.accept(workResult);
        }
    }


    /**
     * Works with max progress 2 sort after the others. Within each of the two groups the newest
     * update time comes first; the times are compared, not subtracted and cast to int, so large
     * time gaps cannot overflow.
     */
    private static final Comparator<MyWorkItem> WORK_ORDER = (lhs, rhs) -> {
        boolean lDone = lhs.getWork().getMaxProgress() == 2;
        boolean rDone = rhs.getWork().getMaxProgress() == 2;
        if (lDone != rDone) {
            return lDone ? 1 : -1;
        }
        return Long.compare(rhs.getWork().getUpdateTime(), lhs.getWork().getUpdateTime());
    };

    private static void sortWorks(final List<MyWorkItem> workItems) {
        Collections.sort(workItems, WORK_ORDER);
    }

    /**
     * Returns the first position with max progress 2, or -1 for an empty list or when there is
     * none; for sorted progress values 1, 0, 2, 2 it returns 2.
     */
    private static int indexOfSpecialStatus(final List<MyWorkItem> workItems) {
        int i = 0, size = workItems.size();
        for (; i < size; ++i) {
            MyWorkItem item = workItems.get(i);
            if (item.getWork().getMaxProgress() == 2) {
                return i;
            }
        }
        return -1;
    }

    public static class MyWorkResult {
        public final List<MyWorkItem> items;
        /**
         * Start of the max-progress-2 group within items, or -1 when that group is empty.
         */
        public final int index;

        MyWorkResult(List<MyWorkItem> items, int index) {
            this.items = items;
            this.index = index;
        }
    }
}
