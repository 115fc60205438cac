/*
 * Background pass for the Audio101002 screen that brings the cache service's per-track records in
 * line with the files on storage and with the playback service's state. doInBackground walks the
 * screen's playlist and returns true if any record changed. onPostExecute then refreshes the list
 * adapter. The audio field has no constructor and is read at once, so it must be set before
 * execute. With a playback service the pass also starts auto-downloads and records the current
 * track's state. Without one it only drops stale cached flags.
 */
package com.weldenia.faraqkitir2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTask extends AsyncTask
{
    Audio101002 audio;
    
    @Override
    protected final Object doInBackground(final Object... array) {
        boolean changed = false;
        // Without a playlist or a cache service there is nothing to sync, so false is returned and
        // the adapter is not touched.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            if (this.audio.playlist != null) {
                final AudioCacheService cacheService = this.audio.audioCacheService;
            }
            return false;
        }
        // Both preferences are read once per run, so a change made during a pass takes effect on
        // the next run.
        final boolean storageAvailable = PreferenceFlags.isStorageAvailable();
        final boolean autoDownload = PreferenceFlags.isAutoDownloadEnabled();
        if (this.audio.audioService != null) {
            // When the screen's playlist is not the one playing, every track takes the non-current
            // path below, whatever currentItem holds.
            final boolean isCurrentPlaylist = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
            AudioItem currentItem;
            if (isCurrentPlaylist) {
                currentItem = this.audio.audioService.getCurrentItem();
            }
            else {
                currentItem = AudioItem.empty();
            }
            final int count = this.audio.playlist.size();
            int i = 0;
            boolean loopChanged = false;
            while (i < count) {
                // Cancellation is checked before each track; a cancelled pass stops early and
                // keeps the changes it already made.
                if (this.isCancelled()) {
                    break;
                }
                final AudioItem track = this.audio.playlist.getItem(i);
                if (track != null) {
                    final String id = track.getUri();
                    final boolean isCurrentTrack = AudioItem.isSameItem(track, currentItem);
                    if (this.audio.audioCacheService.contains(id)) {
                        final CacheItem cacheItem = this.audio.audioCacheService.getItem(id);
                        // A cached flag is dropped unless storage is available and the file is still there
                        if (cacheItem.isComplete() && (!storageAvailable || !Audio101002.isCached(this.audio, id))) {
                            this.audio.audioCacheService.setComplete(id, false);
                            loopChanged = true;
                        }
                        final CacheItemState state = cacheItem.getState();
                        // A QUEUED record starts a download only with auto-download on, for a
                        // cacheable, non-local track. With auto-download off, QUEUED cannot match
                        // the else-if either.
                        if (autoDownload && state == CacheItemState.QUEUED) {
                            if (track.isCacheable() && !track.getType().isLocal()) {
                                this.audio.audioCacheService.download(track.getUri(), false, false);
                            }
                        }
                        else if ((state == CacheItemState.PLAYING || state == CacheItemState.STREAMING) && (!isCurrentPlaylist || !isCurrentTrack)) {
                            // A PLAYING or STREAMING record left on a track that is no longer
                            // current is reset to STOPPED.
                            this.audio.audioCacheService.setStatus(id, CacheItemState.STOPPED);
                            loopChanged = true;
                        }
                    }
                    // Only the current track of the playing playlist goes past here, and its
                    // status is written whether or not contains(id) was true.
                    if (!isCurrentPlaylist || !isCurrentTrack) {
                        ++i;
                        continue;
                    }
                    // Example: playing and streaming gives STREAMING, playing but not streaming
                    // gives PLAYING, paused gives PAUSED, and any other state leaves the record as
                    // it is. Each write counts as a change even if the state was already the same.
                    if (this.audio.audioService.isPlaying()) {
                        if (this.audio.audioService.isStreaming()) {
                            this.audio.audioCacheService.setStatus(id, CacheItemState.STREAMING);
                            loopChanged = true;
                            ++i;
                            continue;
                        }
                        this.audio.audioCacheService.setStatus(id, CacheItemState.PLAYING);
                        loopChanged = true;
                        ++i;
                        continue;
                    }
                    else {
                        if (!this.audio.audioService.isPaused()) {
                            ++i;
                            continue;
                        }
                        this.audio.audioCacheService.setStatus(id, CacheItemState.PAUSED);
                        loopChanged = true;
                        ++i;
                        continue;
                    }
                }
                else {
                    ++i;
                }
            }
            changed = loopChanged;
        }
        else {
            // With no playback service, only the cached flags are checked; downloads and status
            // writes are skipped.
            final int count = this.audio.playlist.size();
            for (int j = 0; j < count; ++j) {
                if (this.isCancelled()) {
                    break;
                }
                final AudioItem track = this.audio.playlist.getItem(j);
                if (track != null) {
                    final String id = track.getUri();
                    if (this.audio.audioCacheService.contains(id)) {
                        if (!this.audio.audioCacheService.getItem(id).isComplete()) {
                            continue;
                        }
                        // A complete record is cleared when storage is unavailable or isCached
                        // finds no file for the id.
                        if (!storageAvailable || !Audio101002.isCached(this.audio, id)) {
                            this.audio.audioCacheService.setComplete(id, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return changed;
    }
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(final Object o) {
        final Boolean b = (Boolean)o;
        // The adapter is redrawn only for a pass that finished uncancelled and reported a change.
        if (!this.isCancelled() && b) {
            final BaseAdapter baseAdapter = (BaseAdapter)this.audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
