package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.faraqkitir2017.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && service.cacheMap.contains(fromUri)) {
				String path = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.TO_PATH");
				service.cacheMap.setStatus(fromUri, CacheItemState.DOWNLOADING);
				service.broadcastDownloading(fromUri, path);
			}
		}
		if ("com.weldenia.faraqkitir2017.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fromUri = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && service.cacheMap.contains(fromUri)) {
				String file = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.TO_PATH");
				// The item is marked complete before its status becomes DOWNLOADED, and AUTOPLAY
				// is passed through as sent, defaulting to false.
				service.cacheMap.setComplete(fromUri, true);
				service.cacheMap.setStatus(fromUri, CacheItemState.DOWNLOADED);
				boolean autoplay = intent.getBooleanExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY", false);
				service.broadcastDownloaded(fromUri, file, autoplay);
			}
		} else if ("com.weldenia.faraqkitir2017.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && service.cacheMap.contains(fromUri)) {
				// A cancel only changes the item's status; no service broadcast is sent for it.
				service.cacheMap.setStatus(fromUri, CacheItemState.CANCELLED);
			}
		} else if ("com.weldenia.faraqkitir2017.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && service.cacheMap.contains(fromUri)) {
				service.cacheMap.setStatus(fromUri, CacheItemState.ERROR);

				// An absent or empty message falls back to the generic error broadcast, whose FILE
				// extra is an empty string, so listeners lose the uri in that case.
				String error_msg = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.ERROR_MESSAGE");
				if (error_msg != null && error_msg.length() > 0) {
					service.broadcastErrorMessage(fromUri, error_msg);
				} else {
					service.broadcastError();
				}
			}
		}
	}
}
