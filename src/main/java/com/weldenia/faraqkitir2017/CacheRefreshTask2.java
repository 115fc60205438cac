/*
 * Background task that brings the cache service's entries for the activity's playlist in line with
 * preferences and the audio service. doInBackground clears the complete flag on entries that
 * auto-cache does not keep, stops playing or streaming entries that are not the current item,
 * requests downloads for queued items when auto-download is on, and marks the current item from
 * the service's state. It returns whether anything changed, and onPostExecute redraws the list
 * from that.
 */
package com.weldenia.faraqkitir2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {

    @Override
    protected final Object doInBackground(Object[] args) {
        boolean modified = false;
		// Without a playlist or a cache service there is nothing to reconcile, so the task reports
		// no change.
		if (activity.playlist == null || activity.cacheService == null) {
			boolean hasPlaylist = activity.playlist != null;
            if (hasPlaylist) {
				AudioCacheService cacheService = activity.cacheService;
			}
			return modified;
		}
        boolean autoCache = PreferenceFlags.isAutoCacheEnabled();
        boolean cacheQueuedItems = PreferenceFlags.isAutoDownloadEnabled();
        String itemName;
        int cachedSize;
		if (activity.audioService != null) {
			// equal holds only when activity and service share the playlist; otherwise currentItem
			// is the empty item, which no entry is expected to match.
			boolean hasCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
			boolean equal;
            AudioItem currentItem;
			if (!hasCurrent) {
				equal = false;
				currentItem = AudioItem.empty();
			} else {
				equal = true;
				currentItem = activity.audioService.getCurrentItem();
			}
			cachedSize = activity.playlist.size();
			// Size is read once before the loop, and isCancelled is checked on each pass so a
			// cancelled task stops early.
			for (int i = 0; i < cachedSize  && isCancelled() != true; i++) {
				AudioItem item = activity.playlist.getItem(i);
				boolean result;
                if (item != null) {
					itemName = item.getUri();
					result = AudioItem.isSameItem(item, currentItem);
					if (activity.cacheService.contains(itemName)) {
						CacheItem cacheItem = activity.cacheService.getItem(itemName);
						if (cacheItem.isComplete()) {
                            boolean locked = false;
							// A complete item keeps its flag only when auto-cache is on and
							// isCached is true for it. Otherwise the flag is cleared.
							if (autoCache && Audio101009.isCached(this.activity, itemName)) {
								locked = true;
                            }
							boolean cached = !locked;
							if (cached) {
								activity.cacheService.setComplete(itemName, false);
								modified = true;
							}
						}
                        CacheItemState itemState = cacheItem.getState();
						// Example: with auto-download off, a STREAMING entry from a playlist the
						// service is not playing becomes STOPPED; a QUEUED entry with
						// auto-download on instead gets a download, if cacheable and not local.
						if (!cacheQueuedItems || itemState != CacheItemState.QUEUED) {
                            if ((itemState == CacheItemState.PLAYING || itemState == CacheItemState.STREAMING) && (!equal || !result)) {
                                activity.cacheService.setStatus(itemName, CacheItemState.STOPPED);
                                modified = true;
                            }
						} else {
							boolean cached = item.isCacheable();
							if (cached) {
								cached = !item.getType().isLocal();
								if (cached) {
									activity.cacheService.download(item.getUri(), false, false);
								}
							}
						}
					}
					// A playing service sets STREAMING or PLAYING and a paused one sets PAUSED;
					// any other state leaves the entry's status as it was.
					if (equal && result) {
						AudioService audioService = activity.audioService;
						boolean pl = audioService.isPlaying();
						if (pl) {
							boolean streamService = activity.audioService.isStreaming();
							if (streamService) {
								activity.cacheService.setStatus(itemName, CacheItemState.STREAMING);
								modified = true;
							} else {
								activity.cacheService.setStatus(itemName, CacheItemState.PLAYING);
								modified = true;
							}
						} else {
							if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(itemName, CacheItemState.PAUSED);
								modified = true;
							}
						}
					}
				}
			}
		} else {
			// Without an audio service only the complete-flag pass runs, and no entry's status
			// changes.
			cachedSize = activity.playlist.size();
			for (int i = 0; i < cachedSize  && isCancelled() != true; i++) {
				AudioItem item = activity.playlist.getItem(i);
				if (item != null) {
					itemName = item.getUri();
					if (activity.cacheService.contains(itemName)) {
						CacheItem cacheItem = activity.cacheService.getItem(itemName);
						if (cacheItem.isComplete()) {
							boolean locked = false;
							if (autoCache && Audio101009.isCached(this.activity, itemName)) {
								locked = true;
                            }
							boolean cached = !locked;
							if (cached) {
								activity.cacheService.setComplete(itemName, false);
								modified = true;
							}
						}
					}
				}
			}
		}
		return modified;
	}

    @Override
    protected final void onPostExecute(Object param) {
        Boolean modified = (Boolean) param;
        // A cancelled task skips the refresh, and the list is redrawn only when doInBackground
        // reported a change.
        if (!isCancelled() && modified) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() { }
	
	Audio101009 activity;

}
