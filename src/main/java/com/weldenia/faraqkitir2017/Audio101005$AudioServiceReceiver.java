/*
 * Passes player broadcasts from the audio service on to the activity's controls, but only while
 * the service is playing the activity's own playlist; every other broadcast is ignored.
 * STATE_CHANGED sets the play/pause buttons, the blinking current time and the seek bar for the
 * new player state, then redraws the list. POSITION_CHANGED moves the seek bar and time text.
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title line. It works only through the fields and
 * static helpers of the Audio101005 instance it is given.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio101005$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views, service reference and helpers every branch uses; set once by the
     * constructor.
     */
    final Audio101005 activity;

    public Audio101005$AudioServiceReceiver(Audio101005 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlayingPlaylist()) {
            if ("com.weldenia.faraqkitir2017.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.STATE");
                // valueOf needs the exact enum constant name, so a missing or unknown STATE extra
                // throws here.
                switch (PlayerState.valueOf(state)) {
                    // A new track is being prepared: the title comes from the service when bound,
                    // Pause is shown, blinking stops and the position restarts at 0:00.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        Audio101005.updatePlayPause(this.activity, true);
                        Audio101005.stopTimeBlink(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        Audio101005.resetSeekBar(this.activity);
                        Audio101005.updatePlayPause(this.activity, false);
                        Audio101005.stopTimeBlink(this.activity);
                        // The title is blanked unless it already reads the no_track text, which is
                        // kept.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Audio101005.isPlaybackLogEnabled();
                        // updateSeekBar reads duration and position from the service and schedules
                        // the periodic update while playing.
                        this.activity.updateSeekBar();
                        Audio101005.updatePlayPause(this.activity, true);
                        Audio101005.stopTimeBlink(this.activity);
                        break;
                    // Paused shows Play and starts the current time blinking.
                    case Paused:
                        Audio101005.updatePlayPause(this.activity, false);
                        Audio101005.startTimeBlink(this.activity);
                        break;
                    default:
                        break;
                }
                // Any state change redraws the rows so they reflect the new state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.weldenia.faraqkitir2017.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // Same units as the seek bar maximum, which updateSeekBar sets from
                    // getDuration; a missing extra gives 0.
                    int position = intent.getIntExtra("com.weldenia.faraqkitir2017.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio101005.formatTime(position));
                } else {
                    Audio101005.isPositionLogEnabled();
                }
            } else if ("com.weldenia.faraqkitir2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio101005.isNowPlayingLogEnabled();
                String statusText = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.NOW_PLAYING_TEXT");
                // Empty or null text falls back to no_track. Non-empty text is blanked while the
                // service is stopped and the title is not no_track, which matches the Stopped case
                // above.
                if (statusText != null && statusText.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        statusText = "";
                    }
                } else {
                    statusText = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(statusText);
            } else if (!"com.weldenia.faraqkitir2017.broadcast.TRACK_CHANGED".equals(action)
                    && "com.weldenia.faraqkitir2017.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.ERROR_MESSAGE");
                if (message != null) {
                    this.activity.setTrackTitle(message);
                }
            }
        }
    }
}
