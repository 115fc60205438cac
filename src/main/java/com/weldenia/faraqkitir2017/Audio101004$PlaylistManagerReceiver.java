/*
 * Reacts to the playlist manager's broadcasts by installing the manager's current playlist into
 * the activity. The loaded and expanded cases follow the same steps. First, before the activity's
 * list is replaced, they record whether the service was on that list. Then they take the shared
 * current playlist, stamp it with the stored repeat and shuffle modes, hand it to the service and
 * rebuild the list and mode indicators. A failed load starts an expansion, and both expansion
 * completion and expansion errors hide the refresh spinner.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio101004$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio101004 activity;

    public Audio101004$PlaylistManagerReceiver(
            Audio101004 argActivity) {
        this.activity = argActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.weldenia.faraqkitir2017.Audio101004.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before activity.playlist is replaced, because afterwards the comparison
            // would be made against the new list. A service with no playlist counts as the same,
            // so it also gets the new list. With no service, this stays false.
            boolean samePlaylist = false;

            if (activity.service != null) {
                if ((activity.service.getPlaylist() == null)
                        || activity.service.getPlaylist()
                        .isSameAs(activity.playlist)) {
                    samePlaylist = true;
                }
            }

            // The modes come from the stored preferences, not from the loaded list, so the user's
            // last choice overrides whatever was saved with it.
            RepeatMode mode =
                    activity.getRepeatMode();
            PlayOrder order =
                    activity.getShuffleMode();
            Playlist newList =
                    Audio101004_PlaylistManager.getCurrentPlaylist();
            // When the manager has no current playlist, the activity keeps its old one and nothing
            // else here runs.
            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlayOrder(order);
                activity.applyPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.applyModes();
                // Writes the freshly loaded list back through the manager, now carrying the
                // preference modes.
                activity.savePlaylist();
                // samePlaylist can only be true when service was non-null, which is what this
                // dereference relies on.
                if (samePlaylist) {
                    activity.service.setPlaylist(activity.playlist);
                    activity.service.refresh();
                }
                // Re-reads position and duration, because the service may now hold the new list
                // object.
                activity.updateSeekBar();
                // updateSeekBar sets the buttons but never starts blinking, so a paused service
                // gets its blinking time display back here.
                if ((activity.service != null)
                        && activity.isPlayingPlaylist()
                        && (activity.service.getState() == PlayerState.Paused)) {
                    activity.hideControls();
                }
            }
        } else if ("com.weldenia.faraqkitir2017.Audio101004.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A failed load falls back to building the playlist from the bundled track resources.
            activity.expandPlaylist();
        } else if ("com.weldenia.faraqkitir2017.Audio101004.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same steps as the loaded case. Here the list is not saved, since the expand request
            // already asks the manager to save, and the seek bar and paused display are left
            // alone.
            boolean samePlaylist = false;

            if (activity.service != null) {
                if ((activity.service.getPlaylist() == null)
                        || activity.service.getPlaylist()
                        .isSameAs(activity.playlist)) {
                    samePlaylist = true;
                }
            }

            RepeatMode mode =
                    activity.getRepeatMode();
            PlayOrder order =
                    activity.getShuffleMode();
            Playlist newList =
                    Audio101004_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlayOrder(order);
                activity.applyPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.applyModes();
                if (samePlaylist) {
                    activity.service.setPlaylist(activity.playlist);
                    activity.service.refresh();
                }
            }
            // The spinner is hidden even when the manager produced no playlist.
            activity.hideRefreshSpinner();
        } else if ("com.weldenia.faraqkitir2017.Audio101004.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.weldenia.faraqkitir2017.Audio101004.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status =
                    intent.getStringExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.STATUS");
            if (status != null) {
                // An unknown status name is ignored. Only ERROR_EXPANDING has an effect: it ends
                // the spinner that expandPlaylist started.
                PlaylistStatus statusEnum;
                try {
                    statusEnum = PlaylistStatus.valueOf(status);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (statusEnum) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
