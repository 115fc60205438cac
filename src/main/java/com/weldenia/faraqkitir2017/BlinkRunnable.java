/*
 * Toggles the blinkingView of an Audio101002 between visible and invisible on each run, then flips
 * blinkVisible so successive runs alternate. Nothing happens while blinkingView is null.
 */
package com.weldenia.faraqkitir2017;

import android.view.View;

final class BlinkRunnable implements Runnable {

    final Audio101002 audio;

    BlinkRunnable(final Audio101002 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.blinkingView != null) {
            if (audio.blinkVisible) {
                audio.blinkingView.setVisibility(View.VISIBLE);
            } else {
                audio.blinkingView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
