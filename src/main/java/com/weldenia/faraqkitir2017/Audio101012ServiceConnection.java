package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio101012ServiceConnection
    implements ServiceConnection
{
    final Audio101012 audio;

                        Audio101012ServiceConnection(Audio101012 audio101012)
    {
        super();
        audio = audio101012;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is cast to ServiceBinder, so this works only with a service in this process
        // that returns one.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.bound = true;
        audio.updateSeekBar();
        if(audio.audioService.getState() == PlayerState.Paused)
            audio.musicControls.startBlinking();
        
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist service_playlist = audio.audioService.getPlaylist();
            
            // an empty service takes over the activity's playlist
            if(service_playlist == null || service_playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setPlaybackMode(false);
            }
            else
            if(audio.playlist.isSameAs(service_playlist))
            {
                // The activity adopts the service's instance, so both refer to one playlist object
                // and the adapter is pointed at it too.
                audio.playlist = service_playlist;
                audio.audioService.refresh();
                audio.audioService.setPlaybackMode(false);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(service_playlist);
            }
            
            
            // Resuming waits until the playlists are synced, so playback starts on the shared
            // playlist.
            if(audio.pendingScrollRestore)
            {
                audio.playTrack(0);
                audio.pendingScrollRestore = false;
            }
        }
        
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.bound = false;
    }
}
