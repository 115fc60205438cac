/*
 * Fixed cache switches plus one live check: storage availability follows the external storage
 * state on each call, while auto-cache is always on and auto-download always off.
 */
package com.weldenia.faraqkitir2017;

import android.os.Environment;

final class PreferenceFlags {

    private PreferenceFlags() {
    }

    /** The cache lives on external storage, which must be mounted. */
    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The cache keeps the files it downloaded. */
    static boolean isAutoCacheEnabled() {
        return true;
    }

    /** Downloads happen only when the user asks; the app has no setting to automate them. */
    static boolean isAutoDownloadEnabled() {
        return false;
    }
}
