/*
 * Static-only helper with no instances; find ignores priority and hands back the view it was
 * given.
 */
package com.weldenia.faraqkitir2017;

import android.view.View;

/**
 * Finds where a fallback ad network shows itself: the failed network's own view.
 */
final class ViewLookup {

    private ViewLookup() {
    }

    static View find(View originView, int priority) {
        return originView;
    }
}
