/*
 * Holds a parent activity and an intent so the launch can happen later; each run starts the same
 * intent again.
 */
package com.weldenia.faraqkitir2017;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts one activity from its parent.
 */
final class StartActivityAction implements Runnable {
    private final Activity parent;
    private final Intent intent;

    StartActivityAction(final Activity parent, final Intent intent) {
        this.parent = parent;
        this.intent = intent;
    }

    @Override
    public void run() {
        parent.startActivity(intent);
    }
}
