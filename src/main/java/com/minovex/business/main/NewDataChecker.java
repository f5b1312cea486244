/*
 * Decides whether news has changed by comparing a stored etag with the one NewsLoadTask returns.
 * check reads the stored etag; when it is empty, it notifies the listener at once without
 * fetching. Otherwise fetchNews cancels any running task and starts a new one on the thread pool.
 * Its callback, onNewsLoaded, notifies and stores the new etag when the two differ.
 */
package com.minovex.business.main;

import android.os.AsyncTask;

import com.minovex.business.news.NewsBean;
import com.minovex.business.news.NewsLoadTask;
import com.minovex.library.base.PrefsUtils;
import com.minovex.library.base.StringUtils;

import java.util.List;

public class NewDataChecker {

    private NewsLoadTask newsTask;
    /**
     * Etag read by the latest check; onNewsLoaded compares the returned etag against it.
     */
    private String etag;

    public interface DataChangeListener {
        void notifyDataChanged();
    }

    private DataChangeListener listener;

    public NewDataChecker(DataChangeListener listener) {
        this.listener = listener;
    }

    public String loadEtag() {
        return PrefsUtils.getString("key_new_etag", "");
    }

    /**
     * Null or empty input is stored as an empty string, which makes the next check notify without
     * fetching.
     */
    public static void saveEtag(String etag) {
        if (StringUtils.isEmpty(etag)) {
            etag = "";
        }
        PrefsUtils.putString("key_new_etag", etag);
    }

    public void check() {
        etag = loadEtag();
        if (StringUtils.isEmpty(etag)) {
            listener.notifyDataChanged();
            return;
        }

        fetchNews(etag);

    }

    private void fetchNews(String currentEtag) {
        if (newsTask != null) {
            newsTask.cancel(true);
            newsTask = null;
        }

        newsTask = new NewsLoadTask(currentEtag, (beans, newEtag) -> {
            onNewsLoaded(beans, newEtag);
        });
        newsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An empty returned etag changes nothing. Example: stored "a" and returned "b" notify and
     * store "b"; the next check then compares "b" with "b" and stays quiet.
     */
    private void onNewsLoaded(List<NewsBean> list, String newEtag) {
        if (StringUtils.isEmpty(newEtag)) {
            return;
        }

        if (!etag.equals(newEtag)) {
            notifyListener();
            PrefsUtils.putString("key_new_etag", newEtag);
        }

        newsTask = null;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.notifyDataChanged();
        }
    }


}
