/*
 * Runs a callback on the Android main thread by emitting a single item through an RxJava
 * Observable observed on AndroidSchedulers.mainThread().
 */
package com.minovex.adsdk.adsdk_lib.impl.util;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * 调用接口回调到主线程
 */
public class MainThreadPoster {

    public interface Callback2 {
        void onHandler();
    }

    public static void postToMainThread(final Callback2 callback) {
        // The Disposable is not kept, so a posted callback cannot be cancelled. The callback runs
        // when the main thread handles the item.
        Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String s) {
                callback.onHandler();
            }

            // Errors are ignored.
            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
