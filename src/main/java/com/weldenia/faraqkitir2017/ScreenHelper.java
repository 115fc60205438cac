/*
 * init is a no-op, so calling it from any screen changes nothing about the window.
 */
package com.weldenia.faraqkitir2017;

import android.app.Activity;

/**
 * Window settings of a screen. The screens use the theme's, so there is nothing to set.
 */
final class ScreenHelper {

    private ScreenHelper() {
    }

    static void init(Activity activity) {
    }
}
