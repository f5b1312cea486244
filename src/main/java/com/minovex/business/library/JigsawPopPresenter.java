/*
 * Shows a popup about the newest pending jigsaw piece once its thumbnail bitmap has loaded.
 * startLoad runs a background task that fetches the bitmap, then passes a show-runnable to the
 * caller's callback, so the caller decides when the popup appears. The popup is anchored to the
 * given view and closes itself through a handler-posted runnable. A click forwards to the
 * listener, logs the click, stops the timer and closes the popup. Starting a new load cancels the
 * running task, and showing a popup first closes the one already open.
 */
package com.minovex.business.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.util.Consumer;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.analytics.Analytics;
import com.minovex.business.packs.UnlockPopup;
import com.minovex.codec.parse.ImageUrlResizer;
import com.minovex.data.jigsaw.PendingPiece;

import java.util.List;
import java.util.concurrent.ExecutionException;

class JigsawPopPresenter {
    /**
     * Holds only the most recent task, so earlier tasks can still be cancelled when startLoad or
     * cancelLoad runs.
     */
    private BitmapLoadTask loadTask;
    private UnlockPopup popup;
    private OnPopupClickListener listener;

    /**
     * One shared instance is kept so that removeCallbacks can find the exact runnable that
     * postDelayed queued.
     */
    private Runnable dismissRunnable = this::dismiss;

    private Activity activity;
    private View anchorView;
    private Handler handler;

    JigsawPopPresenter(Activity activity, View anchorView, Handler handler,
                       OnPopupClickListener listener) {
        this.handler = handler;
        this.listener = listener;
        this.activity = activity;
        this.anchorView = anchorView;
    }

    /**
     * A cancelled AsyncTask runs onCancelled instead of onPostExecute, so only the newest task
     * reaches the callback. Its bitmap may be null when the list is empty or the load failed, and
     * showPopup is still given that null. The popup count is the full list size, not one.
     */
    @SuppressLint("StaticFieldLeak")
    void startLoad(final List<PendingPiece> pieces, Consumer<Runnable> callback) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new BitmapLoadTask(new PopupData(pieces)) {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                Runnable showWhenLoaded = () -> {
                    showPopup(bitmap, pieces.size());
                };
                callback.accept(showWhenLoaded);
            }
        };
        // The thread-pool executor keeps this load from waiting behind other AsyncTasks on the
        // default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * The callback may run the show-runnable after the activity has gone, so a destroyed activity
     * ends the call without showing anything.
     */
    private void showPopup(Bitmap bitmap, int count) {
        if (activity.isDestroyed()) {
            return;
        }

        if (popup != null) {
            popup.dismiss();
        }

        // Drops any timer left over from an earlier popup so it cannot close the new one early.
        handler.removeCallbacks(dismissRunnable);

        popup = new UnlockPopup(activity);
        popup.show(activity, anchorView, bitmap, count, () -> onPopupClicked());
        Analytics.LibraryScreenEvents.logMotivJigShow();

        // Closes the popup automatically after 5000 ms unless the user clicks it first.
        handler.postDelayed(dismissRunnable, 5000);
    }

    /**
     * Only a popup that is showing can trigger this, so popup is non-null here.
     */
    private void onPopupClicked() {
        listener.onJigsawPopClicked();
        Analytics.LibraryScreenEvents.logMotivJigClick();
        handler.removeCallbacks(dismissRunnable);
        popup.dismiss();
    }

    /**
     * Does nothing when no popup was created or it is already hidden, so the timer and a click can
     * both reach it.
     */
    void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private static class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

        PopupData data;

        BitmapLoadTask(PopupData data) {
            this.data = data;
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            // A null or empty list gives a null bitmap.
            if (data.items == null || data.items.isEmpty()) {
                return null;
            }
            // The last item in the list is the piece that gets shown.
            PendingPiece pendingPiece = data.items.get(data.items.size() - 1);
            // Called on the level before either URL is built from it.
            ImageUrlResizer.resizeEntityUrls(pendingPiece.level);
            String bitmapUrl;
            // Uses the 256 thumbnail URL when the level has one, and falls back to the full image
            // URL at 256 otherwise.
            if (!TextUtils.isEmpty(pendingPiece.level.getThumbnailUrl())) {
                bitmapUrl = pendingPiece.level.buildThumbnailUrl(256);
            } else {
                bitmapUrl = pendingPiece.level.buildUrl(256);
            }

            try {
                // get() blocks, which is allowed here because this runs on the task's worker
                // thread. Disk caching is turned off for this one-off image.
                return ImageLoader.with(App.getInstance())
                        .asBitmap()
                        .load(bitmapUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .submit()
                        .get();
            } catch (InterruptedException e) {
                // cancel(true) interrupts this thread. That interruption, or a failed load, ends
                // in the null return below.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    interface OnPopupClickListener {
        void onJigsawPopClicked();
    }

    /**
     * Wraps the piece list handed to the task.
     */
    static class PopupData {
        List<PendingPiece> items;

        PopupData(List<PendingPiece> items) {
            this.items = items;
        }
    }
}
