/*
 * Links Audio101009 to the cache service. On connect it stores the service in cacheService, marks
 * it running and selects its own cache file; disconnect work is handed to Audio101009's static
 * helpers.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection
{
    final Audio101009 player;

    CacheServiceConnectionB(Audio101009 player)
    {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // The cast requires a ServiceBinder that holds an AudioCacheService.
        player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        player.serviceRunning = true;
        player.cacheService.switchCache("Audio101009_cache.dat");
        Audio101009.isCacheLogEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        player.serviceRunning = false;
        // serviceRunning is already false when handleCacheDisconnect runs.
        Audio101009.handleCacheDisconnect(player);
        Audio101009.isCacheLogEnabled();
    }
}
