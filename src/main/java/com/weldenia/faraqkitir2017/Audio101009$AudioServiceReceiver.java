/*
 * Turns AudioService broadcasts into changes on the Audio101009 screen. A state change switches
 * the play and pause buttons, stops or starts the blinking time, resets the seek bar for a new or
 * ended track, and then redraws the list rows. Position broadcasts move the bar and the time text,
 * and text and error broadcasts set the title line. Every handler works directly on the activity's
 * package-visible fields and methods. Those views can be null before their first lookup or after
 * onStop, so each use is guarded.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Registered from onStart to onStop. Every broadcast is ignored unless the service is playing this
 * activity's playlist, so updates about another playlist leave the screen alone.
 */
public class Audio101009$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Set once by the constructor. The receiver keeps no state of its own and reads and changes
	 * everything through this activity.
	 */
	final Audio101009 activity;
	
	public Audio101009$AudioServiceReceiver(Audio101009 activity) {
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
		// isPlayingPlaylist is false while audioService or playlist is null. Broadcasts that
		// arrive before the service connects, or before the playlist is loaded, are therefore
		// dropped.
		if (activity.isPlayingPlaylist()) {
			// The constant is on the left of equals, so a broadcast with no action matches no
			// branch instead of throwing.
			if ("com.weldenia.faraqkitir2017.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateStr = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.STATE");
				intent.getIntExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE", 0);

				// The STATE extra must name a PlayerState constant; a missing or unknown name
				// makes valueOf throw.
				PlayerState playerState = PlayerState.valueOf(playerStateStr);
				
				// Every case ends with break, and control then reaches the adapter refresh below.
				// The rows are therefore redrawn for each state, including states with no case of
				// their own.
				switch (playerState) {
                case Preparing:
                	// The new title is read from the bound service, not from the intent. Without a
                	// service, the previous title stays until a NOW_PLAYING_TEXT_CHANGED broadcast
                	// arrives.
                	if (activity.audioService != null) {
                		String trackTitle = activity.audioService.getNowPlayingText();
                		activity.setTrackTitle(trackTitle);
                	}

                	// Show the pause button
                    activity.updatePlayButtons(true);
                	
                    // Visibility is forced after the blink stops, so the time cannot stay hidden
                    // from the blink. Both objects are needed because currentTimeView is only
                    // filled once setCurrentTime has run.
                    if (activity.progressController != null && activity.currentTimeView != null) {
                        // Stop blinking and show the current time
						activity.progressController.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // A track that is still preparing starts from zero: the bar goes to 0 and the
                    // time to 0:00 before the first POSITION_CHANGED arrives.
                    if (activity.seekBar != null) {
			    		activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");

					break;

                case Stopped:
                	// The seek bar is null after onStop, so it is looked up again before being
                	// reset.
                	if (activity.seekBar == null) {
                		activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                	}
                	if (activity.seekBar != null) {
			    		activity.seekBar.setProgress(0);
                	}
                    activity.setCurrentTime("0:00");

                	// Show the play button
                    activity.updatePlayButtons(false);
                	
                    if (activity.progressController != null && activity.currentTimeView != null) {
                        // Stop blinking and show the current time
						activity.progressController.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

    				// Remove the indicator if this is the end of a track
    				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
    					activity.setTrackTitle("");
    				}
					break;

                // updateSeekBar finds the bar again and sets its maximum from the service's
                // duration. It reloads the title if trackTitleView was cleared, and posts the 1000
                // ms progress updater when the service reports playing.
                case Playing:
                    // Start showing the playlist's progress
                	activity.updateSeekBar();

                	// Show the pause button
                    activity.updatePlayButtons(true);
			    	
                    if (activity.progressController != null && activity.currentTimeView != null) {
                        // Stop blinking and show the current time
						activity.progressController.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;

                // Paused leaves the seek bar, position and title as they were. Only the buttons
                // switch and the time starts to blink; a later Playing, Preparing or Stopped stops
                // the blink.
                case Paused:
    			    // Show the play button
                    activity.updatePlayButtons(false);

                    if (activity.progressController != null) {
        		        // Blink the current time while paused
        		    	activity.progressController.startBlinking();
                    }
                    break;

                default:
                    break;
                }
				
				// Change list item state
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				// getListAdapter stays null until bindListAdapter has run. For an expandable
				// playlist that waits for the manager's broadcast, so a state change can arrive
				// with no adapter.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			} else if ("com.weldenia.faraqkitir2017.broadcast.POSITION_CHANGED".equals(action)) {
		    	// Position updates are dropped while the seek bar is not set up, before
		    	// updateSeekBar or after onStop.
		    	if (activity.seekBar != null) {
			    	// See if we need to update our position
		            int currentSeekPosition = intent.getIntExtra("com.weldenia.faraqkitir2017.extra.SEEK_POSITION", 0);
		            // The same value is used as the bar's progress and as the time text. It must
		            // therefore be on the same scale as the duration that updateSeekBar set as the
		            // bar's maximum. A missing extra moves the bar to 0.
		            activity.seekBar.setProgress(currentSeekPosition);
		            
                    String currentTime = TimeFormatter.format(currentSeekPosition);
                    activity.setCurrentTime(currentTime);
		    	}
			} else if ("com.weldenia.faraqkitir2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	// Set the title text
				String trackTitle = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows the no_track placeholder.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				} else {
    				if (activity.audioService != null) {
    					PlayerState playerState = activity.audioService.getState();
						// While stopped, incoming text is blanked if the status shows anything
						// other than the placeholder.
						if (playerState == PlayerState.Stopped) {
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								// Don't remove a status message that was set by the caller
								trackTitle = "";
							}
						}
    				}
				}
		    	// setTrackTitle also stores the text in statusText. The Stopped case and the next
		    	// text broadcast compare that field with no_track, and it is saved across
		    	// recreation.
		    	activity.setTrackTitle(trackTitle);
			} else if ("com.weldenia.faraqkitir2017.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes
			} else if ("com.weldenia.faraqkitir2017.broadcast.ERROR".equals(action)) {
				// Display a message about the error
				String errorMessage = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.ERROR_MESSAGE");
				// A missing message leaves the current title in place. A present one replaces the
				// title and also becomes statusText.
				if (errorMessage != null) {
			    	activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
