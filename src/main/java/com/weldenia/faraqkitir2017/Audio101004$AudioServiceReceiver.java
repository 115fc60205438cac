/*
 * Turns playback broadcasts from the audio service into updates of the player activity's title,
 * play/pause buttons, time display, seek bar and track list. It receives the activity at
 * construction and reads and writes the activity's fields directly. Every broadcast is dropped
 * unless the service is playing the activity's own playlist. State changes switch the buttons and
 * the blinking of the elapsed time, position changes move the seek bar, text changes set the
 * title, and errors replace the title with their message.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio101004$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Fixed at construction; every branch below updates this activity.
     */
    final Audio101004 activity;

    public Audio101004$AudioServiceReceiver(
            Audio101004 argActivity) {
        this.activity = argActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // This check runs before the action is looked at. While the service plays another list, or
        // no service is bound, every action is ignored, errors included.
        if (!activity.isPlayingPlaylist()) {
            return;
        }

        if ("com.weldenia.faraqkitir2017.broadcast.STATE_CHANGED".equals(action)) {
            int playerType;
            String stateStr = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.STATE");
            playerType = intent.getIntExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE", 0);

            // A missing state, or a name that is not a PlayerState constant, ends handling
            // quietly, because valueOf throws IllegalArgumentException for unknown names.
            if (stateStr == null) {
                return;
            }
            PlayerState state;
            try {
                state = PlayerState.valueOf(stateStr);
            } catch (IllegalArgumentException e) {
                return;
            }

            switch (state) {
                // A new track is starting, so the title is refreshed from the service, the pause
                // button shown, any blinking stopped and the progress rewound to 0:00.
                case Preparing:
                    if (activity.service != null) {
                        activity.setTrackTitle(activity.service.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.showControls();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                // Paused keeps the position but shows the play button and starts the blinking that
                // marks the paused state.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.hideControls();
                    break;
                case Playing:
                    // Re-reads duration and position from the service and queues the periodic
                    // progress update while playing.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.showControls();
                    break;
                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.showControls();

                    // The title is cleared only when it shows something other than the no-track
                    // text, so that placeholder survives a stop.
                    if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                default:
                    break;
            }

            // The list is redrawn after every state, including those the switch ignores, so rows
            // reflect the current track's new state.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.weldenia.faraqkitir2017.broadcast.POSITION_CHANGED"
                .equals(action)) {
            // Without a looked-up seek bar nothing changes, not even the time text. A missing
            // extra moves both to 0.
            if (activity.seekBar != null) {
                int position =
                        intent.getIntExtra("com.weldenia.faraqkitir2017.extra.SEEK_POSITION",
                                0);
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(TimeFormatter.format(position));
            }
        } else if ("com.weldenia.faraqkitir2017.broadcast.NOW_PLAYING_TEXT_CHANGED"
                .equals(action)) {
            String nowPlaying =
                    intent.getStringExtra("com.weldenia.faraqkitir2017.extra.NOW_PLAYING_TEXT");
            // Empty or missing text shows the no-track placeholder. If the service is stopped and
            // the title shows anything else, the title is blanked instead of taking the new text,
            // which matches the Stopped case above.
            if ((nowPlaying == null)
                    || (nowPlaying.length() == 0)) {
                nowPlaying = activity.getString(R.string.no_track);
            } else if ((activity.service != null)
                    && (activity.service.getState() == PlayerState.Stopped)
                    && (activity.statusText != null)
                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {

                nowPlaying = "";
            }
            activity.setTrackTitle(nowPlaying);
        } else if ("com.weldenia.faraqkitir2017.broadcast.TRACK_CHANGED".equals(action)) {
        } else if ("com.weldenia.faraqkitir2017.broadcast.ERROR".equals(action)) {
            String errorMessage =
                    intent.getStringExtra("com.weldenia.faraqkitir2017.extra.ERROR_MESSAGE");
            // An error broadcast without a message leaves the title as it was.
            if (errorMessage != null) {
                activity.setTrackTitle(errorMessage);
            }
        }
    }
}
