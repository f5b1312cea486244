/*
 * Plays short sound effects and haptic taps for coloring events, gated by the user's settings.
 * init must be called first. It stores the context, sets up the vibrator when vibration is
 * enabled, and creates a SoundPool only when sounds are on and the ringer is in normal mode.
 * soundIds maps raw resource ids to SoundPool sample ids. A missing entry triggers a load whose
 * completion listener plays the sound. Each public play and stop method does nothing while
 * soundPool is null.
 */
package com.minovex.business.color.sound;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.SparseIntArray;

import com.coloringgame.artdesgin.R;
import com.minovex.business.setting.SettingsPrefs;

public class FeedbackPlayer {
    /**
     * A value of 0, the SparseIntArray default, means the resource has no sample id yet.
     */
    private SparseIntArray soundIds = new SparseIntArray();
    private SoundPool soundPool;
    private Vibrator vibrator;
    private Context context;
    private boolean vibratorAvailable;
    /**
     * Chooses between a fixed amplitude of 50 and the default amplitude in vibrate; always false
     * below API 26.
     */
    private boolean amplitudeControl;

    public FeedbackPlayer init(Context context) {
        // Assigned first because isRingerOn reads this.context.
        this.context = context;
        if (SettingsPrefs.getVibrate() == 1) {
            initVibrator(context);
        }
        if (SettingsPrefs.getSounds() == 1 && isRingerOn()) {
            createSoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        return this;
    }

    /**
     * With the VIBRATE permission denied or no vibrator service, both flags end false, so vibrate
     * always returns early.
     */
    public FeedbackPlayer initVibrator(Context context) {
        int permissionResult = context.checkCallingOrSelfPermission(android.Manifest.permission.VIBRATE);
        if (PackageManager.PERMISSION_DENIED == permissionResult) {
            vibrator = null;
            vibratorAvailable = false;
            amplitudeControl = false;
            return this;
        }
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            vibratorAvailable = false;
            amplitudeControl = false;
        } else {
            vibratorAvailable = vibrator.hasVibrator();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                amplitudeControl = vibrator.hasAmplitudeControl();
            } else {
                amplitudeControl = false;
            }
        }
        return this;
    }

    public boolean isVibratorAvailable() {
        return vibratorAvailable;
    }

    /**
     * A constructor failure is swallowed and loadSounds runs afterwards.
     */
    private void createSoundPool(int max, int stream, int originalQuality) {
        try {
            soundPool = new SoundPool(max, stream, originalQuality);
        } catch (Exception e) {

        }
        loadSounds(context);
    }

    public boolean isRingerOn() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only normal ringer mode counts as on; silent and vibrate-only modes both suppress sounds
        // at init.
        int ringerMode = audioManager.getRingerMode();
        //检测当前是否有声音
        return ringerMode != AudioManager.RINGER_MODE_SILENT
                && ringerMode != AudioManager.RINGER_MODE_VIBRATE;
    }

    public void vibrate() {
        // The vibrate setting is read again on each call, so turning it off after init stops
        // vibration without a new init.
        if (!isVibratorAvailable() || SettingsPrefs.getVibrate() == 0) {
            return;
        }
        try {
            // Every branch vibrates for 30 ms; only the API used differs by platform level, and
            // any exception is printed and ignored.
            if (Build.VERSION.SDK_INT >= 26) {
                if (amplitudeControl) {
                    VibrationEffect effect = VibrationEffect.createOneShot(30, 50);
                    vibrator.vibrate(effect);
                } else {
                    VibrationEffect effect = VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE);

                    vibrator.vibrate(effect);
                }
            } else if (Build.VERSION.SDK_INT >= 21) {
                AudioAttributes audioAttributes = new AudioAttributes
                        .Builder()
                        .setUsage(12)
                        .build();
                vibrator.vibrate(30, audioAttributes);
            } else {
                vibrator.vibrate(30);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playColorComplete() {
        int res = R.raw.color_complete;
        if (soundPool != null) {
            playSound(context, res);
        }
    }

    /**
     * Returns the stream id needed by stopSound, or 0 when there is no pool or the sound is still
     * loading.
     */
    public int playFireworks() {
        int res = R.raw.fireworks;
        if (soundPool != null) {
            return playSound(context, res);
        }
        return 0;
    }

    public void stopSound(int streamId) {
        // 0 is what the play methods return when nothing started, so it is ignored.
        if (streamId == 0) {
            return;
        }
        if (soundPool != null) {
            stopStream(streamId);
        }
    }

    /**
     * With a known sample id, plays at full volume on both channels, priority 1, no loop, normal
     * rate. Otherwise it starts a load that plays on completion and returns 0 now, so that first
     * playback cannot be stopped through stopSound.
     */
    private int playSound(Context context, int resSoundId) {
        int id = soundIds.get(resSoundId);
        if (id == 0) {
            loadSound(context, resSoundId, true);
        } else {
            return soundPool.play(id, 1, 1, 1, 0, 1);
        }
        return 0;
    }

    private void stopStream(int streamId) {
        if (streamId != 0){
            if (soundPool != null) {
                soundPool.stop(streamId);
            }
        }

    }

    /**
     * Clears the sample ids as well, since they belong to the released pool.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundIds.clear();
        }
    }

    /**
     * Preloads both effects at pool creation so later plays usually find a sample id.
     */
    private void loadSounds(Context context) {
        for (int res : new int[]{
                R.raw.color_complete,
                R.raw.fireworks,
        }) {
            int id = soundPool.load(context, res, 1);
            soundIds.put(res, id);
        }
    }

    private void loadSound(Context context, int res, boolean playAfterLoaded) {
        //先設置監聽
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> onSoundLoaded(playAfterLoaded, context, res, soundPool, sampleId, status));
        int id = soundPool.load(context, res, 1);
        soundIds.put(res, id);
    }

    private void onSoundLoaded(boolean playAfterLoaded, Context context, int res, SoundPool soundPool, int sampleId, int status) {
        // Status 0 means the sample loaded; the retry through playSound now finds its id in
        // soundIds and plays.
        if (status == 0 && playAfterLoaded) {
            this.playSound(context, res);
        }
    }

}
