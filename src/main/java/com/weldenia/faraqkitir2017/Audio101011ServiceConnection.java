/*
 * Handles the player service binding. On connect it stores the service, marks it bound, syncs the
 * seek bar and starts blinking if playback is paused. It reconciles playlists: an empty service
 * takes this screen's playlist, and a matching one becomes the screen's own instance. A different
 * non-empty playlist leaves both alone. A pending flag starts track 0 once, and the indicators
 * always refresh. Disconnect only clears bound and leaves audioService set.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio101011ServiceConnection
    implements ServiceConnection
{
    final Audio101011 audio;

                        Audio101011ServiceConnection(Audio101011 audio)
    {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        audio.bound = true;
        audio.updateSeekBar();
        if(audio.audioService.getState() == PlayerState.Paused)
            audio.musicControls.startBlinking();
        
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            
            // an empty service takes over the activity's playlist
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setPlaybackMode(false);
            }
            else
            if(audio.playlist.isSameAs(servicePlaylist))
            {
                // After this the screen and the service share one playlist object, and the adapter
                // is switched to it so the rows show the service's instance.
                audio.playlist = servicePlaylist;
                audio.audioService.refresh();
                audio.audioService.setPlaybackMode(false);
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                
                if(adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            
            
            // Clearing the flag after playTrack(0) makes the start happen on one connect only, not
            // again on a rebind.
            if(audio.pendingScrollRestore)
            {
                audio.playTrack(0);
                audio.pendingScrollRestore = false;
            }
        }
        
        // Runs even when the screen has no playlist, so the shuffle and repeat indicators always
        // match the service after binding.
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        audio.bound = false;
    }
}
