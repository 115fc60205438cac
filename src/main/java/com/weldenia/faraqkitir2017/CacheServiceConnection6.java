/*
 * Stores the bound AudioCacheService on Audio101006, marks it ready and points it at
 * "Audio101006_cache.dat". On disconnect both fields are cleared, so the screen sees no service.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio101006's connection to the audio cache, which switches to this screen's cache file.
 */
final class CacheServiceConnection6 implements ServiceConnection {
    final Audio101006 activity;

    CacheServiceConnection6(final Audio101006 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.serviceReady = true;
        // The switch runs on every connect, so a rebind after Audio101007 switched to its own file
        // points the cache back here.
        activity.cacheService.switchCache("Audio101006_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.serviceReady = false;
        activity.cacheService = null;
    }
}
