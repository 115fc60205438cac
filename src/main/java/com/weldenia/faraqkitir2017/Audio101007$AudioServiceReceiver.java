/*
 * Turns the audio service's broadcasts into updates of the activity's player controls. The
 * activity creates and registers one instance in onStart and unregisters it in onStop. onReceive
 * reads the action and does nothing unless the service holds the activity's playlist. It then
 * updates the title, seek bar, time text, blinking and play/pause buttons through the activity's
 * package-level fields and static helpers.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio101007$AudioServiceReceiver extends BroadcastReceiver {
    final Audio101007 activity;

    public Audio101007$AudioServiceReceiver(Audio101007 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is dropped whole while the service plays some other playlist, so these
        // controls only follow this screen's playlist.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.weldenia.faraqkitir2017.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must name a PlayerState constant; Enum.valueOf throws on a null
                // or unknown name.
                String state = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.STATE");
                intent.getIntExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE", 0);
                switch (PlayerState.valueOf(state)) {
                    // Preparing refreshes the title from the service, shows the pause button and
                    // rewinds the bar and the time text to 0:00.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        Audio101007.setPlayPauseButtons(this.activity, true);
                        Audio101007.stopTimeBlink(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    // Stopped blanks the title unless it is null or already reads the no_track
                    // text, so that text survives a stop.
                    case Stopped:
                        Audio101007.resetSeekBar(this.activity);
                        Audio101007.setPlayPauseButtons(this.activity, false);
                        Audio101007.stopTimeBlink(this.activity);
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Audio101007.logStateEnabled();
                        this.activity.updateSeekBar();
                        Audio101007.setPlayPauseButtons(this.activity, true);
                        Audio101007.stopTimeBlink(this.activity);
                        break;
                    // Paused is the only state that starts the blinking time; every other handled
                    // state stops it.
                    case Paused:
                        Audio101007.setPlayPauseButtons(this.activity, false);
                        Audio101007.startTimeBlink(this.activity);
                        break;
                    default:
                        break;
                }
                // The adapter is told its data changed after each state broadcast, so the visible
                // rows are redrawn with the new state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.weldenia.faraqkitir2017.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates need the seek bar that updateSeekBar looked up; onStop sets it
                // to null, and updates are skipped until it is found again.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.weldenia.faraqkitir2017.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio101007.formatTime(position));
                } else {
                    Audio101007.logPositionEnabled();
                }
            } else if ("com.weldenia.faraqkitir2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio101007.logNowPlayingEnabled();
                String text = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.NOW_PLAYING_TEXT");
                // A non-empty text becomes empty when the service is stopped and the title isn't
                // already no_track, matching the Stopped case. A null or empty text shows no_track
                // instead.
                if (text != null && text.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(text);
            } else if (!"com.weldenia.faraqkitir2017.broadcast.TRACK_CHANGED".equals(action)
                    && "com.weldenia.faraqkitir2017.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED leads to no change; only an ERROR broadcast reaches this branch,
                // and a null message leaves the title as it was.
                String errorMessage = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
