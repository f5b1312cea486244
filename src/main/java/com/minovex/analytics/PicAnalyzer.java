/*
 * Logs picture show, finish and coloring-click analytics once per picture, off the main thread. A
 * singleton owns a HandlerThread; public methods post messages with what 2 (show), 3 (finish) or 4
 * (click) and the picture id, and AnalyzeHandler handles them in order on that thread. In-memory
 * sets suppress repeats within one run, while the finished column of the ImgAnlCacheDao row
 * (missing or 0, 1 shown, 2 finished) limits logShow and logClick to once per picture across runs.
 * start must be called first, otherwise every send method does nothing.
 */
package com.minovex.analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.debug.log.Logger;
import com.minovex.common.util.CollectionUtils;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.dao.ImgAnlCacheDao;
import com.minovex.data.db.entities.ProgressEntity;

import java.util.HashSet;
import java.util.List;

public class PicAnalyzer {
    private HandlerThread thread;
    private AnalyzeHandler handler;

    private static PicAnalyzer instance;

    /**
     * Stops the current instance's thread and replaces the instance with a fresh one that is not
     * yet started.
     */
    public static void reset() {
        if(instance != null) {
            instance.stop();
        }
        instance = new PicAnalyzer();
    }

    public static PicAnalyzer getInstance() {
        if(instance == null) {
            instance = new PicAnalyzer();
        }
        return instance;
    }

    private PicAnalyzer() {
    }

    /**
     * Calling start again discards the old thread and handler, and with them the in-memory sets of
     * shown, finished and clicked ids.
     */
    public void start() {
        stop();
        thread = new HandlerThread("PicAnalyzer");
        thread.setDaemon(true);
        thread.start();
        handler = new AnalyzeHandler(thread.getLooper());
    }

    public void stop() {
        if(thread == null || handler == null) {
            return;
        }
        // Queued messages are dropped first, so quitSafely has nothing pending to deliver.
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
        handler = null;
        thread = null;
    }

    /**
     * Delays the show by one second, so a cancelShow with the same id within that second keeps it
     * from being handled.
     */
    public void scheduleShow(String pictureId) {
        if(handler == null || thread == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = 2;
        message.obj = pictureId;
        handler.sendMessageDelayed(message, 1000);
    }

    public void sendShow(String pictureId) {
        if(handler == null || thread == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = 2;
        message.obj = pictureId;
        handler.sendMessage(message);
    }

    public void cancelShow(String pictureId) {
        if(handler == null || thread == null) {
            return;
        }
        // Removes only pending what-2 messages whose obj matches pictureId; shows already handled
        // stay logged.
        handler.removeMessages(2, pictureId);
    }

    public void sendFinish(String pictureId) {
        if(handler == null || thread == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = 3;
        message.obj = pictureId;
        handler.sendMessage(message);
    }

    public void sendClick(String pictureId) {
        if(handler == null || thread == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = 4;
        message.obj = pictureId;
        handler.sendMessage(message);
    }

    private static class AnalyzeHandler extends Handler {

        @Deprecated
        HashSet<String> shownIds = new HashSet<>();
        @Deprecated
        HashSet<String> finishedIds= new HashSet<>();
        @Deprecated
        HashSet<String> clickedIds = new HashSet<>();
        final ImgAnlCacheDao db;

        AnalyzeHandler(Looper looper) {
            super(looper);
            // Runs on the thread that called start; the DAO queries run later inside handleMessage
            // on the HandlerThread.
            db = ColorImageRepository.getInstance().getDatabase().imgAnlCacheDao();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 2) {
                String pictureId = (String) msg.obj;
                // logShowRate fires once per id per handler run; logShow fires only when the
                // stored row is missing or still 0, after which the row is set to 1.
                if(shownIds.contains(pictureId)) {
                    return;
                }
                Logger.info("PicShowRateAnl","notify showing " + pictureId);
                Analytics.PicShowEvents.logShowRate(pictureId);
                shownIds.add(pictureId);
                List<ProgressEntity> list = db.getById(pictureId);
                ProgressEntity data = CollectionUtils.getItem(list, 0);
                if(data == null) {
                    data = new ProgressEntity();
                    data.setImgId(pictureId);
                    data.setFinished(1);
                    db.insert(data);
                    Analytics.PicShowEvents.logShow(pictureId);
                } else if(data.getFinished() == 0) {
                    data.setFinished(1);
                    db.insert(data);
                    Analytics.PicShowEvents.logShow(pictureId);
                }
            } else if(msg.what == 3) {
                String pictureId = (String) msg.obj;
                if(finishedIds.contains(pictureId)) {
                    return;
                }
                // A finish also counts as a show for the rate event when no show was seen for this
                // id in this run.
                if(!shownIds.contains(pictureId)) {
                    shownIds.add(pictureId);
                    Analytics.PicShowEvents.logShowRate(pictureId);
                }
                finishedIds.add(pictureId);
                Analytics.PicShowEvents.logClickRate(pictureId);
                List<ProgressEntity> list = db.getById(pictureId);
                ProgressEntity data = CollectionUtils.getItem(list, 0);
                // Missing or 0 row: logs both show and click and sets 2; row at 1: logs only the
                // click; row already at 2: no stored-state event is logged.
                if(data == null) {
                    data = new ProgressEntity();
                    data.setImgId(pictureId);
                    data.setFinished(2);
                    db.insert(data);
                    Analytics.PicShowEvents.logShow(pictureId);
                    Analytics.PicShowEvents.logClick(pictureId);
                } else if(data.getFinished() == 0) {
                    data.setFinished(2);
                    db.insert(data);
                    Analytics.PicShowEvents.logShow(pictureId);
                    Analytics.PicShowEvents.logClick(pictureId);
                } else if(data.getFinished() == 1) {
                    data.setFinished(2);
                    db.insert(data);
                    Analytics.PicShowEvents.logClick(pictureId);
                }
            } else if(msg.what == 4) {
                String pictureId = (String) msg.obj;
                // A click is counted only for pictures finished during this handler run, and at
                // most once each.
                if(!finishedIds.contains(pictureId)) {
                    return;
                }
                if(clickedIds.contains(pictureId)) {
                    return;
                }
                clickedIds.add(pictureId);
                Analytics.PicShowEvents.logShowColoringRate(pictureId);
            }
        }
    }
}
