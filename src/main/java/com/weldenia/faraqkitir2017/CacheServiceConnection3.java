/*
 * Connects Audio101004 to the audio cache service and points it at that activity's own cache file.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio101004 activity;

    CacheServiceConnection3(Audio101004 activity) {
        this.activity = activity;
    }

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheServiceBound = true;
		// The cache file is switched on every connect, before any other code can use the service
		// through the activity.
		activity.cacheService.switchCache("Audio101004_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		// The reference is nulled on disconnect, so null checks such as the one in
		// CacheRefreshTask then skip cache work.
		activity.cacheService = null;
	}
}
