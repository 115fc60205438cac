/*
 * Handles the three result broadcasts of the cache loader for its AudioCacheService and writes
 * straight into the service's package-private fields. A result counts only when its FILENAME extra
 * equals the service's loadingFileName, so stale or unrelated results are ignored. Each accepted
 * result clears loading and loadingFileName, so a later loadCache for the same name is not dropped
 * as a duplicate.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.faraqkitir2017.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFileName)) {
				service.loadedFileName = filename;
				service.cacheMap = (AudioCacheMap)intent.getParcelableExtra("com.weldenia.faraqkitir2017.extra.AUDIO_CACHE");
				// A pending switch to this same file is now done, so the pending name is cleared
				// and the saver receiver will not load it again.
				if (filename.equals(service.pendingFileName)) {
					service.pendingFileName = "";
				}
				// The map that arrives in the intent gets its listener here, before the LOADED
				// broadcast goes out.
				service.cacheMap.setListener(new LoadedCacheListener(this));
				service.broadcastLoaded(filename);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.weldenia.faraqkitir2017.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFileName)) {
				service.broadcastCancelled(filename);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.weldenia.faraqkitir2017.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFileName)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
			}
		}
	}
}
