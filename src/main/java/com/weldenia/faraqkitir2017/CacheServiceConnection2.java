package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{
    final Audio101003 audio;
    
    CacheServiceConnection2(final Audio101003 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // cacheServiceBound follows this connection: it is set on connect and cleared on disconnect.
        // The cache is read from a fixed file name.
        this.audio.cacheServiceBound = true;
        this.audio.audioCacheService.loadCache("Audio101003_cache.dat");
        Audio101003.isCacheLogEnabled();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.audio.cacheServiceBound = false;
        Audio101003.clearPlaylistLoader(this.audio);
        Audio101003.isCacheLogEnabled();
    }
}
