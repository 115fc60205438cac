/*
 * Applies the playlist manager service's results to the activity. After a load or an expansion it
 * takes the manager's current playlist, gives it the repeat and shuffle modes stored in
 * preferences, hands it to the service, redraws the list and mode indicators, and, when the
 * service was on this activity's playlist, rebinds the service to the new copy. A failed load
 * starts an expansion, and the refresh spinner is hidden when an expansion ends or fails.
 * PLAYLIST_SAVED gets no action.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio101005$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Set by the constructor; every field and helper touched belongs to this activity.
     */
    final Audio101005 activity;

    public Audio101005$PlaylistManagerReceiver(Audio101005 this$0) {
        this.activity = this$0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean playlistIsActive;
        RepeatMode repeatMode;
        PlayOrder playlistMode;
        String status;
        if ("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before activity.playlist is replaced, so it tells whether the service was on
            // the old playlist. It stays true when the service holds no playlist and turns false
            // only with no service or a different playlist, so true also means audioService is
            // non-null at the setPlaylist call below.
            playlistIsActive = true;
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                playlistIsActive = false;
            }
            // Modes come from preferences, so the user's stored choice overrides the loaded
            // playlist's own modes.
            repeatMode = this.activity.getRepeatMode();
            playlistMode = this.activity.getPlaylistMode();
            // A null current playlist leaves the activity unchanged.
            Playlist pl = Audio101005_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                this.activity.playlist = pl;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                Audio101005.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio101005.showPlaylist(this.activity, this.activity.getListView());
                Audio101005.updateModeIndicators(this.activity);
                // Saves the loaded copy back through the manager; the expansion branch skips this
                // because expandPlaylist already asks for SAVE_AFTER_EXPANDING.
                this.activity.savePlaylist();
                if (playlistIsActive) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio101005.isPlaybackLogEnabled();
                this.activity.updateSeekBar();
                Audio101005.isPositionLogEnabled();
                // A service paused on this playlist gets its blinking current time back.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
                    Audio101005.startTimeBlink(this.activity);
                }
                Audio101005.isCacheLogEnabled();
            }
        } else if ("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved copy exists, so expandPlaylist builds one from resources; its result
            // comes back as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        } else if ("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            playlistIsActive = true;
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                playlistIsActive = false;
            }
            repeatMode = this.activity.getRepeatMode();
            playlistMode = this.activity.getPlaylistMode();
            Playlist pl2 = Audio101005_PlaylistManager.getCurrentPlaylist();
            if (pl2 != null) {
                this.activity.playlist = pl2;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                Audio101005.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio101005.showPlaylist(this.activity, this.activity.getListView());
                Audio101005.updateModeIndicators(this.activity);
                if (playlistIsActive) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio101005.isCacheLogEnabled();
            }
            // Runs even when no playlist was produced, so the spinner started by expandPlaylist
            // stops.
            this.activity.hideRefreshIndicator();
        } else if (!"com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.broadcast.ERROR".equals(action)) {
            status = intent.getStringExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on a STATUS name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING has an effect, hiding the spinner.
                PlaylistStatus errorType = PlaylistStatus.valueOf(status);
                switch (errorType) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshIndicator();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
