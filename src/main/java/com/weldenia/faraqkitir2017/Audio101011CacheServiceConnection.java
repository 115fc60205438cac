/*
 * Keeps the screen's reference to the cache service in step with the binding. On connect it stores
 * the service, sets serviceConnected and selects this screen's own cache file. On disconnect it
 * clears both.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio101011CacheServiceConnection
    implements ServiceConnection
{
    final Audio101011 audio;

                                 Audio101011CacheServiceConnection(Audio101011 audio)
    {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.serviceConnected = true;
        // Runs on every connect, so a rebind selects the same file again.
        audio.audioCacheService.switchCache("Audio101011_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        audio.serviceConnected = false;
        audio.audioCacheService = null;
    }
}
