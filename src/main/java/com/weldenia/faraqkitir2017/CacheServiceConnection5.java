/*
 * Binds the cache service to the Audio101010 activity: on connect it stores the service, sets the
 * bound flag and switches the service to the activity's own cache file; on disconnect it clears
 * the flag.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {

    CacheServiceConnection5 (Audio101010 activity) {
        this.activity = activity;
    }

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder) binder).getService();
        this.activity.cacheServiceBound = true;
        // The switch goes through the activity's field, so it must follow the assignment above.
        this.activity.audioCacheService.switchCache("Audio101010_cache.dat");
        Audio101010.isCacheLogEnabled();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheServiceBound = false;
		// The bound flag is cleared first; clearCacheService then drops the service reference.
		Audio101010.clearCacheService(this.activity);
        Audio101010.isCacheLogEnabled();
	}

    final Audio101010 activity;
}
