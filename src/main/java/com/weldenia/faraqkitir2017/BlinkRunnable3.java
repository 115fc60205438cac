/*
 * Shows or hides the activity's blink view according to blinkVisible, then inverts the flag so
 * successive runs alternate; a null blinkView leaves the flag unchanged.
 */
package com.weldenia.faraqkitir2017;

import android.view.View;

final class BlinkRunnable3 implements Runnable {

    BlinkRunnable3 (Audio101010 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }

    final Audio101010 activity;
}
