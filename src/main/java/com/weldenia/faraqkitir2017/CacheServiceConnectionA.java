/*
 * Links Audio101008 to the cache service. On connect it stores the service, marks it running and
 * selects that activity's cache file; on disconnect it clears both.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionA implements ServiceConnection
{
    final Audio101008 player;

    CacheServiceConnectionA(Audio101008 player)
    {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or this cast
        // throws.
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        player.serviceRunning = true;
        // switchCache is called on the reference just stored.
        player.audioCacheService.switchCache("Audio101008_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        player.serviceRunning = false;
        player.audioCacheService = null;
    }
}
