/*
 * Restores the track-info scroll view to the activity's saved vertical position.
 */
package com.weldenia.faraqkitir2017;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final Audio101004 activity;
    final ScrollView scrollView;

    ScrollToRunnable(Audio101004 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

	@Override
	public final void run() {
		// The offset is read when the task runs, not when it is built, so a later reset to 0 is
		// still applied.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
