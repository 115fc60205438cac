/*
 * Reads trackInfoScrollY when it runs, not when it is created, so it uses the latest saved offset;
 * the horizontal position is always set to 0.
 */
package com.weldenia.faraqkitir2017;

import android.widget.ScrollView;

/**
 * Scrolls Audio101006's track-info dialog back to where it was.
 */
final class ScrollRestorer implements Runnable {
    final Audio101006 activity;
    final ScrollView scrollView;

    ScrollRestorer(final Audio101006 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
