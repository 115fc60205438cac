/*
 * Background task that reconciles the cache service's per-item status with the Audio101004
 * playlist and the audio service. doInBackground walks the playlist and clears "complete" on
 * entries whose file is not usable. It also starts queued downloads when auto-download is on, and
 * sets PLAYING, STREAMING, PAUSED or STOPPED so that only the item actually playing keeps an
 * active status. It returns whether anything changed, and onPostExecute then refreshes the list
 * adapter unless the task was cancelled.
 */
package com.weldenia.faraqkitir2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * Must be assigned before execute; it is read from both the worker thread and the UI thread.
     */
    Audio101004 activity;

    @Override
    protected final void onPostExecute(Object data) {
        // The result is the Boolean returned by doInBackground, unboxed here.
        final Boolean done = (Boolean)data;
        if (!isCancelled() && done) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean updated = false;
        if (activity.playlist != null && activity.cacheService != null) {
            // Both preference flags are read once per run, so a change made mid-loop takes effect
            // on the next run.
            final boolean autocache = PreferenceFlags.isAutoCacheEnabled();
            final boolean autodownload = PreferenceFlags.isAutoDownloadEnabled();
            if (activity.service != null) {
                // isPlaying means the service holds this same playlist, not that audio is running.
                // When it holds another playlist, active is the empty item, so no entry counts as
                // active.
                final boolean isPlaying = (activity.playlist.isSameAs(activity.service.getPlaylist()));
                AudioItem active = (isPlaying) ? activity.service.getCurrentItem() : AudioItem.empty();
                // Cancellation is checked on every iteration, so a cancelled task stops between
                // items and returns the changes made so far.
                for (int i = 0, len = activity.playlist.size(); i < len && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isActive = AudioItem.isSameItem(item, active);

                        if (activity.cacheService.contains(url)) {
                            CacheItem cachedItem = activity.cacheService.getItem(url);

                            if (cachedItem.isComplete()) {
                                // A complete entry stays complete only when auto-cache is on and
                                // the activity confirms the file is cached; otherwise it is marked
                                // incomplete.
                                boolean wellFormed = (autocache && activity.isCached(url));
                                if (!wellFormed) {
                                    activity.cacheService.setComplete(url, false);
                                    updated = true;
                                }
                            }

                            CacheItemState cacheStatus = cachedItem.getState();
                            // A QUEUED entry is downloaded only if auto-download is on and the
                            // item is cacheable and not local.
                            boolean autoDl = autodownload && cacheStatus == CacheItemState.QUEUED;
                            if (autoDl) {
                                if (item.isCacheable() && !item.getType().isLocal())
                                    activity.cacheService.download(item.getUri(), false, false);
                            } else if (cacheStatus == CacheItemState.PLAYING || cacheStatus == CacheItemState.STREAMING) {
                                if (!isPlaying || !isActive) {
                                    activity.cacheService.setStatus(url, CacheItemState.STOPPED);
                                    updated = true;
                                }
                            }
                        }

                        // The active item is then given STREAMING or PLAYING while audio runs, or
                        // PAUSED. A stopped service leaves its status unchanged. For example, with
                        // item 2 marked PLAYING while the service plays item 1, item 2 becomes
                        // STOPPED and item 1 becomes PLAYING.
                        if (isPlaying && isActive) {
                            if (activity.service.isPlaying()) {
                                if (activity.service.isStreaming()) {
                                    activity.cacheService.setStatus(url, CacheItemState.STREAMING);
                                    updated = true;
                                } else {
                                    activity.cacheService.setStatus(url, CacheItemState.PLAYING);
                                    updated = true;
                                }
                            } else if (activity.service.isPaused()) {
                                activity.cacheService.setStatus(url, CacheItemState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the completeness check runs, and no playback
                // status is touched.
                for (int i = 0, len = activity.playlist.size(); i < len && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (activity.cacheService.contains(url)) {
                            CacheItem cachedItem = activity.cacheService.getItem(url);
                            if (cachedItem.isComplete()) {
                                boolean valid = (autocache && activity.isCached(url));
                                if (!valid) {
                                    activity.cacheService.setComplete(url, false);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // True when at least one cache entry was changed, which triggers notifyDataSetChanged.
        return updated;
    }

    @Override
    protected final void onCancelled() {

    }
}
