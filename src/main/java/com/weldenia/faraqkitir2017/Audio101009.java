/*
 * Plays a fixed list of tracks through the bound AudioService and keeps the screen in step with
 * it. onCreate either builds the playlist at once from resource arrays or asks
 * Audio101009_PlaylistManager to load or expand it. The manager's broadcasts later hand the result
 * back through PlaylistManagerReceiver to setPlaylist and bindListAdapter. onStart binds the
 * service and registers three receivers and onStop undoes both, so service-driven updates such as
 * updateSeekBar and AudioServiceReceiver reach the views only in between. Play order and repeat
 * mode are stored in the shared AudioActivity preferences and copied to the playlist, the service,
 * the indicators and the options menu whenever they change.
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
 * List activity for one fixed playlist, with play controls driving AudioService. The playlist is
 * either built directly from resource arrays or loaded and expanded by
 * Audio101009_PlaylistManager. Results arrive through broadcasts that are only received between
 * onStart and onStop.
 */
public class Audio101009 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by all instances; it decides whether the action bar shows home-as-up.
	 */
	private static HomeAsUpResolver sThemeHelper = new HomeAsUpResolver();
	
	/**
	 * -1 means the theme is not resolved yet. onCreate fills it once and keeps any value already
	 * set.
	 */
	int themeId = -1;

    /**
     * Each receiver field is non-null exactly while its receiver is registered. onStart creates
     * and registers a receiver only when its field is null, and onStop unregisters it and sets the
     * field back to null.
     */
    private Audio101009$SetRingtoneReceiver setRingtoneReceiver;
    
    private Audio101009$PlaylistManagerReceiver playlistManagerReceiver;

    private Audio101009$AudioServiceReceiver audioServiceReceiver;
    
    /**
     * When set, onStop cancels it with interruption and clears it.
     */
    private CacheRefreshTask2 loadTask;

	/**
	 * The same connection object is passed to both bindService calls and to unbindService in
	 * onStop, so it must stay one instance.
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnectionB(this);
	
	/** Player type read from the preferences */
	private StreamType playerType = StreamType.STREAM;

    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionB(this);
	
	/** Displays messages */
	private Toast toast = null;

    private static boolean sDefaultEnabled = true;
    
    /**
     * Checked together with serviceBinding before binding, so only one bind is in flight. onStop
     * clears both after unbinding.
     */
    boolean serviceConnected = false;

    /**
     * Set just before each bindService call, in onStart and in createSavePlayer, and cleared in
     * onStop. onStop also unbinds while only this flag is set, because the bind request was
     * already made with the connection.
     */
    private boolean serviceBinding = false;

    /**
     * These four flags gate the context menu entries and their handlers; all start enabled.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    /**
     * Read by onCreateOptionsMenu. When true, the share item keeps its action provider with a
     * prepared intent; when false, the item is removed from the menu.
     */
    private boolean shareMenuEnabled = true;
    
    boolean blinkVisible = false;
    
    /** Playlist */
    Playlist playlist;
    
    /** Audio item for which we're getting metadata */
	AudioItem pendingTrackInfoItem;
	
	/** Background task that fetches track info */
	LoadTask infoTask;
	
	/** Posts results to the UI thread */
	private final Handler handler = new Handler(); 

	/**
	 * Blinks the current time while playback is paused and stops blinking on other states.
	 */
	MusicControlsHelper progressController = new MusicControlsHelper(new BlinkRunnableB(this));
	
	/**
	 * Posted from updateSeekBar with a 1000 ms delay, and only while the service reports playing.
	 */
	Runnable progressUpdater = new ProgressRunnableB(this);
	
	/**
	 * Package-visible because AudioServiceReceiver reads and resets it. updateSeekBar and the
	 * Stopped handler look it up again, and onStop sets it to null.
	 */
	SeekBar seekBar;
	
	/**
	 * Filled lazily by setCurrentTime. AudioServiceReceiver shows it or stops its blink only after
	 * that lookup has happened.
	 */
	TextView currentTimeView;

    private ImageButton playButton;

    private ImageButton pauseButton;

	/** Compared against a stream URI to decide whether to fetch its metadata again */
	volatile String failedMediaId;
	
	/** The background image */
    private ImageView backgroundImage;
    
    LoadTask metadataTask;
    
    /** Menu item on which to show a spinner to indicate the list is loading */
    private MenuItem refreshMenuItem;
    
    /** Whether to show a progress spinner when the refresh action is ready */
    private boolean progressWhenReady;

	boolean serviceRunning;
	
	/** True if this is the first time the activity has been started (false when re-created on device rotation) */
	boolean firstLaunch;
	
	/**
	 * Starts null and is cleared again in onDestroy. Every control checks it before use, and
	 * isPlayingPlaylist reports false while it is null, which also makes AudioServiceReceiver drop
	 * its broadcasts.
	 */
	AudioService audioService;

	/**
	 * While null, download and delete start AudioCacheService with an intent instead. Cancel does
	 * nothing, reset acts only on the service's current track, and isCached returns false.
	 */
	AudioCacheService cacheService;
	
	/**
	 * Whether the options menu keeps the refresh item. It is saved across recreation.
	 */
	private boolean needRefreshAction;

	/**
	 * True when the track resources need expanding by the playlist manager. This decides the
	 * loading path in onCreate, the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	
	/** Shows the total track time */
    private TextView totalTimeView;

	/**
	 * Cleared by createSavePlayer and onStop as a signal: updateSeekBar reloads the title from the
	 * service only while this field is null. setTrackTitle looks the view up again on its next
	 * use.
	 */
	private TextView trackTitleView;
    
    /**
     * Inflated in onCreateDialog for the track info dialog and kept. onPrepareDialog fills its
     * views each time the dialog is shown, and onSaveInstanceState reads the scroll offset from
     * it.
     */
    private View trackInfoView;

    /** Offset added to list positions to get playlist indexes */
    private int trackOffset;
    
    /** True if we are displaying the track info dialog */
    boolean infoDialogShown;
    
    /** Title of current track */
    String infoTitle;
	
    /** Description of current track */
	String infoSource;
	
	/** Scroll position of the track info dialog */
	int scrollPosition;
	
	/** Status text to show in title bar when playlist isn't being played */
	String statusText;
	
	/** Album of current track */
	String infoAlbum;

	/** Artist of current track */
	String infoArtist;

	/** Year of current track */
	String infoDetails;
	
	/** Shoutcast metadata of current track */
	String infoComment;

    /**
     * Filled from the default display in onCreate. It stays -1 if the window manager returns no
     * display.
     */
    private int rotation = -1;
	
	/**
	 * The audio menu is inflated first and the default items after it, so the defaults always come
	 * last. The refresh item is captured here because showRefreshProgress may have been called
	 * before the menu existed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu to add the track navigation items
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuEnabled) {
			// Get the menu item
	         com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.share);
	         if (item != null) {
	        	 // Set the share intent.
	             // Get the action provider.
	        	 ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
	             // If there is no provider, sharing still works through the share case in
	             // onOptionsItemSelected.
	             if (actionProvider != null) {
	            	 // ShareActionProvider records chosen targets in this history file and uses it
	            	 // to rank them, so the fixed name keeps that ranking across menu rebuilds.
	            	 actionProvider.setShareHistoryFileName("share_history.xml");
	                 // The intent is built once here, so its text describes the track that was
	                 // playing when the menu was created.
	                 actionProvider.setShareIntent(buildShareIntent());
	             }
	         }
        } else {
        	// Remove the share item
        	menu.removeItem(R.id.share);
        }

        // Put default items at the end
        menuInflater.inflate(R.menu.default_options_menu, menu);

        // refreshMenuItem must be null when the item is removed. showRefreshProgress then only
        // records progressWhenReady instead of touching a removed item.
        if (needRefreshAction) {
			// Get a reference to menu item on which we'll display an indeterminate progress indicator
        	refreshMenuItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu was ready is shown now.
			if (progressWhenReady) {
				 showRefreshProgress();
			 }
        } else {
        	 // Hide the refresh item
        	refreshMenuItem = null;
        	// Removing the item keeps the refresh action off the menu for playlists that cannot be
        	// expanded again.
        	menu.removeItem(R.id.refresh);
        }
		
        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The shuffle cases apply the mode but still report unhandled, so the action bar helper and
	 * default handling also see them. The repeat cases count as handled only when a playlist
	 * exists.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Starts true. Items that should also reach ActionBarHelper.handleHomeSelected and the
		// superclass set it to false.
		boolean processed = true;
		switch (item.getItemId()) {
			
		case R.id.stop:
			if (audioService != null) {
				// Stop is sent as a start command with the service's own stop action and class, so
				// nothing is sent while the service is unbound.
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;

		// The scroll position is saved before expanding. bindListAdapter, which runs when
		// PLAYLIST_EXPANDED arrives, then brings the list back to the same row.
		case R.id.refresh:
			// Remember list scroll position
			saveListPosition();
			
			// Expand the playlist again
			expandPlaylist();
			break;
			
		case R.id.share:
			// Spawn the share activity
            startActivity(buildShareIntent());
            break;

        case R.id.shuffle_mode_on:
        	// A null message means no toast. The indicator tap in onClick passes the shuffle text
        	// instead.
        	setShuffleMode(PlayOrder.SHUFFLE, null);
        	processed = false;
			break;

        case R.id.shuffle_mode_off:
        	setShuffleMode(PlayOrder.SEQUENTIAL, null);
			processed = false;
			break;
			
		// With no playlist, none of the repeat entries is applied, and the item falls through to
		// the helper and the superclass.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				processed = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				processed = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				processed = false;
			}
			break;

        // This entry only ever tells the user there is no current track.
        case R.id.goto_current_track:
        	if (isPlayingPlaylist() && audioService.getCurrentItem() != null) {
        		// The service's current index is a playlist index; subtracting trackOffset turns
        		// it into the list position to select.
        		getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - trackOffset);
        	} else
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
            
		default:
			processed = false;
			break;
		}
		
		// Unhandled items go to the action bar helper, then to the default handling
		return processed || ActionBarHelper.handleHomeSelected(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Runs each time the menu is shown, so the checked submenu entries always follow the stored
	 * modes. An unknown repeat mode checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// This default applies when the shuffle submenu is missing. The variable is reused for the
		// repeat submenu, where every path assigns it again.
		int resId = R.id.shuffle_mode_off;

		// Find the "shuffle mode" menu item 
		com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// Any stored order other than SEQUENTIAL checks the "on" entry.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					resId = R.id.shuffle_mode_off;
				} else {
					resId = R.id.shuffle_mode_on;
				}
				// Find the currently-selected item and set it checked
		        item = subMenu.findItem(resId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		// Find the "repeat mode" menu item 
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeat = getRepeatMode();
				switch (repeat) {
				case OFF:
					resId = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					resId = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					resId = R.id.repeat_mode_all;
					break;
					
				default:
					resId = R.id.repeat_mode_off;
					break;
				}
				// Find the currently-selected item and set it checked
		        item = subMenu.findItem(resId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Text preference order: first the service's now-playing text, with the stream URI appended
     * for remote items. Next, the playlist's current item. Last, the action bar title. Example:
     * title "Song" on a remote item gives listening_to("Song"), then a space, then the URI.
     */
    private Intent buildShareIntent() {
		// Open the default share activity
		String nowPlayingText = "";

		// The check is hasTrack, not isPlayingPlaylist, so the shared text can describe a track
		// from another playlist that the service is playing.
		if (audioService != null && audioService.hasTrack()) {
			// Get the text that describes the track currently being played
			String trackTitle = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a title.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				nowPlayingText =  getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem item = audioService.getCurrentItem();
        	// Remote items add their URI. With an empty or placeholder title, the text is the bare
        	// URI without the listening_to wrapper.
        	if (item != null && item.isLink()) {
        		if (nowPlayingText.length() > 0) {
        			nowPlayingText += " ";
        		}
        		nowPlayingText += item.getUri();
        	}
		} else {
			// -1 is the playlist's "no current track" value.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
	        	AudioItem item = playlist.getCurrentItem();
	        	// getNowPlayingText already wraps non-empty text in listening_to. It returns an
	        	// empty string for an item with neither title nor URI, which leads to the title
	        	// bar fallback below.
	        	nowPlayingText = getNowPlayingText(item);
			}
		}
		
		if (nowPlayingText.length() == 0) {
			// Use the title bar
			nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
        
		// Spawn the share activity
        Intent intent = new Intent(Intent.ACTION_SEND);
        // ACTION_SEND with text/plain lets the system chooser offer any app that accepts shared
        // text.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return intent;
	}
	
    /**
     * Builds "title (song, album, artist)", leaving out empty parts and their commas. Example:
     * title "Ep 1", no song, album "A", artist "B" gives "Ep 1 (A, B)". Remote items also get the
     * URI appended, and an item with no title falls back to its URI. The result is wrapped in
     * listening_to; an empty one stays empty, so callers use the app label.
     */
    private String getNowPlayingText(AudioItem item) {
    	String nowPlayingText;

    	if (item != null) {    		
        	String trackTitle = item.getTitle();
        	if (trackTitle != null && trackTitle.length() > 0) {
        		nowPlayingText = trackTitle;

        		// See if we should append these meta values
        		String songTitle = item.getYear();
        		String albumTitle = item.getAlbum();
        		String artist = item.getArtist();
        		boolean hasTitle = (songTitle != null && songTitle.length() > 0);
        		boolean hasAlbum = (albumTitle != null && albumTitle.length() > 0);
        		boolean hasArtist = (artist != null && artist.length() > 0);
        		
        		// With only the getYear value "X" present the text is "Ep 1 (X)". With none of the
        		// three, the title stays bare with no brackets.
        		if (hasTitle || hasAlbum || hasArtist) {
        	        nowPlayingText = trackTitle + " (";
        	        if (hasTitle) {
        	        	nowPlayingText += songTitle;
        	        	if (hasAlbum) {
                	        nowPlayingText += ", ";
        	        		nowPlayingText += albumTitle;
        	        	}
        	        	if (hasArtist) {
                	        nowPlayingText += ", ";
        	        		nowPlayingText += artist;
        	        	}
        	        } else {
        	        	if (hasAlbum) {
        	        		nowPlayingText += albumTitle;
                        	if (hasArtist) {
                    	        nowPlayingText += ", ";
            	        		nowPlayingText += artist;
                        	}
        	        	} else if (hasArtist) {
    	        			nowPlayingText += artist;
        	        	}
        	        }
           	        nowPlayingText += ")";
        		}

                // The URI is appended only in this titled branch. The untitled branch below uses
                // the URI alone.
                if (item.isLink()) {
            		if (nowPlayingText.length() > 0) {
            			nowPlayingText += " ";
            		}
            		nowPlayingText += item.getUri();
            	}
        	} else {
        		// No title, so use the URI
        		String uri = item.getUri();
        		if (uri != null && uri.length() > 0) {
        			nowPlayingText = item.getUri();
        		} else {
        			nowPlayingText = "";
        		}
        	}
        } else {
        	nowPlayingText = "";
        }

    	// Example: "Ep 1 (A, B)" is passed into listening_to. An empty result is returned
    	// unwrapped, so callers can detect it with length() == 0.
    	return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
	}

	/**
	 * Requires mounted external storage, a playlist and a valid position. Live streams are
	 * refused, and so is the ringtone type on devices without telephony. The work is done by
	 * SetRingtoneService, whose result broadcasts go to SetRingtoneReceiver.
	 */
	private void startSetRingtone(int position, int ringtoneType) {
		// See if we have external storage
		String storageState = Environment.getExternalStorageState();
		// Only a mounted external store is accepted; read-only and every other state fall to the
		// final branches.
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			// See which item to use, if any
			if (playlist != null) {
				AudioItem audioItem = null;
				// An out-of-range position leaves audioItem null and ends in the
				// could-not-get-item toast.
				if (playlist.isValidIndex(position)) {
		    		audioItem = playlist.getItem(position);
				}
	
				if (audioItem != null) {
		        	// Live streams are refused before the telephony check, so they get the
		        	// live-stream message even on devices without telephony.
		        	if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		        	} else {
						// See if we're setting a ringtone and have telephony
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
				    		Intent intent = new Intent(this, SetRingtoneService.class);
				    		// onSaveInstanceState stores AudioItem with putParcelable, so the item
				    		// travels in this intent as a Parcelable.
				    		intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_ITEM", audioItem);
				    		intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				    		intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				    		startService(intent);
						}
		        	}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    	}
	    	} else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
		} else if (Environment.MEDIA_UNMOUNTED.equals(storageState)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Accepts only RingtoneManager TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) and TYPE_ALARM (4).
	 * Any other value throws IllegalArgumentException, so callers must pass one of these.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * The control stub is inflated before the buttons are looked up, so views inside it can be
	 * found. Saved state is read before the playlist path is chosen, because a restored dialog
	 * changes the load age.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		bindMusicControls();

		// Bind buttons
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

        // The indicator boxes take the clicks, not the icons inside them. onClick matches these
        // box IDs and then redraws the icons.
        View shuffleView = findViewById(R.id.indicator_shuffle_box);
        if (shuffleView != null) {
            shuffleView.setOnClickListener(this);
        }
        View repeatView = findViewById(R.id.indicator_repeat_box);
        if (repeatView != null) {
            repeatView.setOnClickListener(this);
        }
        
        // A theme already set is kept; it is only resolved when still -1.
        if (themeId == -1) {
        	// The same index is later passed to applyTheme, updateActionBar and getTitle.
        	themeId = ActionBarHelper.getThemeIndex((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
    	    // Whether home-as-up shows is decided by the shared resolver for the "classic" key.
    	    ActionBarHelper.applyActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "classic"));
        	ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

		final ListView listView = getListView();    
        // Long-pressing a row opens the menu built in onCreateContextMenu, and the choices reach
        // onContextItemSelected.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	 ImageLoader.load(backgroundImage, getResources(), R.drawable.audio101009_background_image);
        }

        // A saved pending item means the metadata dialog was open when the activity was destroyed.
        boolean restoredDialog = false;
        if (savedInstanceState != null) {
        	infoDialogShown = savedInstanceState.getBoolean("ShowingTrackInfo");
			// failedMediaId is restored so that hasNewHtml still skips a refetch for the same
			// stream URI after recreation.
			failedMediaId = savedInstanceState.getString("LastBad7Html");
			String info = "got mLastBad7Html: " + failedMediaId;
			// A non-null item means a metadata fetch was pending when state was saved.
			// onPrepareDialog starts the fetch again when the dialog is shown, and restoredDialog
			// changes the load age below.
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				restoredDialog = true;
			}
			
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoDetails = savedInstanceState.getString("TrackInfoYear");
			infoComment = savedInstanceState.getString("TrackInfoShoutcast");
			infoSource = savedInstanceState.getString("TrackInfoDescription");

			// The scroll offset is saved only while track info is showing, so otherwise the
			// default 0 applies.
			scrollPosition = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			// setTrackTitle writes statusText back as well, and shows the saved title before the
			// service reports anything.
			if (statusText != null) {
    			setTrackTitle(statusText);
			}
			
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			// The restored flag is overwritten below unless the manager is still loading. In that
			// case this saved value decides what onRestart and onStop do.
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // bindListAdapter auto-plays track 0 only while this is true, so a rotation never restarts
        // playback.
        firstLaunch = (savedInstanceState == null);

		// See if we've persisted the playlist already this session
		if (!Audio101009_PlaylistManager.isLoading(this)) {
	        // Decided from the track type and file arrays: expandable lists come from the manager,
	        // and others are built right here.
	        playlistExpandable = Playlist.isExpandable(this, R.array.Audio101009_track_types, R.array.Audio101009_track_files);
	        if (playlistExpandable) {
	        	// onCreateOptionsMenu keeps the refresh item only while this flag is set.
	        	needRefreshAction = true;
	        	
	        	// Start loading the playlist in the background
				long timeToLoad = 0L;
				// While a track info dialog is being restored, 0 is passed as the max age instead
				// of one day.
				if (!infoDialogShown && !restoredDialog) {
					// No dialog to restore, so a saved playlist up to a day old will do
					timeToLoad = ONE_DAY;
				}
	       		// The list stays unbound until PlaylistManagerReceiver applies the manager's
	       		// LOADED or EXPANDED answer, so no rows show until then.
	       		startPlaylistLoad(timeToLoad);
	       	} else {
	       		// Build the static playlist directly
				playlist = new PlaylistExpander(this)
					.setId("Audio101009/playlist_545465_499528_101009")
					.setTracks(this,
							R.array.Audio101009_track_files,
							R.array.Audio101009_track_titles,
							R.array.Audio101009_track_descriptions,
							R.array.Audio101009_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
	    		// The static list is bound at once. Auto-play of track 0 happens here only if the
	    		// service is already connected; otherwise firstLaunch stays set for a later bind.
	    		bindListAdapter(listView);
	       	}
		} else {
			// On a fresh start the flags are recomputed. On recreation the values restored from
			// the bundle above are kept.
			if (savedInstanceState == null) {
			    playlistExpandable = Playlist.isExpandable(this, R.array.Audio101009_track_types, R.array.Audio101009_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Another run is still expanding, so the spinner is shown now, or deferred until the
			// menu exists.
			if (Audio101009_PlaylistManager.isExpanding(this)) {
				// Tell user it's refreshing
   				showRefreshProgress();
			}
		}

		// Makes the hardware volume keys adjust music volume while this activity is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		ScreenHelper.init(this);

        // Get the screen rotation
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            // Display.getRotation gives one of the Surface rotation constants.
            rotation = display.getRotation();
        }
	}

	/**
	 * The view is looked up lazily and cached. Nothing happens if the layout lacks it.
	 */
	final void setCurrentTime(String currentTime) {
    	if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
    	}
    	
    	if (currentTimeView != null) {
        	currentTimeView.setText(currentTime);
    	}
	}
	
	/**
	 * Builds an empty playlist that carries only the folder and modes, and hands it to the manager
	 * with the resource IDs of the tracks. The manager answers with PLAYLIST_EXPANDED, which
	 * PlaylistManagerReceiver applies. If the build fails, the list is bound with whatever
	 * playlist the activity holds.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.weldenia.faraqkitir2017.Audio101009.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio101009_PlaylistManager.class);
		// No tracks are set on the builder. The manager receives the track arrays as resource IDs
		// in the intent and fills the list itself.
		Playlist preparedPlaylist = new PlaylistExpander(this)
		.setId("Audio101009/playlist_545465_499528_101009")
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setPlayOrder(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();
		if (preparedPlaylist != null) {
			// Hand it to the playlist manager
			Audio101009_PlaylistManager.setCurrentPlaylist(preparedPlaylist);
			
			intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILES_RES_ID", R.array.Audio101009_track_files);
			intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio101009_track_titles);
			intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio101009_track_descriptions);
			intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio101009_track_types);
			// startPlaylistLoad and savePlaylist use the same file name, so load, expand and save
			// all work on one stored list.
			intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", "Audio101009_playlist.json");
			// Because the manager saves after expanding, the PLAYLIST_EXPANDED handler does not
			// call savePlaylist itself.
			intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// The spinner runs until PLAYLIST_EXPANDED, an ERROR_EXPANDING status or onStop hides
			// it.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			// At least make sure the playlist gets displayed statically
			bindListAdapter(getListView());
		}
	}
	
	/** Set the text in the track title TextView */
	final void setTrackTitle(String text) {
		// statusText mirrors every text set here, including error messages and empty strings. It
		// is saved across recreation, and the receiver compares it with no_track.
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/** Gets the repeat mode to use (possibly from persisted pref) */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		// setRepeatMode writes the same preferences file and REPEAT_MODE key, so a change made
		// there is read back here.
		SharedPreferences preferences = getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// With no stored value, the default name gives OFF.
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;  
	}
	
	/** Gets the playlist mode to use (possibly from persisted pref) */
	final PlayOrder getPlaylistMode() {
		PlayOrder playerPlayOrder = null;

		SharedPreferences properties = getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", MODE_PRIVATE);
		if (properties != null) {
			// With no stored value, the default name gives SEQUENTIAL. setShuffleMode writes this
			// key.
			playerPlayOrder = PlayOrder.valueOf(properties.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		
		if (playerPlayOrder == null) {
			if (playlist != null) {
				playerPlayOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playerPlayOrder = audioService.getPlayOrder();
			} else {
				playerPlayOrder = PlayOrder.SEQUENTIAL;
			}
		}
		
		return playerPlayOrder;  
	}
	
	/**
	 * Stores the first visible row and the pixel offset of its top, for bindListAdapter to restore
	 * with setSelectionFromTop. Example: row 12 scrolled 30 px past the top saves listIndex 12 and
	 * listTop -30. This uses the activity-private preferences, not the shared AudioActivity file.
	 */
	private void saveListPosition() {
		// Save list position
		int firstVisibleItem = getListView().getFirstVisiblePosition();

		// This is the offset in pixels from the top of the ListView of the
		// first visible object.
		View v = getListView().getChildAt(0);
		// An empty list has no child view, so an offset of 0 is stored.
		int offset = (v == null) ? 0 : v.getTop();

		SharedPreferences preferences = getPreferences(Audio101009.MODE_PRIVATE);
		if (preferences != null) {
			// Save the position so we can go right back here when user clicks back btn
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisibleItem);
				editor.putInt("listTop", offset);
				// Persist current position
				if (playlist != null) {
					
					// The player state name and the current index are stored as well, but
					// bindListAdapter reads back only listIndex and listTop.
					String state = playlist.getPlayerState().name();
					editor.putString("playerState", state);
					
					int currentTrackPosition = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrackPosition);
				}
				// commit writes synchronously, so the position is on disk before onPause returns.
				editor.commit();
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case Audio101009.ABOUT_DIALOG:
			// The about dialog comes from the shared helper.
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
			
		case Audio101009.TRACK_INFO_DIALOG:
			LayoutInflater li = LayoutInflater.from(this);
			// Kept in trackInfoView because onPrepareDialog fills it on each show and
			// onSaveInstanceState reads its scroll offset.
			trackInfoView = li.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkListener(this))
				.setOnCancelListener(new CancelDismissListener(this))
				.create();
			break;
			
		case Audio101009.GETTING_METADATA_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener(this));
			break;
			
		default:
			// Unknown dialog IDs go to the superclass.
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case Audio101009.TRACK_INFO_DIALOG:
			// Nothing is filled unless track info is flagged as showing and the view has been
			// inflated.
			if (!infoDialogShown || trackInfoView == null) {
				break;
			}
			
			TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
			
			// An empty or missing title shows track_has_no_title instead.
			if (titleTextView != null) {
				if (infoTitle != null && infoTitle.length() > 0) {
					titleTextView.setText(infoTitle);
				} else {
					titleTextView.setText(getString(R.string.track_has_no_title));
				}
			}

			// See if we have metadata info
			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView metaTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
			// Heading, divider line and text are shown or hidden together, so an empty value
			// leaves no bare heading. The album, year and stream blocks below follow the same
			// pattern.
			if (infoArtist != null && infoArtist.length() > 0) {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.VISIBLE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.VISIBLE);
				}
				if (metaTextView != null) {
					metaTextView.setText(infoArtist);
					metaTextView.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.GONE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.GONE);
				}
				if (metaTextView != null) {
					metaTextView.setVisibility(View.GONE);
				}
			}
			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			metaTextView = (TextView)trackInfoView.findViewById(R.id.album_text);

			// metaTextView is reused here for the album text.
			if (infoAlbum != null && infoAlbum.length() > 0) {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.VISIBLE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.VISIBLE);
				}
				if (metaTextView != null) {
					metaTextView.setText(infoAlbum);
					metaTextView.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.GONE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.GONE);
				}
				if (metaTextView != null) {
					metaTextView.setVisibility(View.GONE);
				}
			}

			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			metaTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
			// The year block shows infoDetails. setTrackInfo always sets that to an empty string,
			// so after that path this block is hidden.
			if (infoDetails != null && infoDetails.length() > 0) {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.VISIBLE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.VISIBLE);
				}
				if (metaTextView != null) {
					metaTextView.setText(infoDetails);
					metaTextView.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.GONE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.GONE);
				}
				if (metaTextView != null) {
					metaTextView.setVisibility(View.GONE);
				}
			}

			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			metaTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			// infoComment holds the stream status lines built by setTrackInfo, or an empty string
			// for items without stream metadata.
			if (infoComment != null && infoComment.length() > 0) {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.VISIBLE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.VISIBLE);
				}
				if (metaTextView != null) {
					metaTextView.setText(infoComment);
					metaTextView.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.GONE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.GONE);
				}
				if (metaTextView != null) {
					metaTextView.setVisibility(View.GONE);
				}
			}

			// See if we have a description
			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
			if (infoSource != null && infoSource.length() > 0) {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.VISIBLE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.VISIBLE);
				}
				if (descriptionTextView != null) {
					descriptionTextView.setText(infoSource);
					descriptionTextView.setVisibility(View.VISIBLE);
					// Scroll to remembered position
					final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						// Wait for layout to initialize
						scrollView.post(new ScrollToPositionRunnable(this, scrollView));
					}
				}
			} else {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.GONE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.GONE);
				}
				if (descriptionTextView != null) {
					descriptionTextView.setVisibility(View.GONE);
				}
			}
			break;

		case Audio101009.GETTING_METADATA_DIALOG:
			// With no item to fetch for, an error runnable is posted instead of starting a task.
			if (pendingTrackInfoItem == null) {
				if (handler != null) {
    				// With no pending item, the error runnable is posted and no task starts.
    				handler.post(new TrackInfoErrorRunnable4(this));
    			}
				break;
			}
			AudioItem audioItem = pendingTrackInfoItem;

			// See what kind of track this is
			boolean isShoutcast = audioItem.getType().isLiveStream();
			if (isShoutcast) {
				// See if the URL has changed
				String uri = audioItem.getUri();
				// If the URI is the same as the one last fetched, the info is shown with
				// AudioResult.empty() and no network fetch.
				if (hasNewHtml(uri)) {
					// Remember which item the info is being fetched for
					pendingTrackInfoItem = audioItem;
					TrackLoadCallback2 trackTaskListener = new TrackLoadCallback2(this, audioItem);
					MetadataFetchTask fetchTask = new MetadataFetchTask(trackTaskListener);
					infoTask = fetchTask;
					// The stream URI is the only argument; the callback already holds the item it
					// was built with.
					fetchTask.execute(audioItem.getUri());
				} else {
					// The empty result makes setTrackInfo take its plain branch, with no stream
					// lines.
					postTrackInfo(audioItem, AudioResult.empty());
				}
			} else {
				// Check if the track is an asset
				if (audioItem.isAsset()) {
					// Remember which item the info is being fetched for
					pendingTrackInfoItem = audioItem;
					TrackInfoCallback4 trackTaskListener = new TrackInfoCallback4(this, audioItem);
					MetadataLoadTask assetTask = new MetadataLoadTask(trackTaskListener);
					infoTask = assetTask;
					try {
						// See if this resource is in an asset folder
						String filename = audioItem.getUri();
				    	// Asset paths are relative to the playlist's audio folder. Example:
				    	// "x.mp3" opens "Audio101009/playlist_545465_499528_101009/x.mp3". A null
				    	// or empty folder, or a playlist not yet loaded again after a restart,
				    	// leaves the name unchanged.
				    	String audioFolder = playlist != null ? playlist.getFolder() : null;
						if (audioFolder != null && !"".equals(audioFolder)) {
							filename = audioFolder + "/" + filename;
						}
						// openFd needs an uncompressed asset. A compressed or missing file throws
						// an IOException and takes the catch below.
						AssetFileDescriptor fileDescriptor = getAssets().openFd(filename);
						assetTask.execute(fileDescriptor);
					} catch (IOException e) {
						e.printStackTrace();
					    // Both fields are cleared before the fallback is posted, so a state save
					    // after the failure no longer stores the item.
					    infoTask = null;
					    pendingTrackInfoItem = null;
						if (handler != null) {
		    				handler.post(new TrackLoadRunnable2(this, audioItem));
		    			}
					}
				} else {
					// Remember which item the info is being fetched for
					pendingTrackInfoItem = audioItem;
					TrackInfoCallback4 trackTaskListener = new TrackInfoCallback4(this, audioItem);
					// Items that are neither live streams nor assets are read by LocalTrackTask
					// from their URI.
					LocalTrackTask trackTask = new LocalTrackTask(trackTaskListener);
					infoTask = trackTask;
					trackTask.execute(audioItem.getUri());
				}
			}
			break;
		}
	}

	/** Whether the URI differs from the one whose metadata was last fetched */
	boolean hasNewHtml(String html) {
		// Example: failedMediaId "a" and URI "a" give false, so nothing is fetched. A null URI
		// always gives false.
		return (html != null && !html.equals(failedMediaId));
	}
	
	/**
	 * The task and pending item are cleared before the UI update is posted. A state save after
	 * this point then no longer stores the item, and recreation does not reopen the metadata
	 * dialog.
	 */
	void postTrackInfo(AudioItem audioItem, AudioResult result) {
		// No longer being fetched
		infoTask = null;
		
		// Reset this since we're not getting metadata anymore
		pendingTrackInfoItem = null;
		
		// Change the metadata to show in the UI and show it in the main thread
		if (handler != null) {
			// handler was created with the activity on the main thread, so the runnable updates
			// the views there.
			handler.post(new PlaybackStartRunnableB(this, audioItem, result));
		}
	}

	/** Fills the track info fields from an item and its stream metadata */
	void setTrackInfo(AudioItem audioItem, AudioResult result) {
		// The empty result is compared by identity, so only null and AudioResult.empty() itself
		// take the plain branch.
		if (result != null && result != AudioResult.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0) {
				// Example: title "Radio" with song "Live" gives "Radio", two line separators, then
				// "Live".
				infoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
			} else {
				infoTitle = audioItem.getTitle();
			}
			// A non-zero status shows the online text. The listener counts and the bitrate follow,
			// each on its own line.
			infoComment = new StringBuilder()
				.append(result.getStatus() != 0
						? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
						result.getCurrentListeners(), result.getUniqueListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, result.getPeakListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, result.getMaxListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, result.getBitrate())).toString();
		} else {
			infoTitle = audioItem.getTitle();
			infoComment = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those three blocks
		// for every item filled here.
		infoArtist = "";
		infoAlbum = "";
		infoDetails = "";
		infoSource = audioItem.getDescription();
	}

	/** Whether the audio cache holds a file for the URI */
	boolean isCached(String uri) {
		// Needs the bound cache service. A null or empty URI gives false before the file check,
		// and the file path comes from the service.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/** Hands a new playlist instance to the service, keeping its current track */
	void setPlaylist(Playlist newPlaylist) {
		// Without a bound service or a new list, nothing happens, not even the refresh.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service's list does not match the current playlist, newPlaylist is
				// accepted only if it isSameAs the service's list. Otherwise the method returns
				// and the service keeps its own list.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's index is used only when its item is the one the service is
					// playing. Otherwise the playing item is found in newPlaylist by item, then by
					// URI. Example: index 3 holds another item and the playing item is at 5 in
					// newPlaylist, so 5 becomes the current index.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves newPlaylist's own current index in
					// place.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Runs whenever the service already had a list, whether or not an index was
				// carried over.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no list, which then receives newPlaylist and a
			// refresh.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
    
	/**
	 * Any order other than SHUFFLE shows the "off" icon.
	 */
	void updateShuffleIndicator(PlayOrder playlistPlayOrder) {
		ImageView shuffleImageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleImageView != null) {
			switch (playlistPlayOrder) {
			case SEQUENTIAL:
				shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
				
			case SHUFFLE:
				shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
				
			default:
				shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the order to the activity's playlist, the service's playlist, the indicator and the
	 * stored preference, in that order.
	 */
	private void setShuffleMode(PlayOrder playlistPlayOrder, String pattern) {
    	// Save the play order with the playlist
		if (playlist != null) {
			playlist.setPlayOrder(playlistPlayOrder);
			
			if (playlistPlayOrder == PlayOrder.SHUFFLE) {
				// Play this same list again, in a different order
				playlist.shuffle();
			}
		}
		
    	// Save the play order with the service instance also
		Playlist serviceList = null;
		if (audioService != null) {
			// The service may be playing another playlist; that list gets the same order.
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlayOrder(playlistPlayOrder);
			
			// When isSameAs reports the two lists alike, the service's list is not shuffled a
			// second time.
			if (playlistPlayOrder == PlayOrder.SHUFFLE) {
				// Reshuffle the service's list unless it matches our playlist
				if (playlist == null || serviceList.isSameAs(playlist) == false ) {
					// Play this same list again, in a different order
					serviceList.shuffle();
				}
			}
		}

    	// Show the mode on the layout
		updateShuffleIndicator(playlistPlayOrder);

		// Save the play order with the properties
		SharedPreferences properties = getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", MODE_PRIVATE);
		if (properties != null) {
			SharedPreferences.Editor editor = properties.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistPlayOrder.name());
				editor.commit();
			}
			
		}

    	// Make sure user knows this is the current mode
		if (pattern != null && pattern.length() > 0) {
			showToast(pattern);
		}
	}
	
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatImageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatImageView != null) {
			switch (repeatMode) {
			case OFF:
				repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				
			case ONE_TRACK:
				repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			case ALL_TRACKS:
				repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
				
			default:
				repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * The service, the playlist, the indicator and the REPEAT_MODE preference are all updated, so
	 * getRepeatMode reads back the same value.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String pattern) {
    	// Save the repeat mode with the service and the playlist
		if (audioService != null) {
			// Repeat mode goes to the service directly, while play order is set on the service's
			// playlist.
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);

		// Save the repeat mode with the properties
		SharedPreferences preferences = getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
    	
    	// Make sure user knows this is the current mode
		if (pattern != null && pattern.length() > 0) {
			showToast(pattern);
		}
	}
	
	/**
	 * True only when the service is bound and its playlist isSameAs this activity's. Controls and
	 * broadcast handling use this to tell "our" playback from another playlist's.
	 */
	final boolean isPlayingPlaylist() {
		boolean isWorking = false;
		if (audioService != null) {
    		if (playlist != null) {
		    	Playlist serviceList = audioService.getPlaylist();
        		isWorking = playlist.isSameAs(serviceList);
    		}
		}
		return isWorking;
	}
	
	/**
	 * Pause shows only when playing and the service plays this playlist; every other case shows
	 * play.
	 */
	void updatePlayButtons(boolean isPlaying) {
		if (isPlaying && isPlayingPlaylist()) {
	    	if (playButton == null) {
	            playButton = (ImageButton)findViewById(R.id.play);
	        }
	        if (playButton != null) {
	        	playButton.setVisibility(View.GONE);
	        }
			
	    	if (pauseButton == null) {
	            pauseButton = (ImageButton)findViewById(R.id.pause);
	        }
	        if (pauseButton != null) {
	    		pauseButton.setVisibility(View.VISIBLE);
	        }
		} else {
	    	if (playButton == null) {
	            playButton = (ImageButton)findViewById(R.id.play);
	        }
	        if (playButton != null) {
	        	playButton.setVisibility(View.VISIBLE);
	        }
	        
	    	if (pauseButton == null) {
	            pauseButton = (ImageButton)findViewById(R.id.pause);
	        }
	        if (pauseButton != null) {
	        	pauseButton.setVisibility(View.GONE);
	        }
		}
	}

	/**
	 * index is a playlist index, and the adapter row at the same index is used. Without a bound
	 * service only the playlist's current index changes.
	 */
	void playTrack(int index) {
        // Set the current track of the playlist
		if (playlist != null) {
			// The index is not checked here. Callers pass list positions shifted by trackOffset,
			// or 0.
			playlist.setCurrentIndex(index);
		}

    	// The adapter row with the same number is read, so adapter rows and playlist indexes are
    	// expected to line up.
    	AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
		if (audioItem != null) {
			// Make the playlist the currently-used playlist and play the currently-selected track
			if (audioService != null) {
				// Pass the intended playlist to the service
				audioService.setPlaylist(playlist);
				audioService.refresh();
				
				audioService.setAutoStart(false);

				createSavePlayer(index, audioItem, false);
			}
		}
	}

	/**
	 * audioService must be non-null, since its play action and class build the intent.
	 */
	private void createSavePlayer(int trackNum, AudioItem audioItem, boolean shouldPlay) {
		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			
		// TRACK_INDEX tells the service which playlist index to play. The action and service class
		// come from the bound instance, so audioService must not be null.
		intent.putExtra("com.weldenia.faraqkitir2017.extra.TRACK_INDEX", trackNum);
		startService(intent);
       
		// Cleared so updateSeekBar sets the title again from the service's now-playing text.
		trackTitleView = null;
		
		// Keep listening
		if (!serviceConnected) {
    		// serviceBinding is raised first so that onStart does not bind a second time while
    		// this request is pending.
    		serviceBinding = true;
	    	bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		} else {
            // Already connected, so the bar is updated now. The title is reloaded because
            // trackTitleView was just cleared.
            updateSeekBar();
		}
	}

	/**
	 * The item ID is the list position and the group ID picks the action. trackOffset converts the
	 * position into a playlist index. Groups 1–4 and 6 match the entries added in
	 * onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = true;
		
		// Example: with trackOffset 0, a long-press on row 4 arrives as item ID 4 and acts on
		// playlist index 4.
		int position = item.getItemId();
		// An item ID of -1 goes straight to the default handling.
		if (position != -1) {
			position = trackOffset + position;
			
			switch (item.getGroupId()) {
			case 1:
				// Set the item as the ringtone
				if (ringtoneEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				// Set the item as the notification sound
				if (notificationEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				// Set the item as the alarm sound
				if (alarmEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			case 4:
				// Open the share dialog
				if (shareEnabled) {
					// Create an intent to "share" the selected item
			    	Intent intent = null;

					// Open the default share activity
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String nowPlayingText = getNowPlayingText(audioItem);
							// An item with no title and no URI gives empty text, and the title bar
							// name is shared instead.
							if (nowPlayingText.length() == 0) {
								// Use the title bar
								String appName = ActionBarHelper.getTitle(this, themeId);
								nowPlayingText = getString(R.string.listening_to, appName);
							}
					        
							// Spawn the share activity
					         intent = new Intent(Intent.ACTION_SEND);
					         intent.setType("text/plain");
					         intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
			         
			         if (intent != null) {
						startActivity(intent);
			         }
				}
				break;

			case 6:
				// Show track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// Fetch the track info in the background while a dialog is shown
						pendingTrackInfoItem = audioItem;
						// onPrepareDialog starts the fetch for pendingTrackInfoItem, so the field
						// must be set before showDialog.
						showDialog(Audio101009.GETTING_METADATA_DIALOG);
					}
				}
				break;

			case 11:
				// Download the current item and play it
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Live streams and items that cannot be cached are skipped without a
						// message.
						if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								// The third argument carries the autoplay choice, matching the
								// AUTOPLAY extra in the fallback intent.
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								// Without a bound cache service, the request goes as an intent,
								// which starts AudioCacheService if needed.
								Intent intent = new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;

			case 12:
				// Download the item without playing it
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;

			case 13:
				// Stop downloading the item
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Cancelling needs the bound cache service; there is no intent fallback.
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			// Groups 14 and 15 both start the row through playTrack.
			case 14:
				// Start playing the selected track
				playTrack(position);
				break;
				
			case 15:
				// Play the selected track
				playTrack(position);
				break;

			case 16:
				// Pause the selected track
				if (audioService != null && playlist != null) {
					Playlist playerPlaylist = audioService.getPlaylist();
					// Pause and stop only act when the row is the current track of the playlist
					// the service is playing.
					if (playlist.isSameAs(playerPlaylist) && playlist.isCurrentIndex(position)) {
				        // refresh and setAutoStart(false) come before the pause command, as they
				        // do in playTrack.
				        audioService.refresh();
				        audioService.setAutoStart(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

		    case 17:
				// Stop the selected track
				if (audioService != null && playlist != null) {
					Playlist playerPlaylist = audioService.getPlaylist();
					if (playlist.isSameAs(playerPlaylist) && playlist.isCurrentIndex(position)) {
				        audioService.refresh();
				        audioService.setAutoStart(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

		    case 18:
				// Reset the selected item
				if (audioService != null && playlist != null) {
					Playlist playerPlaylist = audioService.getPlaylist();
					// The current playing track is sought to 0 as well. In both branches the saved
					// cache position is reset when the cache service is bound, and the rows are
					// redrawn only if something was reset.
					boolean resetCachedItem = playlist.isSameAs(playerPlaylist) && playlist.isCurrentIndex(position);
					if (resetCachedItem) {
				        audioService.refresh();
				        audioService.setAutoStart(false);
						// seekTo(0) rewinds the playing track at once; the saved cache position is
						// reset separately below.
						audioService.seekTo(0);
					    if (cacheService != null) {
							// Reset the saved position
					    	cacheService.setPosition(playlist.getItemUri(position), 0);
					    }
		            	resetCachedItem = true;
					} else {
					    if (cacheService != null) {
							// Reset the saved position
					    	cacheService.setPosition(playlist.getItemUri(position), 0);
			            	resetCachedItem = true;
					    }
					}
					
					// See if we did anything
					if (resetCachedItem) {
						// Change list item state
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				// Delete the item
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCached(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
				
			default:
				processed = super.onContextItemSelected(item);
				break;
			}
		} else {
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}
	
    @Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// menuInfo is an AdapterContextMenuInfo because the menu was registered on the ListView in
		// onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Get the menu index that the user long-pressed
		int position = info.position + trackOffset;
		
		// Without a playlist this method adds no entries or header.
		if (playlist == null) {
	    	return;
		}

		// Make sure this is a position that's not empty
		if (playlist.isValidIndex(position)) {
			// See which item the user selected
    		AudioItem audioItem = playlist.getItem(position);
			// A null item gets the generic header and no track info entry, but the other entries
			// are still added.
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			    // The item ID carries the list row, not the playlist index; onContextItemSelected
			    // adds trackOffset back.
			    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry appears only with telephony, and startSetRingtone refuses
			// ringtones without it as well.
			if (ringtoneEnabled) {
				// See if we have telephony
				if (hasTelephony()) {
		    		// Add a menu item to set the ringtone
				    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled) {
	    		// Add a menu item to set the notification sound
			    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
	    		// Add a menu item to set the alarm sound
			    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
	    		// Add a menu item to share
			    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

    /**
     * Assumes telephony when the TelephonyManager is unavailable. Only PHONE_TYPE_NONE counts as
     * none.
     */
    private boolean hasTelephony() {
		boolean hasTelephony = true;
		
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = false;
			}
		}

		return hasTelephony;
	}
    
	/**
	 * The adapter is created once and later only given the new playlist, so rows keep their views.
	 * The saved scroll position is restored on every call.
	 */
	void bindListAdapter(ListView listView) {
		// A null list view ends the call before any adapter or scroll work.
		if (listView == null) {
			return;
		}

		// Make sure we have list items to populate our ListActivity.
		if (getListAdapter() == null) {
            // See how to style the list items
            PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio101009); 
			// On the first call the adapter is created with whatever playlist is set, which may
			// still be null.
			setListAdapter(adapter);
		} else {
			// Update the adapter with the new list
			PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
			if (playlistAdapter != null) {
				playlistAdapter.setPlaylist(playlist);
			}
		}

		// If we have saved a place to scroll to, do it now
    	SharedPreferences preferences = getPreferences(Audio101009.MODE_PRIVATE);
		if (preferences != null) {
			// Scroll to the index and position that was visible when the user last left this activity
			int listIndex = preferences.getInt("listIndex", 0);
			int listTop = preferences.getInt("listTop", 0);
			// With nothing saved both values are 0, which scrolls to the top.
			getListView().setSelectionFromTop(listIndex, listTop);
		}

		// Auto-play happens once per fresh launch, and only after the service is bound. If it is
		// not bound yet, firstLaunch stays true for a later call. Track 0 plays when the service
		// is idle, or active on a different playlist.
		if (firstLaunch && playlist != null && audioService != null) {
	        // Start playing the first track if we aren't already playing
    		boolean playlistIsPlaying = playlist.isSameAs(audioService.getPlaylist());
        	if (audioService.isIdle() || (audioService.isActive() && !playlistIsPlaying)) {
    	        playTrack(0);
        	}
		    // firstLaunch is cleared even when nothing was played, so a later bind does not
		    // auto-play.
		    firstLaunch = false;
		}
	}

	/**
	 * maxAgeMillis is passed to the manager: one day from onRestart, one day or 0 from onCreate.
	 * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which triggers an
	 * expand.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.weldenia.faraqkitir2017.Audio101009.PlaylistManager.action.LOAD", null, this, Audio101009_PlaylistManager.class);
		intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", "Audio101009_playlist.json");
		intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		// The manager answers by broadcast, which is received only while the activity is started.
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * One Toast is reused, so quick repeated taps replace the text instead of queueing messages.
	 */
	private void showToast(String text) {
		// Null or empty text shows nothing and creates no toast.
		if (text != null && text.length() > 0) {
			if (toast == null) {
		    	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
		    	// setText on the reused toast replaces its text even while it is showing.
		    	toast.setText(text);
		    	toast.show();
			}
		}
	}
	
	/**
	 * Prev and next go through the service only when it plays this playlist. Otherwise they only
	 * move the playlist's current index and redraw the rows. Repeat cycles OFF to ONE_TRACK to
	 * ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			
			if (id == R.id.play) {
		        if (audioService != null) {
		        	// Play hands this activity's playlist to the service first, so pressing it
		        	// takes over from any other playlist the service was playing.
		        	audioService.setPlaylist(playlist);
		        	audioService.refresh();
			        
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			    	// Without a playlist, track 0 is requested.
			    	int currentTrack = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.weldenia.faraqkitir2017.extra.TRACK_INDEX", currentTrack);
			        // The same PLAYER_TYPE value, 0, is sent when binding in onStart.
			        intent.putExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE", 0);
			        startService(intent);
		        }
			} else if (id == R.id.pause) {
		        if (audioService != null) {
					// Pause and stop act on whatever the service is playing, even another
					// playlist.
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		        }
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					// isPlayingPlaylist returned true, so audioService is non-null here.
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();

					// Need to change list item values to reflect the new track position
					BaseAdapter adapter = ((BaseAdapter) getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
		            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
	        		playlist.skip(SkipReason.MANUAL);
					
					// Need to change list item values to reflect the new track position
					BaseAdapter adapter = ((BaseAdapter) getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
		            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The toggle reads the stored mode, not the playlist, which is the same source the
				// indicator and the submenu use.
				PlayOrder playOrder = getPlaylistMode();
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Any value outside the three cases leaves repeat unchanged.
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
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The info task is cancelled with interruption, and the background image's drawables are
	 * dropped.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		// Stop fetching track info
		if (infoTask != null) {
			// cancel(true) lets the running fetch be interrupted, and the pending item is cleared
			// with it.
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;

		// Release the background image
		if (backgroundImage != null) {
			// Both the image and the background drawables are cleared, so the view holds no
			// reference to them.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Example: trackOffset 0 and row 3 give playlist index 3.
    	int index = trackOffset + position;
    	// Negative indexes are ignored.
    	if (index >= 0) {
        	// Play the actual track
        	playTrack(index);
		}

    	super.onListItemClick(l, v, position, id);
	}

	/**
	 * The list position is saved on every pause so bindListAdapter can restore it on the next
	 * bind.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		
		// Saved on every pause, before the activity may be stopped or destroyed.
		saveListPosition();

		retainingInstance = false;
	}

    @Override
	protected void onUserLeaveHint() {
    	// Nothing to do when the user leaves
	}
    
	private boolean retainingInstance;

	/**
	 * Carries the ListView state from onSaveInstanceState or onRestoreInstanceState to onResume,
	 * where it is applied once and cleared.
	 */
	private Parcelable listState;

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys must match those read in onCreate, including "LastBad7Html" as it stands. The dialog's
	 * scroll offset is captured only while track info is showing.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		// Stored under "listState", the key onRestoreInstanceState reads back.
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null) {
			// Written only while a fetch is pending. onCreate treats its presence as a dialog to
			// restore.
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		outState.putString("LastBad7Html", failedMediaId); 
		
		outState.putBoolean("ShowingTrackInfo", infoDialogShown);
		if (infoDialogShown && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollPosition = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollPosition); 
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoDetails);
		outState.putString("TrackInfoShoutcast", infoComment);
		outState.putString("TrackInfoDescription", infoSource);
		
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		// onCreate restores this through setTrackTitle, so the title line shows it again at once.
		outState.putString("StatusText", statusText);
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Kept for onResume, which applies it to the list once the list exists.
		listState = savedInstanceState.getParcelable("listState");
	}

    @Override
	protected void onResume() {
		super.onResume();

		// Applied here, after onRestoreInstanceState, and then cleared so it is used only once.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.onResume(this);
	}
	
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final long ONE_DAY = (24l * 60l * 60l * 1000l);

	/**
	 * For an expandable playlist, an EXPANDED manager state triggers a new expand and a SAVED
	 * state triggers a reload with a one-day max age. Any other state does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// See if the playlist was dumped since we were last active
    	if (playlistExpandable) {
		    ActivityTracker.onRestart();
	       	// The stored manager status decides whether the list is expanded again or only
	       	// reloaded from the saved file.
	       	PlaylistStatus state = Audio101009_PlaylistManager.readStatus(this);
	       	if (state == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	        } else if (state == PlaylistStatus.SAVED) {
	        	// Start reloading in the background
	       		startPlaylistLoad(ONE_DAY);
	        }
    	}
	}

	/**
	 * The service is bound once, and each receiver is registered only while its field is null.
	 * onStop unregisters and nulls all three, so registrations stay balanced across restarts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		// The theme index resolved in onCreate is applied again on every start.
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		// Remember which player type we use
		playerType = PodcastPreferences.getStreamType(this);
        
    	// serviceBinding is set before the call, so another onStart before the connection
    	// completes does not bind again.
    	if (!serviceConnected && !serviceBinding) {
    		serviceBinding = true;
    		
            // The START action travels only inside the bind intent; binding does not deliver it as
            // a start command.
            Intent intent = new Intent("com.weldenia.faraqkitir2017.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE", 0);
            
            // Bind to the service, creating it if needed
	    	bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    	}

		// Start listening for player updates
		if (audioServiceReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.weldenia.faraqkitir2017.broadcast.STATE_CHANGED");
	    	filter.addAction("com.weldenia.faraqkitir2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.weldenia.faraqkitir2017.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.weldenia.faraqkitir2017.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.weldenia.faraqkitir2017.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio101009$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	            registerReceiver(audioServiceReceiver, filter);
	        }
		}

		// Start listening for ringtone updates
		if (setRingtoneReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET");
	    	filter.addAction("com.weldenia.faraqkitir2017.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Audio101009$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
	            registerReceiver(setRingtoneReceiver, filter);
	        }
		}

		// Start listening for playlist manager updates
		if (playlistManagerReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.weldenia.faraqkitir2017.Audio101009.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.weldenia.faraqkitir2017.Audio101009.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.weldenia.faraqkitir2017.Audio101009.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.weldenia.faraqkitir2017.Audio101009.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.weldenia.faraqkitir2017.Audio101009.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Audio101009$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	            registerReceiver(playlistManagerReceiver, filter);
	        }
		}
		
		// Runs after the receivers are registered. If audioService is null, the bar is only
		// disabled.
		updateSeekBar();
	}
	
	/**
	 * An expandable playlist is saved unless the manager already saved it. The service is unbound
	 * only if it connected. Views are dropped so they are looked up again after a restart, and a
	 * deferred spinner request is cleared.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save the expanded playlist unless the manager already has
		if (playlistExpandable && !Audio101009_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
        if (serviceConnected || serviceBinding) {
        	// Also runs while a bind is only pending, since bindService was already called with
        	// this connection.
        	unbindService(audioServiceConnection);
        	serviceConnected = false;
        	serviceBinding = false;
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
        
		// null views so they'll be garbage collected
		trackTitleView = null;
		// With seekBar null, POSITION_CHANGED updates are dropped until updateSeekBar finds the
		// bar again.
		seekBar = null;
		
        hideRefreshProgress();
        
        ActivityTracker.onStop(this);
	}

	/**
	 * The playlist travels to the manager through the static setter, which is set before the SAVE
	 * service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.weldenia.faraqkitir2017.Audio101009.PlaylistManager.action.SAVE", null, this, Audio101009_PlaylistManager.class);
		intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", "Audio101009_playlist.json");
		Audio101009_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * With no menu item yet, only the deferred request is cleared.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
	    	refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}
	
	/**
	 * Before the menu exists, the request is deferred through progressWhenReady.
	 * onCreateOptionsMenu honours it, and it is saved across recreation.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			// The action view replaces the refresh icon with an indeterminate progress layout
			// until hideRefreshProgress sets it back to null.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			// Not ready, yet, so just highlight that it needs to happen
			progressWhenReady = true;
		}
	}

	/**
	 * The seek bar is looked up again on every call. It is enabled only when the service plays
	 * this playlist, with the service's duration as its maximum.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// Initialize the progress bar values
					int max = audioService.getDuration();
					seekBar.setMax(max);
					
					// The title is taken from the service only after trackTitleView was cleared,
					// as in onStop and createSavePlayer.
					if (trackTitleView == null) {
						// Set the track title
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int currentPosition = audioService.getPosition();
					// -1 means the position is unknown, so the bar and the time show zero.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						// Set the time text
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						
						// Set the time text
						setCurrentTime("0:00");
					}
					
					// The duration is read again for the total time text; -1 shows 0:00.
					int totalDuration = audioService.getDuration();
					if (totalDuration != -1) {
						setTotalTime(TimeFormatter.format(totalDuration));
					} else {
						setTotalTime("0:00");
					}

					// The progress runnable is posted only while the service reports playing, so a
					// paused track keeps a still bar.
					if (audioService.isPlaying()) {
		    			/* Start the repeating runnable for updating progress */
			            seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					// Set the progress bar values
					seekBar.setProgress(0);
				}
				// The listener is attached again on every call; it replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerB(this));
				
				// The buttons follow the service's playing flag, and pause shows only for this
				// activity's playlist.
				updatePlayButtons(audioService.isPlaying());
			} else {
				// The bar is disabled while another playlist plays or the service is unbound, but
				// it keeps its last progress.
				seekBar.setEnabled(false);
			}
		}
	}

	private void setTotalTime(String totalTime) {
    	// Looked up lazily and cached, like the view in setCurrentTime.
    	if (totalTimeView == null) {
    		totalTimeView = (TextView)findViewById(R.id.time_total);
    	}
    	
    	if (totalTimeView != null) {
        	totalTimeView.setText(totalTime);
    	}
	}

	/**
	 * IDs for showDialog, matched in onCreateDialog and onPrepareDialog.
	 */
	static final int ABOUT_DIALOG = 0;

	private static final int TRACK_INFO_DIALOG = 2;

	private static final int GETTING_METADATA_DIALOG = 3;

    /**
     * The stub is replaced by the music_controls layout. setInflatedId(-1) leaves the inflated
     * root with its own ID. The title text gets a fixed grey colour.
     */
    private void bindMusicControls() {
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // Keep the inflated layout's own ID
            stub.setInflatedId(-1);
             
            // inflate replaces the stub in the view hierarchy, so later findViewById calls find
            // the music control views.
            View inflated = stub.inflate();
            if (inflated == null) {
            	// A null inflate result hides the stub.
            	stub.setVisibility(View.GONE);
            } else {
	            // See if there's a title for the layout
				TextView titleTextView = (TextView)inflated.findViewById(R.id.track_title);
				if (titleTextView != null) {
					try {
	    				titleTextView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
            }
        }
    }

    static boolean isCacheLogEnabled() {
        return false;
    }

    static boolean refreshPlayerState() {
        return false;
    }

    /**
     * Requires progressController, which is set when the activity is constructed.
     */
    static void handlePausedState(Audio101009 player) {
        player.progressController.startBlinking();
    }

    /**
     * Redraws both indicators from the stored preferences.
     */
    static void refreshControls(Audio101009 player) {
        player.updateShuffleIndicator(player.getPlaylistMode());
        player.updateRepeatIndicator(player.getRepeatMode());
    }

    /**
     * Clearing firstLaunch stops bindListAdapter from auto-playing track 0. The result is always
     * false.
     */
    static boolean restoreListPosition(Audio101009 player) {
        player.firstLaunch = false;
        return false;
    }

    /**
     * Starts playlist index 0 through playTrack, the same call that auto-play uses.
     */
    static void showFirstLaunchInfo(Audio101009 player) {
        player.playTrack(0);
    }

    /**
     * After this, download and delete fall back to intents, cancel does nothing and isCached
     * returns false.
     */
    static void handleCacheDisconnect(Audio101009 player) {
        player.cacheService = null;
    }

    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Fills the info fields directly, unlike the instance postTrackInfo, which clears the task and
     * the pending item and then posts the update.
     */
    static void postTrackInfo(Audio101009 player, AudioItem item, AudioResult result) {
        player.setTrackInfo(item, result);
    }

    /**
     * True only for a non-null URL that differs from failedMediaId.
     */
    static boolean startTrackInfoLoad(Audio101009 player, String url) {
        return player.hasNewHtml(url);
    }

    static boolean isCached(Audio101009 player, String uri) {
        return player.isCached(uri);
    }

    /**
     * Delegates to the instance method, which clears infoTask and pendingTrackInfoItem before
     * posting.
     */
    static void deliverMetadata(Audio101009 player, AudioItem item, AudioResult result) {
        player.postTrackInfo(item, result);
    }

    /**
     * Resets the dialog scroll offset that is saved across recreation, and always returns 0.
     */
    static int resetTrackInfoScroll(Audio101009 player) {
        player.scrollPosition = 0;
        return 0;
    }

    /**
     * With the pending item cleared, the next state save does not reopen the metadata dialog.
     */
    static AudioItem clearPendingItem(Audio101009 player) {
        player.pendingTrackInfoItem = null;
        return null;
    }

    /**
     * Clears infoTask without cancelling the task.
     */
    static LoadTask clearMetadataTask(Audio101009 player) {
        player.infoTask = null;
        return null;
    }
}
