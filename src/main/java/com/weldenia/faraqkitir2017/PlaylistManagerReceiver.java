/*
 * Applies Audio101011_PlaylistManager results to the activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist, given the stored repeat and shuffle modes,
 * synced to the service and shown in the list; only a loaded one is saved again. A failed load
 * starts an expansion. Expansion's end or an ERROR_EXPANDING status hides the spinner, and
 * PLAYLIST_SAVED changes nothing.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio101011 activity;

	public PlaylistManagerReceiver(Audio101011 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if ("com.weldenia.faraqkitir2017.Audio101011.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Computed before activity.playlist is replaced: true when the service has no playlist
            // or holds the old one, so the service is switched to the new playlist below. A
            // service on another playlist keeps it.
            boolean playerWasStopped = false;
            if (activity.audioService != null) {
                Playlist pl = activity.audioService.getPlaylist();
                playerWasStopped = (pl == null || pl.isSameAs(activity.playlist));
            }
            // The modes come from preferences before the new playlist is applied, so the new
            // object gets the user's stored choices.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist playlist =
                    Audio101011_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                // Make sure the audio service uses the updated playlist contents.
                activity.syncServicePlaylist(activity.playlist);
                // refreshList runs after the sync, so a fresh start may begin track 0 with the
                // service already holding the new playlist.
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // The loaded playlist is written back through the manager's save action.
                activity.savePlaylist();
                if (playerWasStopped) {
                    // playerWasStopped can be true only when audioService was non-null above, so
                    // this call is reached only with a service.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio101011 audioActivity = activity;
                activity.updateSeekBar();
                Audio101011 casted = audioActivity;
                // Restarts the blinking time display for a service paused on this playlist, as the
                // Paused state broadcast does.
                if (activity.audioService != null &&
                        activity.isPlayingCurrentPlaylist() &&
                        activity.audioService
                                .getState() == PlayerState.Paused) {
                    if (activity.musicControls != null) {
                        activity.musicControls.startBlinking();
                    }
                }
                casted = audioActivity;
            }
        } else if ("com.weldenia.faraqkitir2017.Audio101011.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Nothing usable was loaded, so the playlist is rebuilt from resources; expandPlaylist
            // also shows the spinner.
            activity.expandPlaylist();
        } else if ("com.weldenia.faraqkitir2017.Audio101011.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same replacement steps as PLAYLIST_LOADED, without saving.
            boolean playerWasStopped = false;
            if (activity.audioService != null) {
                Playlist pl = activity.audioService.getPlaylist();
                playerWasStopped = (pl == null || pl.isSameAs(activity.playlist));
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist playlist =
                    Audio101011_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                // Make sure the audio service uses the updated playlist contents.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (playerWasStopped) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio101011 audioActivity = activity;
            }
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideProgressIndicator();
        } else if ("com.weldenia.faraqkitir2017.Audio101011.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.weldenia.faraqkitir2017.Audio101011.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
			String status = intent.getStringExtra(
					"com.weldenia.faraqkitir2017.PlaylistManager.extra.STATUS");
			if (status != null) {
				// STATUS must name a PlaylistStatus constant or valueOf throws; only
				// ERROR_EXPANDING acts.
				PlaylistStatus plStatus = PlaylistStatus
						.valueOf(status);
				switch (plStatus) {
					case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
						break;
					default:
						break;
				}
			}
		}
	}
}
