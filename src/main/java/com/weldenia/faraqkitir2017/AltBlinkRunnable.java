/*
 * Toggles the visibility of the current-time view each time it runs, producing a blink when it is
 * posted repeatedly.
 */
package com.weldenia.faraqkitir2017;

import android.view.View;

final class AltBlinkRunnable implements Runnable {
    final Audio101005 activity;

    AltBlinkRunnable(final Audio101005 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            // The view takes the state named by the flag, and then the flag is flipped, so
            // successive runs alternate visible, invisible, visible. Runs while the view is null
            // leave the flag as it is.
            if (activity.blinkVisible)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else activity.timeCurrentView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
