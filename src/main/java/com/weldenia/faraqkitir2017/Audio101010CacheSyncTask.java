/*
 * Brings the per-item cache records in line with the playlist and the player on a background
 * thread, then refreshes the list on the UI thread if any record was written. doInBackground walks
 * the playlist entries and clears the completion flags of cached items that are not kept. When the
 * player service is bound, it also starts queued downloads, stops stale playing or streaming marks
 * and copies the live player state onto the current item. Its Boolean result goes to
 * onPostExecute, which calls notifyDataSetChanged on the list adapter only when something changed.
 */
package com.weldenia.faraqkitir2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio101010CacheSyncTask extends AsyncTask
{
   

    /**
     * Screen whose playlist, cache service and player service the task reads; it must be set
     * before execute, because doInBackground reads it off the UI thread without a null check.
     */
    Audio101010 audio;

    protected final Object doInBackground(Object[] params)
    {
        boolean cacheUpdated = false;
        
        // With no playlist or no cache service the walk is skipped and false is returned, so the
        // list is not refreshed.
        if(audio.playlist != null && audio.audioCacheService != null)
        {
            // Both preferences are read once per run, so a change made during the walk applies
            // from the next run.
            boolean cacheAudioBooks = PreferenceFlags.isAutoCacheEnabled();
            boolean autoCacheOnWiFi = PreferenceFlags.isAutoDownloadEnabled();
            
            if(audio.audioService != null)
            {
                boolean isCurrentPlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                // When the service plays some other playlist no entry here counts as current, so
                // every PLAYING or STREAMING mark below is turned into STOPPED.
                AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = audio.playlist.size();
                
                for(int idx = 0; idx < itemCount; idx++)
                {
                    // Checked on each entry so that cancel ends the walk early; a cancelled task's
                    // result never reaches onPostExecute.
                    if(isCancelled())
                        break;
                    
                    AudioItem item = audio.playlist.getItem(idx);
                    if(item == null)
                        continue;
                    
                    String uri = item.getUri();
                    boolean isCurrentItem = AudioItem.isSameItem(item, currentItem);
                    
                    if(audio.audioCacheService.contains(uri))
                    {
                        CacheItem cacheItem = audio.audioCacheService.getItem(uri);
                        // cached items are dropped unless they are kept as audio books
                        if(cacheItem.isComplete() && !(cacheAudioBooks && audio.shouldKeepCached(uri)))
                        {
                            audio.audioCacheService.setComplete(uri, false);
                            
                            cacheUpdated = true;
                        }
                        
                        CacheItemState state = cacheItem.getState();
                        
                        if(autoCacheOnWiFi && state == CacheItemState.QUEUED)
                        {
                            if(item.isCacheable() && !item.getType().isLocal())
                            {
                                audio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else
                        if((state == CacheItemState.PLAYING || state == CacheItemState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
                        {
                            // Example: the service plays entry 3 of this playlist while entry 1 is
                            // still marked STREAMING; entry 1 is set to STOPPED and the list will
                            // refresh.
                            audio.audioCacheService.setStatus(uri, CacheItemState.STOPPED);
                            
                            cacheUpdated = true;
                        }
                    }
                    
                    // The current entry takes the live state: playing and streaming gives
                    // STREAMING, playing otherwise gives PLAYING, paused gives PAUSED, and any
                    // other state leaves the record alone. Each write counts as an update even if
                    // the state was already the same, so the adapter refreshes on every run during
                    // playback.
                    if(isCurrentPlaylist && isCurrentItem)
                    {
                        if(audio.audioService.isPlaying())
                        {
                            if(audio.audioService.isStreaming())
                            {
                                audio.audioCacheService.setStatus(uri, CacheItemState.STREAMING);
                                
                                cacheUpdated = true;
                            } else
                            {
                                audio.audioCacheService.setStatus(uri, CacheItemState.PLAYING);
                                
                                cacheUpdated = true;
                            }
                        } else
                        if(audio.audioService.isPaused())
                        {
                            audio.audioCacheService.setStatus(uri, CacheItemState.PAUSED);
                            
                            cacheUpdated = true;
                        }
                    }
                }

            } else
            {
                // Without a bound player only completion flags are reset; playback states in the
                // records are left as they are.
                int idx = 0;
                
                for (int itemCount = audio.playlist.size(); idx < itemCount; idx++)
                {
                    if(isCancelled())
                        break;
                    
                    AudioItem item = audio.playlist.getItem(idx);
                    if (item != null)
                    {
                        String path = item.getUri();
                        
                        if(audio.audioCacheService.contains(path))
                        {
                            CacheItem cacheItem = audio.audioCacheService.getItem(path);
                            
                            if(cacheItem.isComplete() && !(cacheAudioBooks && audio.shouldKeepCached(path)))
                            {
                                audio.audioCacheService.setComplete(path, false);
                                cacheUpdated = true;
                            }
                        }
                    }
                }
            }
        }
        
        return cacheUpdated;
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        // doInBackground always returns a Boolean, so this unboxing does not meet null.
        boolean cacheUpdated = (Boolean) obj;
        if(!isCancelled() && cacheUpdated)
        {
            // The adapter draws the cache states, so the rows are redrawn to show the records
            // written above.
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
