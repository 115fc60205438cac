/*
 * Scrolls the given ScrollView to the activity's scrollPosition as read at run time, so a value
 * changed after posting is still used.
 */
package com.weldenia.faraqkitir2017;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {

    ScrollToPositionRunnable (Audio101009 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run () {
        this.scrollView.scrollTo(0, this.activity.scrollPosition);
    }

    final Audio101009 activity;
    final ScrollView scrollView;
}
