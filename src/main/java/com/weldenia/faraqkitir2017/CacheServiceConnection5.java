package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at the cache file kept for this activity.
 */
final class CacheServiceConnection5 implements ServiceConnection {

    CacheServiceConnection5 (Audio101010 activity) {
        this.activity = activity;
    }

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder) binder).getService();
        this.activity.cacheServiceBound = true;
        // The file name is fixed per activity, so each activity keeps its own cache data.
        this.activity.audioCacheService.switchCache("Audio101010_cache.dat");
        Audio101010.access$4800();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheServiceBound = false;
		// Only the bound flag is cleared. The access$ calls then run whatever else must follow a
		// lost connection.
		Audio101010.access$7800(this.activity);
        Audio101010.access$4800();
	}

    final Audio101010 activity;
}
