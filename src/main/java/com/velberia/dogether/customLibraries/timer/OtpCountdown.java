package com.velberia.dogether.customLibraries.timer;

import android.os.CountDownTimer;

import java.util.Locale;

/**
 * The countdown before a new verification code may be asked for. While it runs, the listener
 * gets the time left as "mm:ss" once a second, and onTimerFinish when it reaches zero.
 */
public class OtpCountdown {

    /** How long the user waits before a code can be sent again. */
    private static final long DURATION_MILLIS = 60 * 1000;
    private static final long TICK_MILLIS = 1000;

    private final OtpCountdownListener listener;
    private CountDownTimer timer;
    private boolean running = false;

    public OtpCountdown(OtpCountdownListener listener) {
        this.listener = listener;
    }

    /** Starts the countdown from its full length. A running countdown starts over. */
    public void start() {
        stop();
        running = true;
        timer = new CountDownTimer(DURATION_MILLIS, TICK_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) listener.onTimerTick(format(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                running = false;
                timer = null;
                if (listener != null) listener.onTimerFinish();
            }
        };
        timer.start();
    }

    /** Stops the countdown without calling onTimerFinish. */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** A countdown can start when none is running. */
    public boolean canStart() {
        return !running;
    }

    private static String format(long millis) {
        // Rounded up, so the first tick reads the full length and the last one "00:01".
        long seconds = (millis + 999) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public interface OtpCountdownListener {
        // Default bodies let a screen that only starts and stops the countdown ignore its ticks.
        default void onTimerTick(String time) {
        }

        default void onTimerFinish() {
        }
    }
}
