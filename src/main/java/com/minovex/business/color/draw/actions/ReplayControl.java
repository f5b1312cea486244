/*
 * Drives the end-of-coloring replay transition on the draw page. playReplay locks and hides the
 * interactive controls, then animates the image back to a given scale and center over 500 ms. When
 * that finishes, the cached thumbnail is shown in the temporary image and the color view is hidden
 * before onReady runs. A 1500 ms timeout takes the same path if the animation never reports
 * completion; endCalled lets only the first of the two proceed, and cancel stops the sequence at
 * any later stage.
 */
package com.minovex.business.color.draw.actions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import com.debug.log.Logger;
import com.minovex.business.color.PreviewBitmapCache;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.draw.ColorDrawViewHolder;
import com.minovex.color.fill.view.gestures.GestureListenerHolder;
import com.minovex.common.util.CrashReporter;

/*
* 针对 replay 流程的某些处理
*/
public class ReplayControl {
    private final String imageId;
    /**
     * A mode of 2 gives the temporary image a 9:16 ratio; any other value stretches it with
     * FIT_XY.
     */
    private final int mode;

    private final ColorDrawViewHolder drawPage;
    private final Activity activity;
    private final Handler handler;
    private boolean cancelled = false;
    /**
     * Set by whichever of animation completion or timeout comes first.
     */
    private boolean endCalled;

    public ReplayControl(Activity scopeActivity, String imageId, int mode, ColorDrawViewHolder drawPage, Handler handler) {
        this.drawPage = drawPage;
        this.activity = scopeActivity;
        this.handler = handler;
        this.imageId  = imageId;
        this.mode = mode;
    }

    public void cancel(){
        this.cancelled = true;
    }

    private void scheduleTimeout(Runnable onReady){
        // make sure endCall called.
        handler.postDelayed(() ->  onTimeout(onReady), 1500);
    }

    public void playReplay(final Runnable onReady, float oldScale, PointF oldCenter) {
        drawPage.colorSelectionView.setEnableTouch(false);
        drawPage.colorImageView.setEnableTouch(false);
        drawPage.colorSelectionView.setOnColorClickListener(null);
        drawPage.colorImageView.setOnStateChangedListener(null);
        drawPage.zoomBackButton.setVisibility(View.GONE);
        drawPage.zoomBackButton.setOnClickListener(null);
        drawPage.colorImageView.setEnableTouch(false);
        drawPage.colorPanel.setVisibility(View.INVISIBLE);
        drawPage.tipsView.setVisibility(View.GONE);
        drawPage.exitButton.setVisibility(View.GONE);
        drawPage.moreHintButton.setVisibility(View.GONE);

        // The animation is not interruptible, so gestures cannot cut it short before completion is
        // reported.
        drawPage.colorImageView.animateScaleAndCenter(oldScale, oldCenter)
                .withDuration(500)
                .withInterruptible(false)
                .withOnAnimationEventListener(new GestureListenerHolder.OnAnimationEventListener() {
                    @Override
                    public void onComplete() {
                        if (endCalled) {
                            return;
                        }
                        endCalled = true;
                        if (cancelled) {
                            return;
                        }

                        // Posted rather than run inline, so the thumbnail is shown on a later
                        // handler turn.
                        handler.post(this::onAnimEnd);
                    }

                    private void onAnimEnd() {
                        showFinalImage(onReady);
                    }
                })
                .start();

        scheduleTimeout(onReady);

    }

    private void onTimeout(Runnable onReady){
        if(endCalled){
            return;
        }
        endCalled = true;
        Logger.warn("ReplayControl","anim end not called after 1500ms, static invoke onReady");
        showFinalImage(onReady);
    }

    private void showFinalImage(Runnable onReady){
        // Checks for cancellation again, because time may have passed since the animation
        // completed.
        if(cancelled){
            return;
        }

        String imagePath = CacheFiles.getThumbFile(imageId).getAbsolutePath();

        // BitmapFactory.decodeFile returns null when the thumbnail cannot be read, and that null
        // value is then cached and set as is.
        Bitmap imageBitmap = BitmapFactory.decodeFile(imagePath);
        PreviewBitmapCache.getInstance().put(imageBitmap);
        CrashReporter.addEvent("processAfterAnim : imTemp setImageBitmap " +imageBitmap+" begin.....");
        if(mode == 2) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) drawPage.tempImage.getLayoutParams();
            params.dimensionRatio = "9:16";
            drawPage.tempImage.setLayoutParams(params);
        }else{
            drawPage.tempImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        drawPage.tempImage.setImageBitmap(imageBitmap);
        CrashReporter.addEvent("processAfterAnim : imTemp setImageBitmap " +imageBitmap+" ok!");
        drawPage.tempImage.setVisibility(View.VISIBLE);

        // Hiding the color view is deferred to a later handler turn, after the temporary image has
        // been made visible.
        handler.post(()-> finishReplay(onReady));


    }

    private void finishReplay(Runnable onReady) {
        if(cancelled){
            return;
        }

        drawPage.colorImageView.setVisibility(View.GONE);
        onReady.run();
    }
}
