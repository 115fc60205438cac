/*
 * Reconciles the cache service's per-URI entries with Audio101007's playlist on a background
 * thread, then redraws the list on the UI thread if anything changed. doInBackground walks the
 * playlist items in order. It clears completion flags that no longer hold and starts queued
 * downloads when auto-download is on. When a player service is bound, it also rewrites play status
 * so that only the service's current item shows as playing, streaming or paused. The Boolean it
 * returns tells onPostExecute whether any entry changed.
 */
package com.weldenia.faraqkitir2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskA extends AsyncTask<Void, Void, Boolean>
{
    /**
     * Must be assigned before execute, because doInBackground reads it with no null check; the
     * task reads the activity's playlist, services and adapter through it.
     */
    Audio101007 player;

    @Override
    protected final Boolean doInBackground(Void[] params)
    {
        // Only setComplete and setStatus calls set this; download calls leave it unchanged, so a
        // run that only starts downloads does not redraw the list.
        boolean anyChanges = false;

        // Without both a playlist and a cache service there is nothing to reconcile, and the task
        // returns false.
        if (player.playlist != null
            && player.audioCacheService != null)
        {
            boolean cacheEnabled = PreferenceFlags.isAutoCacheEnabled();
            boolean prefetchEnabled = PreferenceFlags.isAutoDownloadEnabled();
            boolean samePlaylist = false;
            AudioItem currentItem;
            AudioItem playlistItem;
            String itemPath;
            boolean sameItem;
            CacheItem item;
            CacheItemState status;
            
            // With a bound player service, statuses are reconciled as well; otherwise only
            // completion flags are checked, in the branch further down.
            if (player.audioService != null)
            {
                // When the service is playing a different playlist, currentItem is
                // AudioItem.empty(), and that is what isSameItem compares each playlist item
                // against.
                samePlaylist = player.playlist.matches(player.audioService.getPlaylist());
                if (samePlaylist)
                {
                    currentItem = player.audioService.getCurrentItem();
                }
                else
                {
                    currentItem = AudioItem.empty();
                }
                
                int count = player.playlist.size();                
                for (int i = 0; i < count; i++)
                {
                    // Checked once per item so that cancel() ends the scan early; changes already
                    // made stay in place.
                    if (isCancelled())
                    {
                        break;
                    }
                    
                    playlistItem = player.playlist.getItem(i);
                    if (playlistItem != null)
                    {
                        itemPath = playlistItem.getUri();
                        sameItem = AudioItem.isSameItem(playlistItem, currentItem);

                        if (player.audioCacheService.contains(itemPath))
                        {
                            item = player.audioCacheService.getItem(itemPath);

                            // A complete entry stays complete only if auto-cache is on and
                            // isCached confirms it; with auto-cache off, every complete entry is
                            // marked incomplete.
                            if (item.isComplete() && !(cacheEnabled
                                    && Audio101007.isCached(
                                    player, itemPath)))
                            {
                                player.audioCacheService.setComplete(itemPath, false);
                                anyChanges = true;
                            }
                            
                            status = item.getState();

                            // A queued entry is downloaded only when auto-download is on and the
                            // item is cacheable and not local.
                            if (prefetchEnabled && status == CacheItemState.QUEUED)
                            {
                                if (playlistItem.isCacheable() &&
                                    !playlistItem.getType().isLocal())
                                {
                                    player.audioCacheService.download(playlistItem.getUri(), false, false);
                                }
                            }
                            else if (status == CacheItemState.PLAYING || status == CacheItemState.STREAMING)
                            {
                                // A PLAYING or STREAMING status on anything other than the
                                // service's current item in this same playlist is reset to
                                // STOPPED.
                                if (!(samePlaylist && sameItem))
                                {
                                    player.audioCacheService.setStatus(itemPath, CacheItemState.STOPPED);
                                    anyChanges = true;
                                }
                            }
                        }

                        // Runs even when the URI has no cache entry. The current item gets its
                        // status from live service state, and nothing is written when the service
                        // is neither playing nor paused.
                        if (samePlaylist && sameItem)
                        {
                            if (player.audioService.isPlaying())
                            {
                                if (player.audioService.isStreaming())
                                {
                                    player.audioCacheService.setStatus(itemPath, CacheItemState.STREAMING);
                                    anyChanges = true;
                                }
                                else
                                {
                                    player.audioCacheService.setStatus(itemPath, CacheItemState.PLAYING);
                                    anyChanges = true;
                                }
                            }
                            else if (player.audioService.isPaused())
                            {
                                player.audioCacheService.setStatus(itemPath, CacheItemState.PAUSED);
                                anyChanges = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without a player service, statuses are left as they are and only stale
                // completion flags are cleared.
                int count = player.playlist.size();
                for (int i = 0; i < count; i++)
                {
                    if (isCancelled())
                    {
                        break;
                    }
                    
                    playlistItem = player.playlist.getItem(i);
                    if (playlistItem != null)
                    {
                        itemPath = playlistItem.getUri();

                        if (player.audioCacheService.contains(itemPath))
                        {
                            item = player.audioCacheService.getItem(itemPath);
                            if (item.isComplete() && !(cacheEnabled
                                    && Audio101007.isCached(
                                    player, itemPath)))
                            {
                                player.audioCacheService.setComplete(itemPath, false);
                                anyChanges = true;
                            }
                        }
                    }
                }
            }
        }
        else if (player.playlist != null)
        {
            if (player.audioCacheService != null)
            {
            }
        }

        return anyChanges;
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Boolean anyChanges)
    {
        // Runs on the UI thread. The list is redrawn only if this run changed an entry and was not
        // cancelled.
        if (!isCancelled() && anyChanges)
        {
            // The list adapter must be a BaseAdapter, or this cast throws ClassCastException.
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
