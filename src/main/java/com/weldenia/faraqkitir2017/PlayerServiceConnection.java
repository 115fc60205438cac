/*
 * Connects an Audio101002 screen to an AudioService in the same process and reconciles their state
 * when the binding comes up. On connect it stores the service, marks it bound and mirrors a paused
 * state. It then settles the playlist: a non-empty service playlist that matches the screen's is
 * adopted, a non-matching one is left as it is, and an empty service receives the screen's
 * playlist. Autoplay and a control refresh follow.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for AudioService communication.
 */
final class PlayerServiceConnection implements ServiceConnection {

    final Audio101002 audio;

    PlayerServiceConnection(final Audio101002 audio) {
        this.audio = audio;
    }

    /**
     * The binder is cast to ServiceBinder, so this works only for a service running in the same
     * process.
     */
    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // Get the service object from the local binder.
        audio.audioService = ((AudioService) ((ServiceBinder) service).getService());

        audio.audioServiceBound = true;

        audio.onAudioServiceBound();

        Audio101002.getTag();
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.showPausedState();
        }

        if (audio.playlist != null && audio.audioService != null) {
            final Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // Take over the service's playlist when it matches the current one.
                if (audio.playlist.isSameAs(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setPlaybackMode(Audio101002.isCacheLogEnabled());
                    Audio101002.isCacheLogEnabled();
                    final PlaylistAdapter paptr = (PlaylistAdapter) audio.getListAdapter();
                    if (paptr != null) {
                        paptr.setPlaylist(playlist);
                    }
                }
            } else {
                // This branch is reached when the service has no playlist or an empty one, so the
                // screen's playlist is pushed into the service.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setPlaybackMode(Audio101002.isCacheLogEnabled());
            }
            Audio101002.isCacheLogEnabled();
            // Autoplay runs only when the screen had a playlist, and only after the playlist has
            // been settled, so playback starts on the reconciled list.
            if (audio.autoPlay) {
                audio.startPlayback();
                audio.updatePlayButton();
            }
        }
        audio.updateControls();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the flag is cleared here; audio.audioService keeps its last reference.
        audio.audioServiceBound = false;
    }
}
