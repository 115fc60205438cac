/*
 * Shows one fixed playlist, built from the Audio101002_track_* resource arrays, and drives
 * AudioService to play it. A playlist that is not expandable is built in onCreate; an expandable
 * one comes back asynchronously from Audio101002_PlaylistManager, whose broadcasts
 * PlaylistManagerReceiver turns into the playlist field. Service state returns through
 * AudioServiceReceiver and onAudioServiceBound to the seek bar, time labels, title and play and
 * pause buttons, while clicks and menu items send play, pause, stop, next and previous intents.
 * Repeat and shuffle live in shared preferences and are copied onto both the local and the service
 * playlist.
 */
package com.weldenia.faraqkitir2017;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Playlist screen with player controls. While started, it is bound to AudioService and has three
 * receivers registered; all of them are released in onStop. Expandable playlists are loaded,
 * expanded and saved through the Audio101002_PlaylistManager service.
 */
public class Audio101002 extends SherlockListActivity implements View.OnClickListener {
	private static boolean showIndicatorsEnabled = true;
	/**
	 * Shared by all instances; onCreate asks it whether the up arrow should show for the "classic"
	 * style.
	 */
	private static HomeAsUpResolver themeHelper = new HomeAsUpResolver();

	/**
	 * -1 means the theme is not resolved yet; onCreate resolves it only while the value is still
	 * -1.
	 */
	int themeIndex = -1;
	
	/**
	 * Refreshed from PodcastPreferences.getStreamType on every onStart.
	 */
	private StreamType playerType = StreamType.STREAM;
	/**
	 * Made lazily by showToast and reused for every later message.
	 */
	private Toast toast = null;
	
	/**
	 * Cleared in onStop; while it is false, playTrack binds through its play intent instead of
	 * refreshing the seek bar.
	 */
	boolean audioServiceBound = false;
	/**
	 * Created with the activity on the main thread, so TrackPrepareRunnable and the other posted
	 * tasks run on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Used for every bindService call here and for the unbind in onStop.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	
	/**
	 * Blinks the current-time label: showPausedState starts it and stopTimeBlink ends it.
	 */
	MusicControlsHelper progressIndicator = new MusicControlsHelper(new BlinkRunnable(this));
	
	/**
	 * Posted on the seek bar 1000 ms later, and only when onAudioServiceBound finds the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable(this);

	/**
	 * Holds the list state from onRestoreInstanceState until onResume applies it, then it is
	 * cleared.
	 */
	private Parcelable listState;
	
	/**
	 * Dropped in onStop and found again by onAudioServiceBound and resetSeekBar, so the receivers
	 * check it for null.
	 */
	SeekBar progressBar;
	/**
	 * The current-time label, looked up lazily by setTimeText and shown again by stopTimeBlink.
	 */
	TextView blinkingView;
	private TextView totalTimeView;
	/**
	 * Cached by setTrackTitle; playTrack and onStop clear it so the title is read from the service
	 * and the layout again.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	boolean blinkVisible = false;
	/**
	 * The last title given to setTrackTitle; saved as StatusText and compared with the no_track
	 * text by the receivers.
	 */
	String statusText;
	/**
	 * Saved and restored across recreation; when true, onCreate asks for the playlist with a max
	 * age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the track info text, read from the dialog in onSaveInstanceState and
	 * restored in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * These texts are filled by onItemLoaded, saved and restored with the instance state, and
	 * shown by onPrepareDialog, which hides any empty section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is saved under "GettingTrackInfo" so a recreated
	 * activity can resume the fetch in dialog 3.
	 */
	AudioItem pendingItem;
	/**
	 * Keeps the refresh item in the options menu; true for expandable playlists and carried across
	 * recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when the spinner is requested before the refresh menu item exists; onCreateOptionsMenu
	 * applies it later.
	 */
	private boolean progressPending;
	/**
	 * The refresh item from the last onCreateOptionsMenu, or null when that call removed it.
	 */
	private MenuItem refreshItem;
	
	/**
	 * Null until the service is bound and again after onDestroy; nearly every control checks it
	 * first.
	 */
	AudioService audioService;
	/**
	 * When null, downloads and file deletes are sent as intents, while cache removal and position
	 * resets are skipped.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	PlaylistLoader playlistLoader;
	
	private Audio101002$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio101002$AudioServiceReceiver audioServiceReceiver;
	private View trackInfoView;
	/**
	 * Decides whether the playlist comes from the manager service, and whether onStop saves it and
	 * onRestart refreshes it.
	 */
	private boolean playlistIsExpandable;
	
	/**
	 * Stays -1 unless onCreate can read the default display's rotation.
	 */
	private int lastRotation = -1;
	/**
	 * These switches start true; the context menu checks the first four when adding items and
	 * again when one is picked, and shareMenuEnabled decides whether the share action stays in the
	 * options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
    /**
     * Registered in onStart and unregistered in onStop, like the other two receivers.
     */
    private Audio101002$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Formats a time value for the seek bar labels.
     */
    static String formatTime(int time) {
        // Used for POSITION_CHANGED broadcasts; onAudioServiceBound calls TimeFormatter directly.
        return TimeFormatter.format(time);
    }

    static void showPlaylist(Audio101002 audio, ListView listView) {
        // Static entry for the receivers, since updateListAdapter is private.
        audio.updateListAdapter(listView);
    }

    // Fills the track info fields from the stream metadata, if any was found.
    void onItemLoaded(AudioItem item, AudioResult result) {
        final Audio101002 audio = this;
        // Compared by identity, so only the exact instance returned by empty() is treated like
        // null.
        if (result != null && result != AudioResult.empty()) {
            // Two separators leave a blank line between the item title and the stream title.
            // Example: "Track" + sep + sep + "Now On Air".
            String separator = System.getProperty("line.separator");
            // getSongTitle must not be null here; an empty song title leaves just the item title.
            if (result.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + separator + separator + result.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // A non-zero status shows the online text. Each statistic is on its own line, with
            // bitrate last and no trailing separator.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(result.getStatus() != 0
                    ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(separator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                    result.getCurrentListeners(), result.getUniqueListeners())).append(separator)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                    result.getPeakListeners())).append(separator)
                    .append(audio.getString(R.string.metadata_max_listeners,
                    result.getMaxListeners())).append(separator)
                    .append(audio.getString(R.string.metadata_bitrate,
                    result.getBitrate())).toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared on this path, so the dialog hides those rows;
        // the description always comes from the item.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * Returns a constant; every call site discards the result.
     */
    static boolean isPlaybackLogEnabled() {
        return true;
    }

    /**
     * True only when the cache service is bound, the path is non-empty, and the cached file exists
     * on disk.
     */
    static boolean isCached(Audio101002 audio, String path) {
        return audio.audioCacheService != null && path != null && path.length() > 0
                && new File(audio.audioCacheService.getFilePath(path)).exists();
    }

    static void deliverMetadata(Audio101002 audio, AudioItem item, AudioResult result) {
        // Static entry for callers outside the class, since showTrackMetadata is private.
        audio.showTrackMetadata(item, result);
    }

