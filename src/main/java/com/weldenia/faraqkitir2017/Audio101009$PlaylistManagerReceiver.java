/*
 * Applies the playlist manager's results to Audio101009. For a loaded or expanded list, it takes
 * the playlist the manager left in its static current-playlist slot and re-applies the stored
 * repeat mode and play order. It then passes the list to the service, rebinds the list view and
 * redraws both indicators. A not-loaded answer falls back to an expand, whose result arrives here
 * later as PLAYLIST_EXPANDED. A loaded list is saved again and the seek bar refreshed; the
 * expanded path and an ERROR_EXPANDING status end the refresh spinner that expandPlaylist started.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists the manager loaded or expanded. It is registered only from onStart to onStop,
 * so results that arrive in between are lost.
 */
public class Audio101009$PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * Set once by the constructor. The playlist, the service reference and the views all live in
	 * this activity.
	 */
	final Audio101009 activity;
	
	public Audio101009$PlaylistManagerReceiver(Audio101009 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The constant is on the left of equals, so an intent with no action matches no branch.
		if ("com.weldenia.faraqkitir2017.Audio101009.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, because it compares the service's
			// list with the old instance. It is also true when the service has no playlist.
			boolean alreadyPlaying = (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			// The stored modes are applied so the loaded list keeps the user's shuffle and repeat
			// choice.
			RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playerPlayOrder = activity.getPlaylistMode();

            // Get the playlist the manager loaded
			Playlist playlist = Audio101009_PlaylistManager.getCurrentPlaylist();
			// A null result leaves the old playlist, the list and the indicators untouched, and on
			// this path nothing is saved.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playerPlayOrder);
				activity.setPlaylist(activity.playlist);
				// If an adapter exists, bindListAdapter only gives it the new instance. It then
				// restores the saved scroll row, and on a fresh launch with a bound service it may
				// start track 0.
				activity.bindListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

		        // Save the loaded playlist
    			activity.savePlaylist();

				if (alreadyPlaying) {
			    	// Make sure the service knows about this new Playlist instance
			    	activity.audioService.setPlaylist(activity.playlist);
	    			activity.audioService.refresh();
				}

				// The seek bar is rebuilt only after the service has the new instance.
				// updateSeekBar enables the bar only when isPlayingPlaylist sees the service
				// holding this playlist.
				activity.updateSeekBar();

				// updateSeekBar does not start the blink, so a service that stays paused through
				// the reload would otherwise show a steady time.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
	    			// Blink the current time while paused
					if (activity.progressController != null) {
		            	activity.progressController.startBlinking();
		        	}
				}
			}
		} else if ("com.weldenia.faraqkitir2017.Audio101009.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Start expanding
			activity.expandPlaylist();
		} else if ("com.weldenia.faraqkitir2017.Audio101009.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The same steps as PLAYLIST_LOADED, except that no save is started and the seek bar
			// is not refreshed. expandPlaylist already asked the manager to save after expanding.
			boolean alreadyPlaying = (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playerPlayOrder = activity.getPlaylistMode();

            // Get the playlist the manager expanded
			Playlist playlist = Audio101009_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playerPlayOrder);
				activity.setPlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (alreadyPlaying) {
			    	// Make sure the service knows about this new Playlist instance
			    	activity.audioService.setPlaylist(activity.playlist);
	    			activity.audioService.refresh();
				}
			}
	        // The spinner is hidden even when the manager returned no playlist.
	        activity.hideRefreshProgress();
		} else if ("com.weldenia.faraqkitir2017.Audio101009.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.weldenia.faraqkitir2017.Audio101009.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.STATUS");
			// With no STATUS extra the error is ignored and the spinner stays as it was.
			if (statusStr != null) {
				// STATUS must name a PlaylistStatus constant. Only ERROR_EXPANDING hides the
				// spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status) {
				case ERROR_EXPANDING:
			        activity.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
