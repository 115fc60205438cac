/*
 * Connects Audio101009 to the player service. On connect it stores the service, refreshes the seek
 * bar and player state, handles a paused state and reconciles playlists. A matching service
 * playlist is adopted; a null or empty one receives the activity's playlist. Playback mode comes
 * from Audio101009.isCacheLogEnabled(). Disconnect only clears serviceConnected and leaves the
 * audioService reference as it is.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB implements ServiceConnection
{
    final Audio101009 player;

    PlayerServiceConnectionB(Audio101009 player)
    {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // Throws ClassCastException unless the binder is a ServiceBinder holding an AudioService.
        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.serviceConnected = true;
        player.updateSeekBar();
        Audio101009.refreshPlayerState();
        
        if (player.audioService.getState() == PlayerState.Paused)
        {
            Audio101009.handlePausedState(player);
        }
        
        if (player.playlist != null && player.audioService != null)
        {
            Playlist currentPlaylist = player.audioService.getPlaylist();
            
            // A non-empty service playlist that differs from the activity's is left alone on both
            // sides.
            if (currentPlaylist != null && currentPlaylist.size() != 0)
            {
                if (player.playlist.isSameAs(currentPlaylist))
                {
                    // The activity and its adapter switch to the service's playlist instance, so
                    // changes go through one object.
                    player.playlist = currentPlaylist;
                    player.audioService.refresh();
                    player.audioService.setPlaybackMode(Audio101009.isCacheLogEnabled());
                    Audio101009.isCacheLogEnabled();
                    
                    PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(currentPlaylist);
                    }
                }
            }
            else
            {
                // The service had no usable playlist, so it takes the activity's.
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.setPlaybackMode(Audio101009.isCacheLogEnabled());
            }
            Audio101009.isCacheLogEnabled();
            
            // On first launch, shows the first-launch info and restores the list position; this
            // method does not change firstLaunch.
            if (player.firstLaunch)
            {
                Audio101009.showFirstLaunchInfo(player);
                Audio101009.restoreListPosition(player);
            }
        }
        
        // Runs whether or not a playlist was present.
        Audio101009.refreshControls(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        player.serviceConnected = false;
    }
}
