/*
 * Launch hook with no state: prepare does nothing, and perform runs the given action at once on
 * the calling thread.
 */
package com.weldenia.faraqkitir2017;

import android.app.Activity;

/**
 * Runs a launch action for ActivityLauncher. The screens open with the platform's own
 * transition, so there is no pending state to prepare.
 */
final class ActivityTransition {

    private ActivityTransition() {
    }

    static void prepare() {
    }

    static void perform(final Activity parent, final Runnable action) {
        action.run();
    }
}
