/*
 * Toggles the Audio101004 current-time view between visible and invisible on each run, creating a
 * blink when posted repeatedly.
 */
package com.weldenia.faraqkitir2017;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Audio101004 activity;

    BlinkRunnable2(Audio101004 activity) {
        this.activity = activity;
    }

	@Override
	public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
	}
}
