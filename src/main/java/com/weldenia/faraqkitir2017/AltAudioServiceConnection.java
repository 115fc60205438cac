/*
 * Handles binding to the audio service for Audio101005. On connect it stores the service, marks
 * the activity bound, updates the seek bar and, when the player is paused, starts the time blink.
 * It then reconciles the activity's playlist with the one the service holds, may start the first
 * track once, and refreshes the mode indicators. On disconnect it only clears the bound flag.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltAudioServiceConnection implements ServiceConnection {
    final Audio101005 activity;

    AltAudioServiceConnection(final Audio101005 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // The binder is assumed to be a ServiceBinder; any other binder type would throw
        // ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio101005.startTimeBlink(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist activePlaylist = activity.audioService.getPlaylist();
            // If the service has no playlist, or an empty one, the activity's playlist is handed
            // to it, refreshed, and playback mode is set to false.
            if (activePlaylist == null || activePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlaybackMode(false);
            } else if (activity.playlist.isSameAs(activePlaylist)) {
                activity.playlist = activePlaylist;
                activity.audioService.refresh();
                activity.audioService.setPlaybackMode(false);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) adapter.setPlaylist(activePlaylist);
            }
            // The initial sync plays the first track and is then cleared, so it runs on one
            // connect only; it is skipped entirely when the activity has no playlist.
            if (activity.needsInitialSync) {
                Audio101005.playFirstTrack(activity);
                Audio101005.clearInitialSync(activity);
            }
        }
        Audio101005.updateModeIndicators(activity);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        activity.serviceBound = false;
    }
}
