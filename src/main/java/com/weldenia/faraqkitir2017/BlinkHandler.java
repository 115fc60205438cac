/*
 * Toggles Audio101007's elapsed-time view once per run, so repeated runs make it blink.
 */
package com.weldenia.faraqkitir2017;

import android.view.View;

/**
 * One blink of Audio101007's elapsed time: shows it when hidden and hides it when shown.
 */
final class BlinkHandler implements Runnable {
    final Audio101007 activity;

    BlinkHandler(final Audio101007 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // INVISIBLE, unlike GONE, keeps the view's space, so the layout does not shift on each
            // blink.
            activity.currentTimeView.setVisibility(activity.currentTimeView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
