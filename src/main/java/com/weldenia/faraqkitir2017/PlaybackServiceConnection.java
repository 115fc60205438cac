/*
 * Connects Audio101010 to the audio service. On connect it stores the service, marks it bound,
 * refreshes the controls and starts the time blink if playback is paused. It then reconciles
 * playlists between activity and service and plays the first track if a restore is pending, and it
 * always updates the mode indicators. On disconnect only the bound flag is cleared.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A callback to establish audio-service connection.
 */

final class PlaybackServiceConnection implements ServiceConnection {

    PlaybackServiceConnection (Audio101010 activity) {
        this.activity = activity;
    }

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.audioServiceBound = true;
        this.activity.updateControls();
        Audio101010.isPositionLogEnabled();
        boolean isPaused = this.activity.audioService.getState() ==  PlayerState.Paused;
        if (isPaused) {
            Audio101010.startTimeBlink(this.activity);
        }
        // Without an activity playlist, both the playlist reconciliation and the pending restore
        // are skipped.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // If the service has no tracks, it takes the activity's playlist. Otherwise the
            // activity adopts the service's playlist when isSameAs holds.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setPlaybackMode(Audio101010.isCacheLogEnabled());
            } else  if (this.activity.playlist.isSameAs(playlist)) {
                // Adopting the service's instance leaves the activity, the adapter and the service
                // sharing one playlist object.
                this.activity.playlist = playlist;
                this.activity.audioService.refresh();
                this.activity.audioService.setPlaybackMode(Audio101010.isCacheLogEnabled());
                Audio101010.isCacheLogEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio101010.isCacheLogEnabled();
            // The pending restore is only checked after the playlists have been reconciled; it
            // calls playFirstTrack and then clearInitialSync.
            boolean shouldRestore = this.activity.restorePending;
            if (shouldRestore) {
                Audio101010.playFirstTrack(this.activity);
                Audio101010.clearInitialSync(this.activity);
            }
        }
        Audio101010.updateModeIndicators(this.activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
        // audioService still holds the last reference after this.
        this.activity.audioServiceBound = false;
	}

    final Audio101010 activity;
}
