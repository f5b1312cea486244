/*
 * Loads the news list and its key on a worker thread through ColorImageRepository.loadNewsSync,
 * using the query given to the constructor. Both values go to NewsLoadCallback on the main thread;
 * a null pair becomes (null, null).
 */
package com.minovex.business.news;

import android.os.AsyncTask;
import android.support.v4.util.Pair;

import com.minovex.data.category.ColorImageRepository;

import java.util.List;

public class NewsLoadTask extends AsyncTask<String, Void, Pair<List<NewsBean>, String>> {

    /**
     * With no callback, doInBackground skips the load entirely.
     */
    private NewsLoadCallback callback;
    private String query;

    public NewsLoadTask(final String query, NewsLoadCallback callback) {
        super();
        this.callback = callback;
        this.query = query;
    }

    /**
     * Runs on a worker thread; the varargs params are ignored in favour of the query field.
     */
    protected Pair<List<NewsBean>, String> doInBackground(String... params) {
        if (callback == null) {
            return null;
        }
        return ColorImageRepository.getInstance().loadNewsSync(query);
    }

    @Override
    protected void onPostExecute(Pair<List<NewsBean>, String> data) {
        deliverResult(data);
    }

    /**
     * 触发回调
     *
     * @param data
     */
    protected void deliverResult(Pair<List<NewsBean>, String> data) {
        if (callback != null) {
            // A null pair is delivered as (null, null), which NewsFragment treats as an empty
            // result.
            if (data == null) {
                callback.onPostExecute(null, null);
            }else {
                callback.onPostExecute(data.first, data.second);
            }

        }
    }

    public interface NewsLoadCallback {
        /**
         *
         * @param result 新闻
         * @param key 数据的key
         */
        void onPostExecute(List<NewsBean> result, String key);
    }
}
