/*
 * Handles the playlist manager's broadcasts for the activity. A loaded or expanded playlist
 * becomes the activity's playlist, a saved one that could not be loaded triggers expansion, and an
 * expansion error ends the refresh spinner. Each adopted playlist gets the stored repeat mode and
 * play order, is reconciled with the service through syncServicePlaylist, is shown in the list and
 * updates the indicators. The playlist comes from the manager's static current-playlist slot, not
 * from the intent.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio101007$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio101007 activity;

    public Audio101007$PlaylistManagerReceiver(Audio101007 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean attachToService = true;
        String action = intent.getAction();
        if ("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // attachToService turns false when no service is set or the service holds a different
            // playlist by isSameAs, so that playlist is not replaced. A null service playlist
            // keeps it true.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                attachToService = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            // A null current playlist leaves the activity's playlist as it was and skips every
            // step below.
            Playlist playlist = Audio101007_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                Audio101007.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio101007.showPlaylist(this.activity, this.activity.getListView());
                Audio101007.updateIndicators(this.activity);
                // Only the LOADED path saves again; savePlaylist also puts this playlist back into
                // the manager's current slot before starting the save.
                this.activity.savePlaylist();
                if (attachToService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio101007.logStateEnabled();
                this.activity.updateSeekBar();
                Audio101007.logPositionEnabled();
                // A service already paused on this playlist gets its time blink here, which
                // otherwise starts only on a Paused state broadcast.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
                    Audio101007.startTimeBlink(this.activity);
                }
                Audio101007.logCacheEnabled();
            }
        } else if ("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be loaded, so expandPlaylist rebuilds it from the track
            // resource arrays and shows the refresh progress.
            this.activity.expandPlaylist();
        } else if ("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                attachToService = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist playlist = Audio101007_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                Audio101007.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio101007.showPlaylist(this.activity, this.activity.getListView());
                Audio101007.updateIndicators(this.activity);
                if (attachToService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio101007.logCacheEnabled();
            }
            // The spinner shown by expandPlaylist is hidden whether or not a playlist came back.
            this.activity.hideRefreshProgress();
        } else if (!"com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED leads to no change; only ERROR gets here. The STATUS extra must name
            // a PlaylistStatus constant or valueOf throws, and only ERROR_EXPANDING has an effect,
            // ending the refresh progress.
            String statusName = intent.getStringExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
