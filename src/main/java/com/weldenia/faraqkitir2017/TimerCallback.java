/*
 * Toggles between VISIBLE and INVISIBLE, so the layout keeps the view's space; any other state,
 * such as GONE, becomes VISIBLE. Nothing happens while the view is null.
 */
package com.weldenia.faraqkitir2017;

import android.view.View;

/**
 * One blink of Audio101006's elapsed time: shows it when hidden and hides it when shown.
 */
final class TimerCallback implements Runnable {
    final Audio101006 activity;

    TimerCallback(final Audio101006 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setVisibility(activity.currentTimeView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
