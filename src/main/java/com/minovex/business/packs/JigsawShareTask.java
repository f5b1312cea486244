/*
 * Loads the full picture on an IO thread and, back on the main thread, passes it to the storage
 * helper's share permission request. An empty result or an error both show the same failure toast.
 * Each call disposes of any earlier load, and dispose cancels the current one.
 */
package com.minovex.business.packs;

import android.graphics.Bitmap;
import android.view.View;

import com.coloringgame.artdesgin.R;
import com.minovex.business.color.draw.actions.ImageStorageHelper;
import com.minovex.common.util.Optional;
import com.minovex.data.jigsaw.PackDetail;
import com.minovex.library.base.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 加载完整画面图片并分享。
 */
class JigsawShareTask {

    private Disposable disposable;
    final JigsawActivity activity;

    JigsawShareTask(JigsawActivity activity) {
        this.activity = activity;
    }

    void dispose() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    void shareImage(PackDetail data, View anchor) {
        if (data == null) {
            return;
        }
        // Only one load is active at a time, so a result from an earlier tap cannot trigger a
        // second share.
        if (disposable != null) {
            disposable.dispose();
        }
        ImageStorageHelper.loadBitmap(data.getFinalPic(), data.getReward().getFinalPic())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Optional<Bitmap>>() {
                    @Override
                    public void onNext(Optional<Bitmap> bitmap) {
                        // Compares by reference with the shared EMPTY instance.
                        if (bitmap != Optional.EMPTY) {
                            ImageStorageHelper.requestSharePermission(activity, anchor, bitmap.value);
                        } else {
                            ToastUtil.show(R.string.pbn_toast_share_failed);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The handle is kept here so dispose and later calls can cancel the load.
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A load error ends the same way as an empty result.
                        ToastUtil.show(R.string.pbn_toast_share_failed);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
