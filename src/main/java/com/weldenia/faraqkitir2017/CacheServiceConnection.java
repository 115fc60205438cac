/*
 * Tracks the binding of an Audio101002 to its AudioCacheService. On connect it takes the service
 * from the in-process binder, marks it bound and switches it to the Audio101002 cache file. On
 * disconnect it clears the flag and lets the audio object react.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for AudioCacheService communication.
 */
final class CacheServiceConnection implements ServiceConnection {

    final Audio101002 audio;

    CacheServiceConnection(final Audio101002 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // Get the service object from the local binder.
        audio.audioCacheService = ((AudioCacheService) ((ServiceBinder) service).getService());

        audio.cacheServiceBound = true;

        // This runs after audioCacheService is set, because it calls through that field.
        audio.audioCacheService.switchCache("Audio101002_cache.dat");

        Audio101002.isCacheLogEnabled();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        audio.cacheServiceBound = false;

        audio.onCacheServiceLost();

        Audio101002.isCacheLogEnabled();
    }
}
