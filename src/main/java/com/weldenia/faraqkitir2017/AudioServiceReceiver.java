/*
 * Turns AudioService broadcasts into updates of the Audio101011 controls. Player state changes set
 * the buttons, seek bar, time and title; position changes move the seek bar; now-playing text and
 * error messages replace the title. Every broadcast is ignored unless the activity's
 * isPlayingCurrentPlaylist() holds, so playback of another playlist leaves these controls alone.
 * The activity passes itself to the constructor, and onStart registers the receiver for these five
 * actions.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver {

	final Audio101011 activity;

	public AudioServiceReceiver(Audio101011 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if (activity.isPlayingCurrentPlaylist()) {
			if ("com.weldenia.faraqkitir2017.broadcast.STATE_CHANGED".equals(action)) {
				String state =
						intent.getStringExtra("com.weldenia.faraqkitir2017.extra.STATE");
				int playerType = intent.getIntExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE",
						0);
				// The STATE extra must name a PlayerState constant; a missing or unknown value
				// makes valueOf throw.
				switch (PlayerState.valueOf(state)) {
					// Preparing shows pause and resets the time to 0:00 before playback starts;
					// the time display stops blinking and becomes visible.
					case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
                        activity.updatePlayPauseButtons(true);
                        if (activity.musicControls != null &&
								activity.currentTimeView != null) {
                            activity.musicControls.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
                        activity.setCurrentTime("0:00");
						break;
					// Playing re-reads duration and position through updateSeekBar, which also
					// schedules the next progress update.
					case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.musicControls != null && activity.currentTimeView != null) {
                            activity.musicControls.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused keeps the position shown and makes the time display blink.
					case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.musicControls != null) {
                            activity.musicControls.startBlinking();
						}
						break;
					case Stopped:
                        // seekBar may be null here, so it is looked up again before being reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)
                                    activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
						}
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.musicControls != null && activity.currentTimeView != null) {
                            activity.musicControls.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
                        // The title is blanked unless it already shows the no_track text.
                        if (activity.statusText != null &&
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
                // The list is redrawn after any state change.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
			} else if ("com.weldenia.faraqkitir2017.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // SEEK_POSITION uses the same units as the seek bar's maximum and defaults to
                    // 0.
                    int pos = intent.getIntExtra("com.weldenia.faraqkitir2017.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
				} else {
                    Audio101011 audioActivity = activity;
				}
			} else if ("com.weldenia.faraqkitir2017.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
                Audio101011 audioActivity = activity;
                // Get the new title.
				String text = intent.getStringExtra(
						"com.weldenia.faraqkitir2017.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track. New text while the player is stopped is blanked
				// unless the title already shows no_track; for example, "Song" arriving while
				// stopped with title "Old" sets "".
				if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null &&
                            activity.audioService.getState() == PlayerState
                            .Stopped) {
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
				}
                audioActivity.setTrackTitle(text);
			} else if ("com.weldenia.faraqkitir2017.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.weldenia.faraqkitir2017.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra(
						"com.weldenia.faraqkitir2017.extra.ERROR_MESSAGE");
				// A missing message leaves the title unchanged.
				if (message != null) {
                    activity.setTrackTitle(message);
				}
			}
		}
	}
}
