/*
 * Connects Audio101005 to the audio cache service, storing the service and pointing it at the
 * activity's own cache file on connect.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {
    final Audio101005 activity;

    AltCacheServiceConnection(final Audio101005 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceStarted = true;
        // The file name is specific to this activity, keeping its cache entries separate from
        // those of Audio101004.
        activity.cacheService.switchCache("Audio101005_cache.dat");
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // On disconnect the started flag is cleared and the activity's cache manager is released
        // through clearCacheManager.
        activity.serviceStarted = false;
        Audio101005.clearCacheManager(activity);
    }
}
