/*
 * Connects the player screen to the playback service and, once bound, brings the screen's playlist
 * and the service's playlist into line. On connect it stores the service, marks it bound,
 * refreshes the seek bar and starts the time blink if playback is paused. On disconnect it only
 * clears the bound flag.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
    final Audio101003 audio;
    
    AudioServiceConnection(final Audio101003 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio101003.isPositionLogEnabled();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio101003.startTimeBlink(this.audio);
        }
        // Without a screen playlist the sync is skipped and only the mode indicators update.
        if (this.audio.playlist != null && this.audio.audioService != null) {
            final Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A missing or empty service playlist counts as none, so the screen's own list is
            // installed.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // On a match the service's instance replaces the screen's, so both share one
                // object. A non-matching service playlist is left alone.
                if (this.audio.playlist.isSameAs(servicePlaylist)) {
                    this.audio.playlist = servicePlaylist;
                    this.audio.audioService.refresh();
                    this.audio.audioService.setPlaybackMode(Audio101003.isCacheLogEnabled());
                    Audio101003.isCacheLogEnabled();
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setPlaybackMode(Audio101003.isCacheLogEnabled());
            }
            Audio101003.isCacheLogEnabled();
            // On first load, the first track is started before clearInitialSync runs.
            if (this.audio.firstLoad) {
                Audio101003.playFirstTrack(this.audio);
                Audio101003.clearInitialSync(this.audio);
            }
        }
        Audio101003.updateModeIndicators(this.audio);
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.audio.serviceBound = false;
    }
}
