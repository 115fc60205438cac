/*
 * Runs a blink action on the main thread every 500 ms, rescheduling itself after each run, until
 * stopBlinking removes it.
 */
package com.weldenia.faraqkitir2017;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the elapsed time while playback is paused: runs the blink every half second until
 * stopped.
 */
final class MusicControlsHelper implements Runnable {
    private static final long INTERVAL = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blink;

    MusicControlsHelper(Runnable blink) {
        this.blink = blink;
    }

    void startBlinking() {
        // Removing first means repeated starts leave one pending blink, not several.
        handler.removeCallbacks(this);
        // The first blink comes one interval after the start, not at once.
        handler.postDelayed(this, INTERVAL);
    }

    void stopBlinking() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        blink.run();
        // Rescheduling after the blink keeps the loop going until stopBlinking.
        handler.postDelayed(this, INTERVAL);
    }
}
