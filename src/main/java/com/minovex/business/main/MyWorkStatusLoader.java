/*
 * Looks up a saved work's status off the main thread and hands it back on the main thread. load
 * disposes any earlier request, then runs MyWorkStatusTask on the io scheduler and gives its
 * MyWorkStatus to the consumer. disposable holds the running subscription: it is set in
 * onSubscribe, cleared on completion, and cancel disposes it so nothing is delivered.
 */
package com.minovex.business.main;

import com.minovex.business.color.cache.CacheStore;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.MyWorkEntity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class MyWorkStatusLoader {

    private Disposable disposable;

    private static class MyWorkStatusTask implements Callable {

        final String workId;

        @Override
        public Object call() throws Exception {
            return queryStatus();
        }

        MyWorkStatusTask(String workId) {
            this.workId = workId;
        }

        /**
         * Only the first entity for the id is read. isDone is true only when its max progress
         * equals 2. isLocal is checked in both branches, so a work with no database row can still
         * report saved progress.
         */
        public MyWorkStatus queryStatus() {

            List<MyWorkEntity> list = ColorImageRepository.getInstance().getDatabase().getMyWorkDao().getById(workId);
            if (!list.isEmpty()) {
                MyWorkEntity e = list.get(0);
                MyWorkStatus status = new MyWorkStatus();
                status.hasWork = true;
                status.isDone = e.getMaxProgress() == 2;
                status.timestamp = e.getUpdateTime();
                status.isLocal = CacheStore.hasSavedProgress(workId);
                return status;
            } else {
                MyWorkStatus status = new MyWorkStatus();
                status.hasWork = false;
                status.isLocal = CacheStore.hasSavedProgress(workId);
                return status;
            }

        }
    }

    public void load(String workId, android.support.v4.util.Consumer<MyWorkStatus> deliver) {
        // Only one lookup is live at a time; a new load drops the result of the previous one.
        if (disposable != null) {
            disposable.dispose();
        }

        Observable.fromCallable(new MyWorkStatusTask(workId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MyWorkStatus>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(MyWorkStatus myWorkStatus) {
                        deliver.accept(myWorkStatus);
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {
                        disposable = null;
                    }
                });

    }

    public static class MyWorkStatus {
        public boolean hasWork;
        public boolean isDone;
        public long timestamp;
        public boolean isLocal;
    }


    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
