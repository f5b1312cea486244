/*
 * Keeps one shared, lazily created manager that loads category lists in the background and passes
 * each outcome to registered listeners. load picks a path from its index: the primary fetch reads
 * the repository's local categories, the secondary fetch calls its other loader, and each runs on
 * the RxJava io scheduler. Both fetches overwrite the shared cached list only when they return a
 * non-empty list, and getSelectedCategory reads that cache. Primary results reach listeners
 * through onSuccess, and secondary results reach them through onFailure. disposeLoads cancels
 * whichever fetches are still in flight.
 */
package com.minovex.data.category;

import com.minovex.data.db.entities.CategoryEntity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.LinkedList;
import java.util.List;

public class CategoryManager {

    /**
     * Created on the first getInstance call, which is synchronized so that concurrent first
     * callers share one object.
     */
    private static CategoryManager instance;
    private final Object listenerLock = new Object();
    /**
     * Stays null until a fetch returns a non-empty list. It is volatile because io threads write
     * it while other threads read it.
     */
    private volatile List<CategoryEntity> categories;
    private List<CategoryListener> listeners = new LinkedList<>();
    /**
     * These hold the current subscriptions, so that a repeat call or disposeLoads can cancel them.
     */
    private Disposable loadDisposable, refreshDisposable;

    public synchronized static CategoryManager getInstance() {
        if (instance == null) {
            instance = new CategoryManager();
        }
        return instance;
    }

    private CategoryManager() {
    }

    /**
     * Returns the first cached entry whose isDaily is true. It returns null if nothing is cached
     * yet or no entry matches.
     */
    public CategoryEntity getSelectedCategory() {
        if (categories != null && !categories.isEmpty()) {
            for (CategoryEntity e : categories) {
                if (e.isDaily()) {
                    return e;
                }
            }
            return null;
        }
        return null;
    }

    public void addListener(CategoryListener listener) {
        synchronized (listenerLock) {
            // A listener that is already registered (by equals) is not added again, so it is
            // notified only once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(CategoryListener listener) {
        synchronized (listenerLock) {
            listeners.remove(listener);
        }
    }

    private void notifySuccess(List<CategoryEntity> gallery, Throwable e) {
        notifyListeners(true, gallery, e);
    }

    // 2 loads the primary source, 1 the secondary source, 3 the primary and then the secondary
    public void load(int testABIndex) {
        // Any index other than 1, 2 or 3 starts nothing.
        if (testABIndex == 2) {
            loadCategories((list, t) -> notifySuccess(list, t));
        } else if (testABIndex == 1) {
            refreshCategories((list, t) -> notifyFailed(list, t));
        } else if (testABIndex == 3) {
            loadCategories((list, t) -> onPrimaryLoaded(list, t));
        }
    }

    private void notifyFailed(List<CategoryEntity> gallery, Throwable e) {
        notifyListeners(false, gallery, e);
    }

    /**
     * The secondary fetch starts even when the primary one failed or was served from the cache.
     */
    private void onPrimaryLoaded(List<CategoryEntity> gallery, Throwable e) {
        notifyListeners(true, gallery, e);
        refreshCategories((list, t) -> onSecondaryFailed(list, t));
    }

    private void onSecondaryFailed(List<CategoryEntity> imagesEntities, Throwable throwable) {
        notifyListeners(false, imagesEntities, throwable);
    }

    public void disposeLoads() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
            refreshDisposable = null;
        }
    }

    /**
     * The list is copied under the lock and iterated outside it, so a listener can add or remove
     * listeners during a callback. Callbacks run on the io thread, or on the caller's thread when
     * the cache answers.
     */
    private void notifyListeners(boolean success, List<CategoryEntity> gallery, Throwable e) {
        List<CategoryListener> ls = new LinkedList<>();
        synchronized (listenerLock) {
            ls.addAll(listeners);
        }
        for (CategoryListener listener : ls) {
            if (listener == null) continue;
            if (success) {
                listener.onSuccess(gallery, e);
            } else {
                listener.onFailure(gallery, e);
            }
        }
    }

    private void loadCategories(CategoryLoadCallback callback) {
        // On a cache hit the callback runs at once, with a null error and no fetch.
        if (categories != null) {
            callback.onLoaded(categories, null);
            return;
        }

        // Disposing the earlier load means its callback never fires.
        if (loadDisposable != null) loadDisposable.dispose();

        loadDisposable = Observable.fromCallable(CategoryManager::fetchPrimary)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(result -> onPrimaryFetched(callback, result), t -> CategoryManager.onPrimaryError(callback, t));
    }

    private static ColorImageRepository.CategoryResult fetchPrimary() throws Exception {
        return ColorImageRepository.getInstance().loadLocalCategories();
    }

    /**
     * The result's error is passed on next to its list. For example, an empty list with an error
     * leaves the cache unchanged, and the callback still gets both.
     */
    private void onPrimaryFetched(CategoryLoadCallback callback, ColorImageRepository.CategoryResult result) throws Exception {
        if (result.categories != null && !result.categories.isEmpty()) {
            categories = result.categories;
        }
        callback.onLoaded(result.categories, result.error);
    }

    /**
     * An exception thrown by the fetch arrives here and becomes a null list plus that throwable.
     */
    private static void onPrimaryError(CategoryLoadCallback callback, Throwable t) throws Exception {
        callback.onLoaded(null, t);
    }

    /**
     * This fetch ignores the cache, but it still refreshes the cache when its list is non-empty.
     */
    private void refreshCategories(CategoryLoadCallback callback) {
        if (refreshDisposable != null) refreshDisposable.dispose();

        refreshDisposable = Observable.fromCallable(CategoryManager::fetchSecondary)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(result -> onSecondaryFetched(callback, result), t -> CategoryManager.onSecondaryError(callback, t));
    }

    private static ColorImageRepository.CategoryResult fetchSecondary() throws Exception {
        return ColorImageRepository.getInstance().loadCategories();
    }

    private void onSecondaryFetched(CategoryLoadCallback callback, ColorImageRepository.CategoryResult result) throws Exception {
        if (result.categories != null && !result.categories.isEmpty()) {
            categories = result.categories;
        }
        callback.onLoaded(result.categories, result.error);
    }

    private static void onSecondaryError(CategoryLoadCallback callback, Throwable t) throws Exception {
        callback.onLoaded(null, t);
    }

    private interface CategoryLoadCallback {
        void onLoaded(List<CategoryEntity> categories, Throwable error);
    }

    public interface CategoryListener {

        void onSuccess(List<CategoryEntity> gallery, Throwable t);

        void onFailure(List<CategoryEntity> gallery, Throwable t);

    }
}
