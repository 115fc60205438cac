/*
 * Links Audio101007 to AudioService once bound. It reconciles the screen's playlist with the
 * player's, starts the time blink when playback is paused, and refreshes the indicators. The flags
 * it sets, serviceBound and needsScrollRestore, are read elsewhere by the activity.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio101007's connection to the player: takes up the player's playlist when it is the same, or
 * hands it this screen's, and plays the first track once on a fresh start.
 */
final class PlayerServiceConnection7 implements ServiceConnection {
    final Audio101007 activity;

    PlayerServiceConnection7(final Audio101007 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // The binder is expected to be the player's ServiceBinder, which hands out the service
        // object itself.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio101007.startTimeBlink(activity);
        }
        if (activity.playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Taking the player's object when the ids match means the screen and the player
                // share one current index and play order. If the player holds a different
                // non-empty playlist, neither side changes.
                if (activity.playlist.isSameAs(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setPlaybackMode(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // A player with no tracks takes this screen's playlist.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlaybackMode(false);
            }
            if (activity.needsScrollRestore) {
                // The flag is cleared after the first play, so later reconnections do not start
                // the first track again.
                Audio101007.playFirstTrack(activity);
                Audio101007.clearNeedsScrollRestore(activity);
            }
        }
        // Runs on every connection, whichever branch was taken.
        Audio101007.updateIndicators(activity);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.serviceBound = false;
    }
}
