/*
 * Handles binding to the audio service for Audio101004, following the same steps as the
 * Audio101005 connection. A paused player hides the controls instead of blinking the time. A
 * pending sync plays track 0 and updates the list view, and the mode indicators are applied last.
 * On disconnect it only clears the bound flag.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio101004 activity;

    AudioServiceConnection2(final Audio101004 activity) {
        this.activity = activity;
    }

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.service = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
        // getState is called on the freshly cast service, so the later null check on service
        // cannot guard it.
        if (activity.service.getState() == PlayerState.Paused) {
            activity.hideControls();
        }
		if (activity.playlist != null && activity.service != null) {
			Playlist activePlaylist = activity.service.getPlaylist();
			// An empty or missing service playlist receives the activity's playlist; an equal one
			// replaces the activity's and the adapter's copies so they share the service's
			// instance.
			if (activePlaylist == null || activePlaylist.size() == 0) {
				activity.service.setPlaylist(activity.playlist);
				activity.service.refresh();
				activity.service.setPlaybackMode(false);
            } else if (activity.playlist.isSameAs(activePlaylist)) {
                activity.playlist = activePlaylist;
                activity.service.refresh();
                activity.service.setPlaybackMode(false);
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null) adapter.setPlaylist(activePlaylist);
            }
			// pendingSync is not cleared here, so each reconnect while it stays true plays track 0
			// again.
			if (activity.pendingSync) {
				activity.playTrack(0);
				activity.updateList(activity.getListView());
			}
		}
		activity.applyModes();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
