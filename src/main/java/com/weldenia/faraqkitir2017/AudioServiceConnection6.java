/*
 * On binding, Audio101006 stores the service, updates its seek bar and starts the time blinking if
 * the player is paused. It then settles on one playlist shared with the service. A non-empty
 * service playlist that isSameAs the screen's replaces the screen's own and the list adapter's. A
 * missing or empty one is replaced by the screen's, and a different non-empty one is left alone.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio101006's connection to the player: takes up the player's playlist when it is the same, or
 * hands it this screen's, and plays the first track once on a fresh start.
 */
final class AudioServiceConnection6 implements ServiceConnection {
    final Audio101006 activity;

    AudioServiceConnection6(final Audio101006 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startTimeBlinking();
        }
        if (activity.playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (activity.playlist.isSameAs(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    // refresh selects the playing track in the adopted playlist and copies the
                    // player's state into it.
                    activity.audioService.refresh();
                    activity.audioService.setPlaybackMode(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlaybackMode(false);
            }
            // The flag is cleared after the first play, so a later reconnect does not restart
            // track 0.
            if (activity.needsPlaylistRefresh) {
                activity.playTrackAt(0);
                activity.needsPlaylistRefresh = false;
            }
        }
        activity.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.serviceConnected = false;
    }
}
