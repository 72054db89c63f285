package com.pelvevio.substore.handheld.hw;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.pelvevio.substore.handheld.config.Prefs;

/**
 * The small confirmations a scan makes: a tone and a tap of the vibration motor.
 *
 * Each is played only when enabled in {@link Prefs}.
 */
public final class Feedback {

    private final Prefs prefs;
    private final Vibrator vibrator;

    /** Created on first use and kept until {@link #release()}. */
    private ToneGenerator tone;

    public Feedback(Context context, Prefs prefs) {
        this.prefs = prefs;
        this.vibrator = (Vibrator) context.getApplicationContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Play a confirmation.
     *
     * @param kind "ok"    short buzz, the everyday scan success
     *             "warn"  medium buzz, something wants the operator's attention
     *             "error" long buzz, it did not work
     *             anything else plays nothing
     */
    public void play(String kind) {
        String k = kind == null ? "" : kind;
        switch (k) {
            case "ok":
                if (prefs.sound()) beep(ToneGenerator.TONE_PROP_BEEP);
                if (prefs.vibrate()) buzz(40);
                break;
            case "warn":
                if (prefs.sound()) beep(ToneGenerator.TONE_PROP_BEEP2);
                if (prefs.vibrate()) buzz(120);
                break;
            case "error":
                if (prefs.sound()) beep(ToneGenerator.TONE_SUP_ERROR);
                if (prefs.vibrate()) buzz(250);
                break;
            default:
                break;
        }
    }

    /** Release the audio path. Call from the activity onDestroy. */
    public void release() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }

    private void beep(int cue) {
        try {
            if (tone == null) {
                tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 90);
            }
            tone.startTone(cue, 150);
        } catch (RuntimeException e) {
            // No tone this time; try to create a new generator on the next beep.
            tone = null;
        }
    }

    private void buzz(long millis) {
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
    }
}