    // Hands the new playlist to the service, keeping the service's current track selected.
    static void syncServicePlaylist(Audio101002 audio, Playlist playlist) {
        // Nothing is handed over while the service is unbound or no playlist was given.
        if (audio.audioService != null && playlist != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            // When the service holds no playlist, no index matching is done and the new list is
            // handed over as it is.
            if (serviceList != null) {
                Playlist.checkState();
                // If the service already holds the activity's own playlist, the selection is not
                // re-derived; only the player state is copied.
                if (!serviceList.matches(audio.playlist)) {
                    // A different playlist that does not match returns before setPlaylist, so the
                    // service keeps what it has.
                    if (!serviceList.isSameAs(playlist)) {
                        return;
                    }
                    // The service's index is kept only if it still points at the service's current
                    // item. Otherwise the current item is looked up in the new list, first as an
                    // item and then by its path.
                    int index = serviceList.getCurrentIndex();
                    // Example: the service list has index 2 but the service now plays item Y; the
                    // check fails, Y is looked up in the new list and, if found at 4, index 4 is
                    // selected.
                    if (index == -1 || !AudioItem.isSameItem(serviceList.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem searchItem = audio.audioService.getCurrentItem();
                        if (searchItem != null) {
                            index = playlist.indexOf(searchItem);
                            if (index == -1) {
                                index = playlist.indexOf(searchItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's own selection
                    // untouched.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The state is copied on both paths, so the new playlist reports the service's
                // state even when its selection is left alone.
                playlist.setPlayerState(audio.audioService.getState());
            }
            // Reached whenever the service is bound and a playlist was given, unless the mismatch
            // return above was taken.
            audio.audioService.setPlaylist(playlist);
            audio.audioService.refresh();
        }
    }

    static void updatePlayPause(Audio101002 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    static boolean getTag() {
        return false;
    }

    boolean showTrackName(String html) {
        final Audio101002 audio = this;
        return audio.isNewHtml(html);
    }

    static boolean isNowPlayingLogEnabled() {
        return true;
    }

    /**
     * Resets the saved track-info scroll offset and returns the new value, 0.
     */
    static int resetTrackInfoScroll(Audio101002 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    static boolean isCacheLogEnabled() {
        return false;
    }

    /**
     * Clears the pending track-info item; the null return value is unused by callers.
     */
    static AudioItem clearPendingItem(Audio101002 audio) {
        audio.pendingItem = null;
        return null;
    }

    static LoadTask clearMetadataTask(Audio101002 audio) {
        audio.infoTask = null;
        // Drops the reference without cancelling the task; only onDestroy cancels it.
        return null;
    }

    /**
     * The indicator and the current-time label are shown only when both exist.
     */
    static void stopTimeBlink(Audio101002 audio) {
        if (audio.progressIndicator != null && audio.blinkingView != null) {
            audio.progressIndicator.stopBlinking();
            audio.blinkingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The seek bar is looked up again because onStop drops the reference.
     */
    static void resetSeekBar(Audio101002 audio) {
        if (audio.progressBar == null) {
            audio.progressBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.progressBar != null) {
            audio.progressBar.setProgress(0);
        }
        audio.setTimeText("0:00");
    }

    void showPausedState() {
        final Audio101002 audio = this;
        // Called for the Paused state by both receivers; the blinking runs until stopTimeBlink.
        if (audio.progressIndicator != null) {
            audio.progressIndicator.startBlinking();
        }
    }

    void updateControls() {
        final Audio101002 audio = this;
        // Both icons follow the stored preferences, not the modes the playlist carries.
        audio.updateShuffleIcon(audio.getPlaylistMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    void startPlayback() {
        final Audio101002 audio = this;
        // Always starts the first track, whatever the current selection.
        audio.playTrack(0);
    }

    /**
     * Marks the one-time auto-play check in updateListAdapter as done.
     */
    boolean updatePlayButton() {
        final Audio101002 audio = this;
        audio.autoPlay = false;
        return false;
    }

    PlaylistLoader onCacheServiceLost() {
        final Audio101002 audio = this;
        // Always returns null.
        audio.playlistLoader = null;
        return null;
    }
    
    /**
     * Needs mounted external storage, a playlist, and a valid item that is not a live stream. Each
     * failure shows a long toast. getTypeLabel throws for any type other than ringtone,
     * notification or alarm.
     */
    private void setItemAsSound(int itemIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		if (playlist != null) {
    			AudioItem item = null;
    			if (playlist.isValidIndex(itemIndex)) {
    				item = playlist.getItem(itemIndex);
    			}
    			// An invalid index leaves item null, which shows the could-not-get-selected-item
    			// toast.
    			if (item != null) {
    				StreamType streamType = item.getType();
    				if (streamType.isLiveStream()) {
                    	Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
    				}
    				else {
    					// Ringtones need a device with telephony; notification and alarm sounds do
    					// not.
    					if (isCellularAvailable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
	    	    	        // The outcome comes back as a RINGTONE_SET or ERROR broadcast to
	    	    	        // SetRingtoneReceiver.
	    	    	        Intent intent = new Intent(this, SetRingtoneService.class);
	    	    			intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_ITEM", item);
	    	    			intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	    	    			intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	    	    			startService(intent);
    					}
    					else {
	                    	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    					}
    				}
    			}
    			else {
                	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    			}
    		}
    		else {
               	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	}
    	else {
    		//There is something wrong with their storage!
           	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
    	}
	}
    
	/**
	 * expandPlaylist and savePlaylist repeat this name as a literal, so all three must stay equal.
	 */
	private static final String PLAYLIST_FILENAME = "Audio101002_playlist.json";
	
	/**
	 * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which triggers
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
    	// onCreate passes 0 or 86400000 and onRestart 86400000; the manager gets the value as is.
    	Intent intent = new Intent("com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.action.LOAD", null, this, Audio101002_PlaylistManager.class);
    	intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    	intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
    	startService(intent);
	}

	/**
	 * The expanded playlist is published through setCurrentPlaylist before the intent is sent. The
	 * receiver reads it back on PLAYLIST_EXPANDED. The result is also saved to the JSON file.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio101002_PlaylistManager.class);
		// The expander gets only id, modes and owner; the track arrays reach the manager as
		// resource ids in the intent.
		Playlist expanded = new PlaylistExpander(this)
			.setId("Audio101002/playlist_545465_499528_101002")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (expanded != null) {
			// Published before startService, so the manager and later the receiver find it in the
			// shared slot.
			Audio101002_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILES_RES_ID", R.array.Audio101002_track_files);
			intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio101002_track_titles);
			intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio101002_track_descriptions);
			intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio101002_track_types);
			intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", "Audio101002_playlist.json");
			intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED, or an ERROR broadcast with status
			// ERROR_EXPANDING, hides it.
			showProgressAction();
		}
		else {
			// If the build fails, the list is rebound to whatever playlist the activity already
			// holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Publishes the activity's playlist, which may be null, before asking the manager to save it.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.action.SAVE", null, this,
				Audio101002_PlaylistManager.class);
		intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", "Audio101002_playlist.json");
		Audio101002_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityTracker.onBackPressed is empty, so back behaves as the platform default.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		// Clicks arrive from the views wired in onCreate: play, pause, prev, next and the two
		// indicator boxes.
		if (view != null) {
			int id = view.getId();
			// The service is given this playlist first, so TRACK_INDEX refers to it. The index
			// falls back to 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.weldenia.faraqkitir2017.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					// Player type 0, the same value the START bind in onStart sends.
					intent.putExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					// Pause and stop reach the service whatever playlist it holds, unlike the
					// context menu's pause and stop.
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service plays this playlist, the service moves to the previous track.
				// Otherwise only the local selection moves and the list is redrawn; nothing starts
				// playing.
				if (canSeek()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	            }
	            else {
	            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }
			}
			else if (id == R.id.next) {
				// Same rule as prev: without the service playing this playlist, next only moves
				// the local selection.
				if (canSeek()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.skip(SkipReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	            }
	            else {
	            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Added to adapter positions to turn them into playlist indexes, both here and in
	 * onCreateContextMenu.
	 */
	private int indexOffset;
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id carries the raw adapter position and the group id selects the action; the
		// offset is added back here.
		int position = item.getItemId();
		boolean result;
		// Items without a position go to super.
		if (position != -1) {
			// Example: indexOffset 0 and item id 3 give playlist index 3.
			position = indexOffset + position;
			switch (item.getGroupId()) {
				// Groups 1 to 4 and 6 are the ones added in onCreateContextMenu. Each enable flag
				// is checked again when the item is picked.
				case 1:
					if (ringtoneEnabled) {
						setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;	
				case 2:
					if (notificationEnabled) {
						setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;	
				case 3:
					if (alarmEnabled) {
						setItemAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;	
				case 4:
					if (shareEnabled) {
						// The intent stays null after a toast, so nothing is started.
						Intent intent = null;
		    			if (playlist != null) {
			    			AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String text = buildNowPlayingText(audioItem);
								// Falls back to a "listening to" line with the app label when no
								// text could be built.
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
								}

								intent = new Intent(Intent.ACTION_SEND);
						        intent.setType("text/plain");
						        
						        intent.putExtra(Intent.EXTRA_TEXT, text);
				       		}
							else {
			                	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
		    			}
		    			else {
			               	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    			}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;	
				case 6://Track Info
					if (playlist != null) {
		    			AudioItem audioItem = playlist.getItem(position);
		    			if (audioItem != null) {
							StreamType streamType = audioItem.getType();
		    				boolean preferXml = streamType.isLiveStream();
		    				
		    				// Set before showDialog(3), because onPrepareDialog reads pendingItem
		    				// to start the fetch.
		    				pendingItem = audioItem;
		    				showDialog(3);
		    			}
	    			}
					break;
				// The last argument asks the cache to start playback after download. Live streams
				// and items that cannot be cached are skipped. Without a bound cache service, the
				// same request is sent as an intent.
				case 11://Download (auto)
					if (playlist != null) {
		    			AudioItem audioItem = playlist.getItem(position);
		    			if (audioItem != null && audioItem.isCacheable()) {
			    			StreamType streamType = audioItem.getType();
			    			if (!streamType.isLiveStream()) {
				    			if (audioCacheService != null) {
				    				audioCacheService.download(audioItem.getUri(), false, true);
				    			}
				    			else {
			    	    			Intent intent = new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    	    			intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", audioItem.getUri());
			    	    			intent.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY", true);
			    	    			startService(intent);
				    			}
			    			}
		    			}
	    			}
					break;
				// Same as group 11, but without autoplay.
				case 12://Download
					if (playlist != null) {
		    			AudioItem audioItem = playlist.getItem(position);
		    			if (audioItem != null && audioItem.isCacheable()) {
			    			StreamType streamType = audioItem.getType();
			    			if (!streamType.isLiveStream()) {
				    			if (audioCacheService != null) {
				    				audioCacheService.download(audioItem.getUri(), false, false);
				    			}
				    			else {
			    	    			Intent intent = new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    	    			intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", audioItem.getUri());
			    	    			intent.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY", false);
			    	    			startService(intent);
				    			}
			    			}
		    			}
					}
					break;
				case 13://Remove
					// Removing from the cache needs the bound service; there is no intent fallback
					// here.
					if (playlist != null && audioCacheService != null) {
		    			AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// Remove only cancels the download; deleting a cached file is group
							// 19.
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14://Play
					// Play and Only Play both call playTrack with the offset position.
					playTrack(position);
					break;
				case 15://Only Play
					playTrack(position);
					break;
				case 16://Pause
					if (audioService != null && playlist != null) {
						// Pause, stop and reset act on the service only when this item is the
						// current track of the playlist the service holds.
						boolean doIt = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (doIt) {
							audioService.refresh();
							audioService.setAutoStart(false);
		
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17://Stop
					if (audioService != null && playlist != null) {
						boolean doIt = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (doIt) {
							audioService.refresh();
							audioService.setAutoStart(false);
		
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				// A current track is seeked to 0. Its saved cache position is reset to 0 whenever
				// the cache service is bound, current or not. The list is redrawn only if
				// something changed.
				case 18://Reset (Elapsed Time)
					if (audioService != null && playlist != null) {
						boolean doIt = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						boolean needsUpdate = false;
						if (doIt) {
							audioService.refresh();
							audioService.setAutoStart(false);
		
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getItemUri(position), 0);
							}
							needsUpdate = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getItemUri(position), 0);
							needsUpdate = true;
						}
						if (needsUpdate) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Without a bound cache service, the delete is sent as an intent instead.
				case 19://Delete File
					if (playlist != null) {
		    			AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCached(audioItem.getUri());
							}
							else {
								Intent intent = new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				// Unknown groups return super's result directly and skip the result = true below.
				default:
					result = super.onContextItemSelected(item);
					return result;
			}
			// Any known group reports the item as consumed, even when its enable flag blocked the
			// action.
			result = true;
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Order: layout, controls stub, button listeners, theme, action bar, context menu, background,
	 * restored state, then the playlist load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
		    stub.setLayoutResource(R.layout.music_controls);
		    // -1 lets the inflated controls keep the id from their own layout.
		    stub.setInflatedId(-1);
		    View inflated = stub.inflate();
		    if (inflated == null) {
		    	stub.setVisibility(View.GONE);
		    }
		    else
		    {
		    	TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
		    	if (trackTitle != null) {
			        try {
			        	// ColorParser throws IllegalArgumentException on a bad value; the title
			        	// then keeps its default color.
			        	trackTitle.setTextColor(ColorParser.parse("#bebebe"));
			        }
			        catch (IllegalArgumentException e) {
			        	//Bad color
			        }
		    	}
		    }
		}
		// The button fields are normally still null here; updatePlayPauseButtons repeats the same
		// lazy lookup.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeIndex(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The logo is off; up is shown when themeHelper allows it for the "classic" style.
			ActionBarHelper.applyActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio101002_background_image);
		}
 
		boolean shouldLoad;
		// Restores track-info text and flags. shouldLoad is true when the dialog was showing or a
		// fetch was pending.
		if (savedInstanceState != null) {
			// Absent keys give the Bundle defaults: false, null or 0.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			lastFetchedHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: "+lastFetchedHtml;
			
	        pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			
			shouldLoad = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The saved title is shown at once; later broadcasts replace it.
				setTrackTitle(statusText);
			}
			// Restored so a spinner requested before recreation appears in the next
			// onCreateOptionsMenu.
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			shouldLoad = false;
		}
		
		// True only on a fresh start; updateListAdapter uses it to decide on one auto-play.
		autoPlay = savedInstanceState == null;
		
		// If the manager is already loading or expanding, no new request is made; its broadcast
		// will deliver the playlist.
		if (!Audio101002_PlaylistManager.isLoadingOrExpanding(this)) {
	            // The result also decides onStop saving and onRestart refreshing.
	            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio101002_track_types, R.array.Audio101002_track_files);
	            if (playlistIsExpandable) {
	       			// Expandable playlists keep the refresh item in the options menu.
	       			needRefreshAction = true;
	           	 
	            	// 86400000 ms is 24 hours; 0 is used when track info has to be restored.
	            	long maxAge = showingTrackInfo || shouldLoad ? 0L : 86400000L;
	            	loadPlaylist(maxAge);
	            }
	            else {
			        // A playlist that is not expandable is built synchronously from resources, and
			        // the adapter is bound right away.
			        playlist = new PlaylistExpander(this)
			        	.setId("Audio101002/playlist_545465_499528_101002")
						.setTracks(this, R.array.Audio101002_track_files, R.array.Audio101002_track_titles, R.array.Audio101002_track_descriptions, R.array.Audio101002_track_types)
				        .setExpandMode(ExpandMode.AUTOMATIC)
				        .setPlayOrder(getPlaylistMode())
				        .setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
				        .build();
	
			        // Binding here can also trigger the one-time auto-play, but only when the
			        // service is already bound.
			        updateListAdapter(listView);
	            }
		}
		else {
            // The flags are recomputed only on a fresh start, because a restored bundle already
            // carried them.
            if (savedInstanceState == null) {
	            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio101002_track_types, R.array.Audio101002_track_files);
	            needRefreshAction = playlistIsExpandable;
            }
            // The spinner is shown only while expanding, not while loading.
            if (Audio101002_PlaylistManager.isExpanding(this)) {
            	showProgressAction();
            }
		}
		
		// The hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Records the rotation once, at creation.
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast holds because the list view is the only view registered for a context menu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The lookup uses the offset index, but the menu items store the raw adapter position;
		// onContextItemSelected adds the offset again.
		int position = info.position + indexOffset;
		// Example: indexOffset 1 and row 2 look up index 3; the items store 2, and
		// onContextItemSelected adds 1 again to act on 3.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the row has an item.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				// A valid index with a null item still offers the sound and share entries.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is hidden on devices without telephony, matching the check in
			// setItemAsSound.
			if (ringtoneEnabled && isCellularAvailable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// The about box, opened through ActionBarHelper.handleHomeSelected.
			case 0:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			case 2:
				// Kept so onPrepareDialog and onSaveInstanceState can reach its child views.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				// Created once per activity; onPrepareDialog fills it each time it is shown.
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ProgressDismissListener(this))
					.setOnCancelListener(new ProgressCancelListener(this))
					.create();
				break;
			case 3:
				{
					// Shown while track info is fetched; onPrepareDialog then starts the fetch for
					// pendingItem.
					ProgressDialog progressDialog = new ProgressDialog(this);
					dialog = progressDialog;
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new CancelLoadingListener(this));
					break;
				}
			default:
				// Unknown ids go to super.
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
      /**
       * Null until onCreate builds it or PlaylistManagerReceiver delivers it; adapter positions
       * plus indexOffset index into it.
       */
      Playlist playlist;
      
      /**
       * Cancelled and cleared in onStop when set.
       */
      private CacheStateSyncTask loadTask;

	/**
	 * The seek bar is looked up on every call. It is enabled only while the bound service plays
	 * this playlist. A position or duration of -1 shows as "0:00". The listener is set again on
	 * each call.
	 */
	final void onAudioServiceBound() {
	       progressBar = (SeekBar)findViewById(R.id.seekbar);
	       if (progressBar != null) {
	    	   boolean playingThisPlaylist = canSeek();
	
	    	   if (audioService != null && playingThisPlaylist) {
	               progressBar.setEnabled(true);
	               if (audioService.hasTrack()) {
	            	   // The bar's max is the track duration, so POSITION_CHANGED values map onto
	            	   // it directly.
	            	   progressBar.setMax(audioService.getDuration());
	            	   // The title is taken from the service only when no title view is cached;
	            	   // playTrack drops the cached view to force this.
	            	   if (trackTitleView == null) {
		            	   setTrackTitle(audioService.getNowPlayingText());
	            	   }
	            	   int position = audioService.getPosition();
	            	   if (position != -1) {
	            		   progressBar.setProgress(position);
			               setTimeText(TimeFormatter.format(position));
	            	   }
	            	   else
	            	   {
	            		   progressBar.setProgress(0);
			               setTimeText("0:00");
	            	   }
		               int duration = audioService.getDuration();
		               if (duration != -1) {
		            	   setTotalTime(TimeFormatter.format(duration));
		               }
		               else
		               {
		            	   setTotalTime("0:00");
		               }
		               if (audioService.isPlaying()) {
			               // Re-posted only while playing, so updates stop once playback pauses or
			               // stops.
			               progressBar.postDelayed(progressUpdater, 1000);
		               }
	               }
	               else {
		               // With no track the bar is reset to 0 but stays enabled.
		               progressBar.setProgress(0);
	               }
	               progressBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
	           	updatePlayPauseButtons(audioService.isPlaying());
	           }
	           else {
	               // The bar is disabled while the service is missing or holds another playlist,
	               // so no foreign track can be seeked.
	               progressBar.setEnabled(false);
	           }
	       }
	}
	
	private void setTotalTime(String totalTime) {
    	// Looked up once and kept; onStop does not drop this view.
    	if (totalTimeView == null) {
    		totalTimeView = (TextView)findViewById(R.id.time_total);
    	}
    	if (totalTimeView != null) {
    		totalTimeView.setText(totalTime);
    	}
    }
    
    final void setTimeText(String currentTime) {
    	// Same lazy lookup as the other labels; stopTimeBlink needs this field set to show the
    	// label.
    	if (blinkingView == null) {
    		blinkingView = (TextView)findViewById(R.id.time_current);
    	}
    	if (blinkingView != null) {
    		blinkingView.setText(currentTime);
    	}
    }

    /**
     * statusText is recorded even when the view is missing, so it is saved and restored with the
     * instance state.
     */
    final void setTrackTitle(String title) {
    	statusText = title;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
    }
    
    /**
     * Creates the adapter the first time and later only swaps its playlist. The list scroll is
     * then restored from the listIndex and listTop values written by savePosition.
     */
    private void updateListAdapter(ListView listView) {
       if (listView != null) {

           if (getListAdapter() == null) {
               // The adapter is made with whatever playlist exists now, which may still be null.
               setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio101002));
           }
           else {
        	   PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        	   if (adapter != null) {
        		   adapter.setPlaylist(playlist);
        	   }
           }
           // getPreferences is this activity's own file, separate from the AudioActivity file that
           // holds the modes.
           SharedPreferences prefs = getPreferences(MODE_PRIVATE);
           if (prefs != null)
           {
               int index = prefs.getInt("listIndex", 0);
               int top = prefs.getInt("listTop", 0);
             
               // Example: listIndex 5 and listTop -20 put row 5 with its top 20 px above the
               // list's top.
               getListView().setSelectionFromTop(index, top);
           }
           // The one-time auto-play starts track 0 when the service's settings ask for it always,
           // or when it holds a different playlist. The flag is cleared only once both a playlist
           // and the service exist.
           if (autoPlay && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !samePlaylist)) {
	           		playTrack(0);
				}

           		autoPlay = false;
           }
       }
    }
	
	/**
	 * True only after a fresh onCreate; cleared by updateListAdapter once a playlist and the
	 * service exist, or by updatePlayButton.
	 */
	boolean autoPlay;

	/**
	 * The task and pending item are cleared before the result is posted, so a later save does not
	 * resume a finished fetch.
	 */
	private void showTrackMetadata(AudioItem audioItem, AudioResult result) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			// The result is shown later by TrackPrepareRunnable on the handler's thread.
			handler.post(new TrackPrepareRunnable(this, audioItem, result));
		}
	}

		/**
		 * A null value never counts as new.
		 */
		private boolean isNewHtml(String html) {
			return html != null && !html.equals(lastFetchedHtml);
		}
	
		/**
		 * Pause is shown only while playing this playlist; otherwise play is shown. Exactly one of
		 * the two is visible whenever both views exist.
		 */
		private void updatePlayPauseButtons(boolean playing) {
	    	
			// Example: playing is true but the service holds another playlist, so showPause is
			// false and play stays visible.
			boolean showPause = playing && canSeek();
			
			if (playButton == null) {
	    		playButton = (ImageButton)findViewById(R.id.play);
	    	}
	    	if (playButton != null) {
	    		if (showPause) {
	    			playButton.setVisibility(View.GONE);
	    		}
	    		else {
	    			playButton.setVisibility(View.VISIBLE);
	    		}
	    		
	    	}
	    	if (pauseButton == null) {
	    		pauseButton = (ImageButton)findViewById(R.id.pause);
	    	}
	    	if (pauseButton != null) {
	    		
	    		if (showPause) {
	    			pauseButton.setVisibility(View.VISIBLE);
	    		}
	    		else {
	    			pauseButton.setVisibility(View.GONE);
	    		}
	    	}
	   }
	
	/**
	 * Assumes that adapter index and playlist index are the same. If the service is not bound yet,
	 * the play intent is also used to bind; otherwise the seek bar is refreshed at once.
	 */
	private void playTrack(int index)
    {
		if (playlist != null) {
			// The selection moves even when the service is not bound.
			playlist.setCurrentIndex(index);
		}
		
		ListAdapter listAdapter = getListAdapter();
		// The adapter must already be set; its item at the same index decides whether anything is
		// sent.
		AudioItem item = (AudioItem)listAdapter.getItem(index);
		if (item != null && audioService != null) {
		
			audioService.setPlaylist(playlist);
			audioService.refresh();
			
			audioService.setAutoStart(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.weldenia.faraqkitir2017.extra.TRACK_INDEX", index);
			startService(intent);
	
			if (trackTitleView != null) {
				trackTitleView = null;
			}
			
			if (!audioServiceBound) {
				// Set before binding so onStart does not bind a second time.
				bindRequested = true;
	            bindService(intent, audioConnection, BIND_AUTO_CREATE);
	        }
	        else {
				onAudioServiceBound();
	        }
		}
    }
    
    /**
     * One Toast is reused, so a new message replaces the shown one instead of queuing. Null or
     * empty messages are ignored.
     */
    private void showToast(String message) {
    	if (message != null && message.length() > 0) {
		    if (toast == null)
		    	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		        
		    if (toast != null) {
		        toast.setText(message);
		        toast.show();
		    }
    	}
    }
    
    private String getTypeLabel(int type) {
    	String result;

    	switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
            	result = getString(R.string.ringtone);
	            break;
            case RingtoneManager.TYPE_NOTIFICATION:
            	result = getString(R.string.notification_sound);
	            break;
            case RingtoneManager.TYPE_ALARM:
            	result = getString(R.string.alarm_sound);
	            break;
            default:
            	// Only the three RingtoneManager types are accepted; setItemAsSound is the only
            	// caller.
            	throw new IllegalArgumentException("Invalid type: "+type);
    	}
    	return result;
    }
    
	    final boolean canSeek() {
		    // prev, next, the seek bar, the play and pause buttons and both receivers all depend
		    // on this test.
		    return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	    }

	    /**
	     * True when there is no TelephonyManager at all, or when the phone type is not NONE.
	     */
	    private boolean isCellularAvailable() {
	        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
	        boolean available = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	        return available;
	    }
	 
		/**
		 * The stored preference wins and defaults to OFF. A stored name that is not a RepeatMode
		 * constant makes valueOf throw IllegalArgumentException. The fallbacks run only when the
		 * preferences object is null.
		 */
		final RepeatMode getRepeatMode() {
			RepeatMode result = null;
			
			SharedPreferences settings = getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", MODE_PRIVATE);
			if (settings != null) {
				String modeString = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
				// Example: a stored "ONE_TRACK" gives ONE_TRACK; with no stored value the default
				// name gives OFF.
				result = RepeatMode.valueOf(modeString);
			}
			if (result == null) {
				if (playlist != null) {
					result = playlist.getRepeatMode();
				}
				else if (audioService != null) {
					result = audioService.getRepeatMode();
				}
				else {
					result = RepeatMode.OFF;
				}
			}

	        return result;
		}
		
		/**
		 * Applied to the service, the playlist, the icon and the preference, in that order; commit
		 * writes synchronously.
		 */
		private void setRepeatMode(RepeatMode mode, String message) {
			if (audioService != null) {
				audioService.setRepeatMode(mode);
			}
			if (playlist != null) {
				playlist.setRepeatMode(mode);
			}
			updateRepeatIcon(mode);
			SharedPreferences settings = getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", MODE_PRIVATE);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putString("REPEAT_MODE", mode.name());
					editor.commit();
				}
			}
			// Menu choices pass null, so only the indicator clicks show a toast.
			if (message != null && message.length() > 0) {
	        	showToast(message);
			}
		}
		
	    private void updateRepeatIcon(RepeatMode repeatMode) {
	    	ImageView repeatImage = (ImageView)findViewById(R.id.indicator_repeat);
	    	if (repeatImage != null) {
	            // Looked up on each call; any other mode shows the off icon.
	            switch (repeatMode) {
		            case OFF:
		            	repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
		                break;
		            case ONE_TRACK:
		            	repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
		                break;
		            case ALL_TRACKS:
		            	repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
		                break;
		            default:
		            	repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
		                break;
	            }
	    	}
	    }

	    /**
	     * Same lookup as getRepeatMode, with SEQUENTIAL as the default and the PLAYLIST_MODE key.
	     */
	    final PlayOrder getPlaylistMode() {
			PlayOrder result = null;

			SharedPreferences settings = getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", MODE_PRIVATE);
			if (settings != null) {
				String modeString = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
				// A missing key gives SEQUENTIAL, so the shuffle indicator starts off.
				result = PlayOrder.valueOf(modeString);
			}
			if (result == null) {
				if (playlist != null) {
					result = playlist.getPlayOrder();
				}
				else if (audioService != null) {
					result = audioService.getPlayOrder();
				}
				else {
					result = PlayOrder.SEQUENTIAL;
				}
			}
	        return result;
		}
		
		/**
		 * The local list is shuffled when SHUFFLE is chosen. The service's list is shuffled too
		 * only when it shares no items with the local one.
		 */
		private void setPlaylistMode(PlayOrder playOrder, String message) {
			if (playlist != null) {
				playlist.setPlayOrder(playOrder);
				if (playOrder == PlayOrder.SHUFFLE) {
					playlist.shuffle();
				}
			}

			Playlist serviceList = null;
			if (audioService != null) {
				serviceList = audioService.getPlaylist();
			}
			if (serviceList != null) {
				
				serviceList.setPlayOrder(playOrder);
				if (playOrder == PlayOrder.SHUFFLE) {
					// A null local playlist always shuffles the service's list; hasSameOrder true
					// leaves it as it is.
					if (playlist != null ? !serviceList.hasSameOrder(playlist) : true) {
						serviceList.shuffle();
					}
				}
			}
			updateShuffleIcon(playOrder);
			SharedPreferences settings = getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", MODE_PRIVATE);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putString("PLAYLIST_MODE", playOrder.name());
					editor.commit();
				}
			}
			if (message != null && message.length() > 0) {
	        	showToast(message);
			}
		}

	    private void updateShuffleIcon(PlayOrder playOrder) {
	    	
	    	ImageView shuffleImage = (ImageView)findViewById(R.id.indicator_shuffle);
	    	if (shuffleImage != null) {
	            // Any order other than SHUFFLE shows the off icon.
	            switch (playOrder) {
		            case SHUFFLE: 
		            	shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
		                break;
		            case SEQUENTIAL:
		            	shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
		                break;
		            default:
		            	shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
		                break;
	            }
	    	}
	    }

		/**
		 * A track in the service takes precedence over the local selection. A title equal to the
		 * no_track text is not shared. The app label is the last fallback.
		 */
		private Intent buildShareIntent() {
			String nowPlaying = "";
			// hasTrack decides the branch; a service without a track falls back to the local
			// selection.
			if (audioService != null && audioService.hasTrack()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
					nowPlaying = getString(R.string.listening_to, title);
				}

				AudioItem item = audioService.getCurrentItem();
				if (item != null && item.isLink()) {
					if (nowPlaying.length() > 0) {
						nowPlaying = nowPlaying + " ";
					}
					// For link items the path follows after a space, as in buildNowPlayingText.
					nowPlaying = nowPlaying + item.getUri();
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1) {
				// buildNowPlayingText already wraps its text in listening_to; the service branch
				// wraps only the title.
				nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
			}
			if (nowPlaying.length() == 0) {
				nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setType("text/plain");
	        
	        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
			return intent;
		}
		
	    /**
	     * Example: title "Song", artist "A", year "1999" gives "Song (A, 1999)". A shown path is
	     * appended after a space. With no title, only the path is used, without metadata. The
	     * result is wrapped in listening_to; an empty one stays empty, so callers use the app label.
	     */
	    private String buildNowPlayingText(AudioItem item) {
	    	String result = item != null ? item.getTitle() : "";
			if (result == null || result.length() == 0) {
				String path = item != null ? item.getUri() : "";
				if (path != null && path.length() > 0) {
					result = item.getUri();
				}
				else {
					result = "";
				}
			}
			else {
				boolean hasArtist = item.getArtist() != null && item.getArtist().length() > 0;
				boolean hasAlbum = item.getAlbum() != null && item.getAlbum().length() > 0;
				boolean hasYear = item.getYear() != null && item.getYear().length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String metadata = result+" (";
					
					if (hasArtist) {
						metadata = metadata +item.getArtist();

						// Example: artist "A" and year "1999" give "Song (A, 1999)"; album "B"
						// alone gives "Song (B)".
						if (hasAlbum) {
							metadata = metadata+", "+item.getAlbum();
						}
						
						if (hasYear) {
							metadata = metadata+", "+item.getYear();
						}
					}
					else
					{
						if (hasAlbum) {
							metadata = metadata +item.getAlbum();
							
							if (hasYear) {
								metadata = metadata+", "+item.getYear();
							}
						}
						else
						{
							if (hasYear) {
								metadata = metadata +item.getYear();
							}
						}
					}
					result = metadata+")";
				}
				if (item.isLink()) {
					if (result.length() > 0) {
						result = result + " ";
					}
					result = result + item.getUri();
				}
			}
			return result.length() > 0 ? getString(R.string.listening_to, result) : "";
	    }
	    
	    /**
	     * If the menu is not created yet, the request is deferred through progressPending.
	     */
	    private void showProgressAction() {
	    	
	    	if (refreshItem != null) {
	    		// The spinner layout replaces the refresh icon until hideProgressAction clears it.
	    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    		progressPending = false;
	    	}
	    	else {
	    		progressPending = true;
	    	}
	    }
	    
	    final void hideProgressAction() {
	    	if (refreshItem != null) {
	    		refreshItem.setActionView(null);
	    	}
	    	// Clearing the flag also drops a request made before the menu existed.
	    	progressPending = false;
	    }

		/**
		 * The share intent is built once, at menu creation, from the track playing then. The
		 * refresh item is kept only when needRefreshAction is set, and a deferred spinner is
		 * applied here.
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater menuInflater = getSupportMenuInflater();
	        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
	        if (shareMenuEnabled) {
				MenuItem shareItem = menu.findItem(R.id.share);
				if (shareItem != null) {
					ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
					if (shareProvider != null) {
				        shareProvider.setShareHistoryFileName("share_history.xml");
				        shareProvider.setShareIntent(buildShareIntent());
				    }
				}
			}
			else {
				menu.removeItem(R.id.share);
			}
	        menuInflater.inflate(R.menu.default_options_menu, menu);
	        
			if (needRefreshAction) {
				refreshItem = menu.findItem(R.id.refresh);
				
		        if (progressPending) {
		        	showProgressAction();
		        }
			}
			else {
				refreshItem = null;
				menu.removeItem(R.id.refresh);
			}        
	        return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			
			MenuItem shuffleitem = menu.findItem(R.id.shuffle_mode);
			if (shuffleitem != null) {
				SubMenu submenu = shuffleitem.getSubMenu();
				if (submenu != null) {

					// Runs before each display, so the checks follow the preferences even after
					// indicator clicks.
					int itemId = getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
					MenuItem item = submenu.findItem(itemId);
					if (item != null) {
						item.setChecked(true);
					}
				}
			}
			MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
			if (repeatItem != null) {
				SubMenu submenu = repeatItem.getSubMenu();
				if (submenu != null) {

					int itemId;
					RepeatMode repeatMode = getRepeatMode();
					switch (repeatMode) {
						case OFF: 
							itemId = R.id.repeat_mode_off;
							break;
						case ONE_TRACK:
							itemId = R.id.repeat_mode_single;
							break;
						case ALL_TRACKS:
							itemId = R.id.repeat_mode_all;
							break;
						default:
							itemId = R.id.repeat_mode_off;
							break;
					}
					MenuItem item = submenu.findItem(itemId);
					if (item != null) {
						item.setChecked(true);
					}
				}
			}
	        return super.onPrepareOptionsMenu(menu);
		}
	    
		@Override 
	    public boolean onOptionsItemSelected(MenuItem item)
	    {
			boolean handled = false;
	        switch(item.getItemId())
	        {
			// The shuffle choices leave handled false, so the item is also passed to
			// ActionBarHelper and super.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			// The repeat choices do nothing without a playlist.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent2);
				}
				// Stop is reported handled even without a service.
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so updateListAdapter can restore it after the
				// expand.
				savePosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent share = buildShareIntent();
			    startActivity(share);
			    handled = true;
				break;
			case R.id.goto_current_track:
				if (canSeek() && audioService.getCurrentItem() != null) {
					// Example: service index 7 and indexOffset 2 select row 5.
					getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - indexOffset);
				} else
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
	    }
	    
			if (!handled) {
				// Home and about are tried first, then super.
				handled = ActionBarHelper.handleHomeSelected(this, item) || super.onOptionsItemSelected(item);
			}
	    	return handled;
	    } 
	
	/**
	 * Cleared in onStop together with audioServiceBound, so the next onStart binds again.
	 */
	private boolean bindRequested = false;
	
	/**
	 * Cancels any pending info fetch, drops the service reference, and clears the background
	 * drawables so the image is no longer held by the view.
	 */
	@Override
	protected void onDestroy() { 
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService temp = audioService;

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// The offset position is played; negative values are skipped.
		int playlistPosition = indexOffset + position;
        if (playlistPosition >= 0) {
            playTrack(playlistPosition);
        }
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saves the list scroll and the playlist state on every pause.
		savePosition();

		configurationChanging = false;
	}

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

    	super.onPrepareDialog(id, dialog);
    	switch(id)
    	{
    		case 2:
    		
    			// Fills the dialog only while showingTrackInfo is set. Each section's heading,
    			// divider and text are hidden together when its value is empty.
    			if (showingTrackInfo && trackInfoView != null) {
    				
	    			TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
	    			if (titleText != null) {
	    				// An empty title shows track_has_no_title instead of hiding the row.
	    				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	    					titleText.setText(trackInfoTitle);
	    				}
	    				else {
		    				titleText.setText(getString(R.string.track_has_no_title));
	    				}
	    			}

	    			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	    			View artistLine = trackInfoView.findViewById(R.id.artist_line);
	    			TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
	    			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	    				if (artistHeading != null) {
	    					artistHeading.setVisibility(View.VISIBLE);
	    				}
	    				if (artistLine != null) {
	    					artistLine.setVisibility(View.VISIBLE);
	    				}
	    				if (artistText != null) {
		    				artistText.setText(trackInfoArtist);
	    					artistText.setVisibility(View.VISIBLE);
	    				}
	    			}
	    			else
	    			{
	    				if (artistHeading != null) {
	    					artistHeading.setVisibility(View.GONE);
	    				}
	    				if (artistLine != null) {
	    					artistLine.setVisibility(View.GONE);
	    				}
	    				if (artistText != null) {
	    					artistText.setVisibility(View.GONE);
	    				}
	    			}

	    			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	    			View albumLine = trackInfoView.findViewById(R.id.album_line);
	    			TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
	    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	    				if (albumHeading != null) {
	    					albumHeading.setVisibility(View.VISIBLE);
	    				}
	    				if (albumLine != null) {
	    					albumLine.setVisibility(View.VISIBLE);
	    				}
	    				if (albumText != null) {
		    				albumText.setText(trackInfoAlbum);
	    					albumText.setVisibility(View.VISIBLE);
	    				}
	    			}
	    			else
	    			{
	    				if (albumHeading != null) {
	    					albumHeading.setVisibility(View.GONE);
	    				}
	    				if (albumLine != null) {
	    					albumLine.setVisibility(View.GONE);
	    				}
	    				if (albumText != null) {
	    					albumText.setVisibility(View.GONE);
	    				}
	    			}

	    			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	    			View yearLine = trackInfoView.findViewById(R.id.year_line);
	    			TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
	    			if (trackInfoYear != null && trackInfoYear.length() > 0) {
	    				if (yearHeading != null) {
	    					yearHeading.setVisibility(View.VISIBLE);
	    				}
	    				if (yearLine != null) {
	    					yearLine.setVisibility(View.VISIBLE);
	    				}
	    				if (yearText != null) {
		    				yearText.setText(trackInfoYear);
	    					yearText.setVisibility(View.VISIBLE);
	    				}
	    			}
	    			else
	    			{
	    				if (yearHeading != null) {
	    					yearHeading.setVisibility(View.GONE);
	    				}
	    				if (yearLine != null) {
	    					yearLine.setVisibility(View.GONE);
	    				}
	    				if (yearText != null) {
	    					yearText.setVisibility(View.GONE);
	    				}
	    			}

	    			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	    			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	    			TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	    			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	    				if (shoutcastHeading != null) {
	    					shoutcastHeading.setVisibility(View.VISIBLE);
	    				}
	    				if (shoutcastLine != null) {
	    					shoutcastLine.setVisibility(View.VISIBLE);
	    				}
	    				if (shoutcastText != null) {
		    				shoutcastText.setText(trackInfoShoutcast);
	    					shoutcastText.setVisibility(View.VISIBLE);
	    				}
	    			}
	    			else
	    			{
	    				if (shoutcastHeading != null) {
	    					shoutcastHeading.setVisibility(View.GONE);
	    				}
	    				if (shoutcastLine != null) {
	    					shoutcastLine.setVisibility(View.GONE);
	    				}
	    				if (shoutcastText != null) {
	    					shoutcastText.setVisibility(View.GONE);
	    				}
	    			}

	    			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	    			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	    			TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
	    			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	    				if (descriptionHeading != null) {
	    					descriptionHeading.setVisibility(View.VISIBLE);
	    				}
	    				if (descriptionLine != null) {
	    					descriptionLine.setVisibility(View.VISIBLE);
	    				}
	    				if (descriptionText != null) {
		    				descriptionText.setText(trackInfoDescription);
	    					descriptionText.setVisibility(View.VISIBLE);
		    			
	    			        ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	    					
	    			        if (scroll != null) {
	    					    // Posted so the restored scroll offset is applied after the dialog
	    					    // has laid out.
	    					    scroll.post(new ScrollToPositionTask(this, scroll));
	    				    }
	    				}
	    			}
	    			else
	    			{
	    				if (descriptionHeading != null) {
	    					descriptionHeading.setVisibility(View.GONE);
	    				}
	    				if (descriptionLine != null) {
	    					descriptionLine.setVisibility(View.GONE);
	    				}
	    				if (descriptionText != null) {
	    					descriptionText.setVisibility(View.GONE);
	    				}
	    			}
    			}
    			break;
    		case 3:
    			AudioItem item = pendingItem;
    			if (item != null) {
    				StreamType streamType = item.getType();
    				boolean preferXml = streamType.isLiveStream();
    				// Live streams: metadata is fetched over the network only when the path
    				// differs from lastFetchedHtml; otherwise the empty result is shown at once.
    				if (preferXml) {
						if (isNewHtml(item.getUri())) {
							// pendingItem stays set until showTrackMetadata clears it, so
							// onSaveInstanceState can save it and a recreated screen resumes the
							// fetch.
							pendingItem = item;

							TrackLoadCallback callback = new TrackLoadCallback(this, item);
							MetadataFetchTask task = new MetadataFetchTask(callback);
							infoTask = task;
							String[] params = new String[] { item.getUri() };
							task.execute(params);
						}
						else
						{
							showTrackMetadata(item, AudioResult.empty());
						}
    				}
    				else
    				{
						pendingItem = item;

						TrackInfoCallback callback = new TrackInfoCallback(this, item);

						// Assets are opened with the playlist folder as a prefix. Example: folder
						// "audio" and path "a.mp3" give "audio/a.mp3".
						if (item.isAsset()) {
							MetadataLoadTask task = new MetadataLoadTask(callback);
							infoTask = task;
							try {
								String filename = item.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								if (folder != null && !"".equals(folder)) {
									filename = folder+"/"+filename;
								}
								AssetFileDescriptor fileDescriptor = getAssets().openFd(filename);
								task.execute(new AssetFileDescriptor[] { fileDescriptor });
							}
							catch (IOException e)
							{
								// If the asset cannot be opened, the fetch state is cleared and
								// the basic info is shown instead.
								e.printStackTrace();
								infoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new ShowTrackInfoTask(this, item));
								}
							}
						}
						else {
							// Other items are read by LocalTrackTask from their path.
							LocalTrackTask task = new LocalTrackTask(callback);
							infoTask = task;
							String[] params = new String[] { item.getUri() };
							task.execute(params);
						}
    				}
    			}
    			else {
    				// Without a pending item, an error is posted instead of fetching.
    				if (handler != null) {
        				handler.post(new ShowTrackInfoErrorTask(this));
    				}
    			}
    			break;
    	}
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. EXPANDED re-expands; SAVED reloads with a
		// 24-hour max age.
		if (playlistIsExpandable) {
			// Sitting inside this check, the app-launch report goes out only for expandable
			// playlists.
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio101002_PlaylistManager.getStatus(this);
			// Any other status leaves the playlist as it is.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume, after onCreate has had the chance to bind an adapter.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
		    getListView().onRestoreInstanceState(listState);
            listState = null;
		}
		ActivityTracker.onResume(this);
	}
	
	private void savePosition() {
		
        // Stores the first visible row and its top offset, which is 0 when the list has no
        // children. The player state and current track are stored too when there is a playlist.
        int index = getListView().getFirstVisiblePosition();
	    // Example: first visible row 4 whose top is 12 px above the list gives listIndex 4 and
	    // listTop -12.
	    View v = getListView().getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				// commit writes synchronously before onPause returns.
				editor.commit();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeping it in the field too means that a resume without recreation reapplies this scroll
		// state in onResume.
		listState = getListView().onSaveInstanceState();
	    outState.putParcelable("listState", listState);
        // Written only when non-null, so a restore reads null when no fetch was pending.
        if (pendingItem != null) {
		    outState.putParcelable("GettingTrackInfo", pendingItem);
        }
		// Written even when null; a restore then reads null.
		outState.putString("LastBad7Html", lastFetchedHtml);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the dialog is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				// When the dialog is not showing, the key is absent and onCreate restores 0.
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Called after onPause during a configuration change, so the flag stays true through the
		// following onStop and onDestroy.
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getStreamType(this);
		// Binds with the START action unless a bind is already done or requested. At this point
		// the seek bar may still be disabled; onAudioServiceBound runs again once the service is
		// available.
		if (!audioServiceBound && !bindRequested) {
			bindRequested = true;
	        Intent intent = new Intent("com.weldenia.faraqkitir2017.audio.action.START", 
			                               null, this,
			                               AudioService.class);
	        intent.putExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE", 0);
	        bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, and onStop nulls it again, so
		// there is one registration per start.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.faraqkitir2017.broadcast.STATE_CHANGED");
			filter.addAction("com.weldenia.faraqkitir2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.weldenia.faraqkitir2017.broadcast.POSITION_CHANGED");
			filter.addAction("com.weldenia.faraqkitir2017.broadcast.TRACK_CHANGED");
			filter.addAction("com.weldenia.faraqkitir2017.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio101002$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.weldenia.faraqkitir2017.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new Audio101002$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Audio101002$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Runs before any connection completes too; with no service it only disables the seek bar.
		onAudioServiceBound();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves expandable playlists unless the manager is already saving.
		if (playlistIsExpandable && !Audio101002_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (audioServiceBound || bindRequested) {
			// Also called when only a bind was requested, since bindService was already issued.
			unbindService(audioConnection);
			audioServiceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// View references are dropped so they are looked up again after a restart.
		trackTitleView = null;
		progressBar = null;
		// Removes a showing spinner and clears progressPending, so it does not come back.
		hideProgressAction();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * The running metadata task; set in onPrepareDialog, cleared by showTrackMetadata and
	 * clearMetadataTask, and cancelled in onDestroy.
	 */
	LoadTask infoTask;

	/**
	 * volatile so a write from another thread is seen here. It is saved under the "LastBad7Html"
	 * key.
	 */
	volatile String lastFetchedHtml;
      
	private boolean configurationChanging;
}
