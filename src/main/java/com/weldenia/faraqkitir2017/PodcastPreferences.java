/*
 * Always answers STREAM whatever activity is passed, so callers never get ASSET, LIVE or PLAYLIST
 * from it.
 */
package com.weldenia.faraqkitir2017;

import android.app.Activity;

/**
 * The player type the screens ask for. The app streams every remote track.
 */
final class PodcastPreferences {

    private PodcastPreferences() {
    }

    static StreamType getStreamType(Activity activity) {
        return StreamType.STREAM;
    }
}
