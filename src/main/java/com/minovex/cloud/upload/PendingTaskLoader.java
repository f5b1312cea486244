/*
 * Wraps a query for every stored upload task in an RxJava Observable that runs the query on
 * subscription, on whatever scheduler the caller picks.
 */
package com.minovex.cloud.upload;

import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.SyncUpTaskEntity;

import io.reactivex.Observable;
import io.reactivex.internal.operators.observable.ObservableFromCallable;

import java.util.List;

public class PendingTaskLoader {


    // loads the upload tasks still stored in the database
    public static Observable<List<SyncUpTaskEntity>> loadPendingTasks() {
        return new ObservableFromCallable<>(PendingTaskLoader::queryPendingTasks);
    }

    /**
     * The repository is initialised before the DAO query.
     */
    private static List queryPendingTasks() throws Exception {
        ColorImageRepository.getInstance().init();
        return ColorImageRepository.getInstance().getDatabase().syncUpTaskDao().findAll();
    }
}
