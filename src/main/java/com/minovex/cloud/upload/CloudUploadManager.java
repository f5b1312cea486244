/*
 * A singleton front end for cloud upload. Each public submit method checks for a non-empty user
 * id, then on a single-thread executor builds a SyncUpTaskEntity through a prepare task and passes
 * it to queueOrStart. One CloudUpLooper at a time runs on its own thread. startIfNotRunning
 * creates it and reloads pending task rows through PendingTaskLoader, adding them to the queue on
 * the same executor. stop() empties the queue, ends the loop and cancels a load in progress. A
 * user change calls stop() and then startIfNotRunning(), so the queue is rebuilt from the
 * database.
 */
package com.minovex.cloud.upload;

import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.upload.task.badge.BadgePrepareTask;
import com.minovex.upload.task.bonus.BonusPrepareTask;
import com.minovex.upload.task.hint.HintPrepareTask;
import com.minovex.upload.task.work.WorkPrepareTask;
import com.minovex.backup.task.DelWorkPrepareTask;
import com.minovex.backup.upload.HasPendingWorkTask;
import com.minovex.backup.upload.TotalUploadPrepare;
import com.minovex.cloud.user.UserChangeReceiver;
import com.minovex.cloud.user.UserManager;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.dao.SyncUpTaskDao;
import com.minovex.data.db.entities.SyncUpTaskEntity;
import com.minovex.restful.bean.paint.BonusItem;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class CloudUploadManager {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static CloudUploadManager instance;
    /**
     * One static thread runs every prepare step and every delivery of recovered tasks, one after
     * another in submit order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * looper and loopThread are replaced together by startIfNotRunning and nulled together by
     * stop().
     */
    private CloudUpLooper looper;
    private Thread loopThread;
    private Disposable recoveryDisposable;

    /**
     * Registered in the constructor, so the singleton follows user changes for its whole lifetime.
     */
    private UserChangeReceiver userListener = new UserChangeReceiver(App.getInstance()) {
        @Override
        public void onUserChanged(String uid) {
            Logger.info("CloudUploadManager", "handle user change uid=" + uid);
            CloudUploadManager.this.handleUserChanged(uid);
        }

        @Override
        protected void onUserExpired() {
            Logger.info("CloudUploadManager", "handle user expired");
        }
    };

    public static CloudUploadManager getInstance() {
        synchronized (CloudUploadManager.class) {
            if (instance == null) {
                instance = new CloudUploadManager();
            }
            return instance;
        }
    }

    private CloudUploadManager() {
        userListener.register();
    }

    /**
     * Restarting drops the tasks held in memory and reloads the database rows, which still hold
     * every task that has not yet succeeded.
     */
    private void handleUserChanged(String newUid) {
        // stop sync service
        stop();
        // reload task queue and restart service
        startIfNotRunning();
    }

    // ----------------------- total upload -----------------------

    public void submitTotalUpload(android.support.v4.util.Consumer<Boolean> resultCallback) {
        // Returns at once; the server check and the preparation run on the executor.
        Logger.debug("CloudUploadManager", "submitTotalUploadIfNeeded");
        if (!isUserValid()) {
            Logger.warn("CloudUploadManager", "user invalid");
            return;
        }
        executor.submit(() -> runTotalUploadCheck(resultCallback));
    }

    /**
     * When hasPendingWork returns false, a total upload task is prepared and queued. The callback
     * runs on the executor thread and gets true exactly when a total upload was prepared.
     */
    private void runTotalUploadCheck(android.support.v4.util.Consumer<Boolean> resultCallback) {
        HasPendingWorkTask serverTask = new HasPendingWorkTask();
        boolean fromServer = serverTask.hasPendingWork();
        Logger.debug("CloudUploadManager", "check history has total upload -- " + fromServer);
        if (!fromServer) {
            TotalUploadPrepare localTask = new TotalUploadPrepare();
            SyncUpTaskEntity taskEntity = localTask.prepareUpload();
            queueOrStart(taskEntity);
        }
        if (resultCallback != null) {
            resultCallback.accept(!fromServer);
        }
    }

    /**
     * Deletes every task row and the whole cloud upload cache directory on the executor.
     */
    public void clearAllCache() {
        executor.submit(() -> clearCacheTasks());
    }

    /**
     * The repository is initialised first because this can run before any other database access.
     */
    private static void clearCacheTasks() {
        Logger.warn("CloudUploadManager", "clear all cache tasks");
        ColorImageRepository.getInstance().init();
        SyncUpTaskDao taskDao = ColorImageRepository.getInstance().getDatabase().syncUpTaskDao();
        taskDao.deleteAll();
        WorkDirUtil.clearAllWorkDirs();
    }

    public void clearTotalUploadTasks() {
        executor.submit(() -> clearTotalUploadTaskList());
    }

    /**
     * Only type 1 rows are removed, each one with its work directory, so append and delete tasks
     * stay queued in the database.
     */
    private static void clearTotalUploadTaskList() {
        Logger.debug("CloudUploadManager", "clear all total upload tasks");
        ColorImageRepository.getInstance().init();
        SyncUpTaskDao taskDao = ColorImageRepository.getInstance().getDatabase().syncUpTaskDao();
        // task type 1 is the total upload
        List<SyncUpTaskEntity> tasks = taskDao.findByTaskType(1);
        for (SyncUpTaskEntity task : tasks) {
            taskDao.deleteById(task.getId());
            WorkDirUtil.deleteWork(task.getCacheFileKey());
        }
    }


    // ----------------------- incremental upload -----------------------

    public void submitBadge(String badgeId) {
        if (!isUserValid()) {
            Logger.warn("CloudUploadManager", "user invalid");
            return;
        }
        executor.submit(() -> appendBadge(badgeId));
    }

    private void appendBadge(String badgeId) {
        Logger.debug("CloudUploadManager", "call append badge");
        BadgePrepareTask prepareTask = new BadgePrepareTask(badgeId);
        // prepare() turns the badge id into a task entity, which queueOrStart then hands on.
        SyncUpTaskEntity taskEntity = prepareTask.prepare();
        queueOrStart(taskEntity);
    }

    public void submitBonus(String id, BonusItem[] bonusArr) {
        if (!isUserValid()) {
            Logger.warn("CloudUploadManager", "user invalid");
            return;
        }
        executor.submit(() -> appendBonus(id, bonusArr));
    }

    private void appendBonus(String bonusId, BonusItem[] bonusArr) {
        Logger.debug("CloudUploadManager", "call append bonus");
        BonusPrepareTask prepareTask = new BonusPrepareTask(bonusId, bonusArr);
        // The bonus id and items are packed into a single task entity by the prepare step.
        SyncUpTaskEntity taskEntity = prepareTask.prepare();
        queueOrStart(taskEntity);
    }

    public void submitHint(int newTotal) {
        if (!isUserValid()) {
            Logger.warn("CloudUploadManager", "user invalid");
            return;
        }
        executor.submit(() -> appendHint(newTotal));
    }

    private void appendHint(int newTotal) {
        Logger.debug("CloudUploadManager", "call append hint");
        HintPrepareTask prepareTask = new HintPrepareTask(newTotal);
        // The new hint total is carried in the task entity.
        SyncUpTaskEntity taskEntity = prepareTask.prepare();
        queueOrStart(taskEntity);
    }

    public void submitWork(String workId) {
        if (!isUserValid()) {
            Logger.warn("CloudUploadManager", "user invalid");
            return;
        }
        executor.submit(() -> appendWork(workId));
    }

    private void appendWork(String workId) {
        Logger.debug("CloudUploadManager", "call append work");
        WorkPrepareTask prepareTask = new WorkPrepareTask(workId);
        // The work id becomes one append task entity.
        SyncUpTaskEntity taskEntity = prepareTask.prepare();
        queueOrStart(taskEntity);
    }

    public void submitDelWork(String workId) {
        if (!isUserValid()) {
            Logger.warn("CloudUploadManager", "user invalid");
            return;
        }
        executor.submit(() -> appendDelWork(workId));
    }

    private void appendDelWork(String workId) {
        Logger.debug("CloudUploadManager", "call del work");
        DelWorkPrepareTask prepareTask = new DelWorkPrepareTask(workId);
        // The delete request uses prepareDelWork instead of prepare.
        SyncUpTaskEntity taskEntity = prepareTask.prepareDelWork();
        queueOrStart(taskEntity);
    }

    /**
     * Queues the task on a running looper, else starts one. The check and the add hold the
     * manager's lock, so stop() cannot clear the looper between them. When the looper is not
     * running, the new task is not queued here: startIfNotRunning queues only what it loads from
     * the database.
     */
    private synchronized void queueOrStart(SyncUpTaskEntity taskEntity) {
        if (isLooperRunning()) {
            Logger.debug("CloudUploadManager", "add to running queue");
            looper.taskQueue.add(taskEntity);
        } else {
            startIfNotRunning();
        }
    }

    // ----------------------- looper thread -----------------------

    public synchronized void stop() {
        if (looper != null) {
            // Clearing before stopping leaves the loop nothing to take after the current task.
            looper.taskQueue.clear();
            looper.setRunning(false);
        }
        if (loopThread != null) {
            // the running task won't be terminated, but the thread may be waiting
            loopThread.interrupt();
        }
        // incase in loading procedure
        if (recoveryDisposable != null) {
            recoveryDisposable.dispose();
        }
        // Nulling both fields makes isLooperRunning false, so the next queueOrStart or
        // startIfNotRunning builds a new looper.
        looper = null;
        loopThread = null;
    }

    private boolean isUserValid() {
        // A null or empty user id counts as invalid.
        return !TextUtils.isEmpty(UserManager.getUserId());
    }

    public synchronized boolean isLooperRunning() {
        // All three conditions must hold; a looper that stopped after a failure reports false even
        // while its fields are still set.
        return loopThread != null && looper != null && looper.isRunning();
    }

    /**
     * Returns false when a looper is already running, and true after starting a new looper and a
     * new load.
     */
    public synchronized boolean startIfNotRunning() {
        Logger.debug("CloudUploadManager", "startIfNotRunning");
        if (isLooperRunning()) {
            Logger.info("CloudUploadManager", "is already running");
            return false;
        }
        Logger.info("CloudUploadManager", "not running, start");
        // check resume task list and run
        if (recoveryDisposable != null) {
            // The earlier load is cancelled because addRecoveredTasks reads the manager's current
            // looper when it delivers, so an old load could also fill the new queue.
            recoveryDisposable.dispose();
        }
        looper = new CloudUpLooper(new LinkedBlockingDeque<>());
        loopThread = new Thread(looper, "CloudUpLoop");
        loopThread.start();
        // The query runs on the io scheduler and its result is delivered on the executor, so
        // recovered tasks are added in line with submitted work.
        PendingTaskLoader.loadPendingTasks()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(executor))
                .subscribe(new Observer<List<SyncUpTaskEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("CloudUploadManager", "run recovery task");
                        recoveryDisposable = d;
                    }

                    @Override
                    public void onNext(List<SyncUpTaskEntity> list) {
                        addRecoveredTasks(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load is only printed; the looper stays blocked in take() until
                        // something is queued.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    // The looper field is read through getInstance without the manager lock. When
                    // no looper is running the list is dropped, and the rows stay in the database
                    // for the next start.
                    public void addRecoveredTasks(List<SyncUpTaskEntity> list) {
                        Logger.debug("CloudUploadManager", "load from db tasks count=" + list.size());
                        CloudUploadManager manager = CloudUploadManager.getInstance();
                        CloudUpLooper innerLooper = manager.looper;
                        if (innerLooper != null && innerLooper.isRunning()) {
                            Logger.debug("CloudUploadManager", "add to running queue");
                            innerLooper.taskQueue.addAll(list);
                        }
                    }
                });
        return true;
    }


}
