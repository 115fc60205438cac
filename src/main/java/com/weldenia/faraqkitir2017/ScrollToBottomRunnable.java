/*
 * Reads Audio101005's trackInfoScrollY when it runs, so any later change to the saved offset is
 * used; the horizontal position is always set to 0.
 */
package com.weldenia.faraqkitir2017;

import android.widget.ScrollView;

/**
 * Scrolls Audio101005's track-info dialog back to where it was.
 */
final class ScrollToBottomRunnable implements Runnable {
    final Audio101005 activity;
    final ScrollView scrollView;

    ScrollToBottomRunnable(final Audio101005 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
