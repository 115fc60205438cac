/*
 * Stores the bound AudioCacheService on Audio101007, sets cacheServiceBound and switches the cache
 * to "Audio101007_cache.dat"; a disconnect clears both fields.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio101007's connection to the audio cache, which switches to this screen's cache file.
 */
final class CacheServiceConnection7 implements ServiceConnection {
    final Audio101007 activity;

    CacheServiceConnection7(final Audio101007 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        // The field is set before switchCache runs, and each screen names its own file, so the two
        // screens' caches stay apart.
        activity.audioCacheService.switchCache("Audio101007_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
    }
}
