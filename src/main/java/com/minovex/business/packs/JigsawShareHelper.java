/*
 * Shares a jigsaw pack's final picture. The bitmap is loaded on an io thread through
 * ImageStorageHelper, then on the main thread handed to
 * ImageStorageHelper.requestSaveImagePermission with the picture id. A missing bitmap or an error
 * shows a save-failed toast. Only the latest request stays live: a new call disposes the previous
 * one, and dispose() lets the owner cancel when it is torn down.
 */
package com.minovex.business.packs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.coloringgame.artdesgin.R;
import com.minovex.business.color.draw.actions.ImageStorageHelper;
import com.minovex.common.util.Optional;
import com.minovex.data.jigsaw.PackDetail;
import com.minovex.library.base.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

class JigsawShareHelper {

    private Disposable shareDisposable;

    final Activity activity;

    JigsawShareHelper(Activity activity){
        this.activity = activity;
    }

    void dispose(){
        if(shareDisposable != null){
            shareDisposable.dispose();
        }
    }

    void saveAndShare(PackDetail data, View touchView){
        // Null data is a no-op.
        if(data == null){
            return;
        }
        // The previous request is disposed so that only the newest one can reach onNext.
        if (shareDisposable != null) {
            shareDisposable.dispose();
        }
        String imgId = data.getFinalPic();
        // data.getFinalPic() is the image id; the reward's final picture is passed as the second
        // argument to loadBitmap.
        ImageStorageHelper.loadBitmap(imgId, data.getReward().getFinalPic())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Optional<Bitmap>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The handle is stored here because subscribe(Observer) returns nothing;
                        // dispose() and the next saveAndShare rely on it.
                        shareDisposable = d;
                    }

                    @Override
                    public void onNext(Optional<Bitmap> optional) {
                        // Optional.EMPTY is compared by identity and means no bitmap was loaded.
                        if (optional == Optional.EMPTY) {
                            ToastUtil.show(R.string.pbn_toast_img_save_failed);
                        } else {
                            ImageStorageHelper.requestSaveImagePermission(activity, touchView, optional.value, imgId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(R.string.pbn_toast_img_save_failed);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
