/*
 * Shows the countdown label and ticks it once a second until the pack's start time plus its
 * duration has passed. Labels only change while running is true, and only setVisible sets running
 * to true.
 */
package com.minovex.business.packs;

import android.os.CountDownTimer;
import android.view.View;

import com.minovex.data.jigsaw.JigsawRepository;
import com.minovex.data.jigsaw.PackDetail;

/**
 * 倒计时标签的显示与刷新。
 */
class JigsawCountdown {

    private final JigsawViews views;
    private CountDownTimer timer;
    private Runnable onFinished;
    private boolean running;

    JigsawCountdown(JigsawViews views, Runnable onFinished) {
        this.views = views;
        this.onFinished = onFinished;
    }

    void startTimer(PackDetail data) {
        if (timer != null) {
            timer.cancel();
        }
        if (data == null) {
            return;
        }
        // Example: start 1,000,000, duration 60,000 and now 1,030,000 give 30,000 ms left.
        long remaining = data.getStartTime() + data.getDurationMillis() - System.currentTimeMillis();
        // If the time is already up, onFinished runs at once and no timer is created.
        if (remaining <= 0) {
            if (onFinished != null) {
                onFinished.run();
            }
            return;
        }
        timer = new CountDownTimer(remaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // -1 tells updateTick that the time is over.
                updateTick(-1);
            }
        };
        timer.start();
    }

    void restartIfRunning(PackDetail data) {
        // Used to restart only a countdown that is currently shown.
        if (!running) {
            return;
        }
        startTimer(data);
    }

    void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    void resetTimer() {
        if (timer != null) {
            timer.cancel();
        }
        // Unlike stopTimer, this also clears running, so a tick that is already queued changes
        // nothing.
        running = false;
    }

    void setVisible(boolean visible) {
        running = visible;
        views.timerLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateTick(long millis) {
        // Ticks and the finish callback are ignored while the label is hidden.
        if (!running) {
            return;
        }
        if (millis >= 0) {
            String str = JigsawRepository.formatCountdown(millis);
            views.timerText.setText(str);
        } else {
            if (onFinished != null) {
                onFinished.run();
            }
        }
    }
}
