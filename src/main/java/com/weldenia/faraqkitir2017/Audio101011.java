/*
 * Presents one bundled playlist as a list with play, pause, skip, shuffle and repeat controls, and
 * drives playback by sending intents to AudioService and by calling the audioService field
 * directly when it is set. When the track arrays are expandable, Audio101011_PlaylistManager
 * loads, expands and saves the playlist. PlaylistManagerReceiver then stores each result in the
 * playlist field, passes it to syncServicePlaylist and calls refreshList; otherwise onCreate
 * builds the playlist directly from resources. AudioServiceReceiver and updateSeekBar, which
 * reposts progressRunnable each second while playing, keep the seek bar, times, title and buttons
 * in step with the player. Track details are fetched while dialog 3 is shown, and dialog 2
 * displays the trackInfo fields that setTrackInfo fills.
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
 * Track list with music controls for one bundled playlist. It binds to AudioService and registers
 * three receivers in onStart, and releases all of them in onStop. Shuffle and repeat modes persist
 * in the shared preferences file "com.weldenia.faraqkitir2017.AudioActivity". The list scroll
 * position persists in this activity's own preferences.
 */
public class Audio101011 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved as
     * StatusText, and AudioServiceReceiver compares it with the no_track string before blanking
     * the title.
     */
    String statusText;
    private TextView trackTitleView;
    SeekBar seekBar = null;
    TextView currentTimeView = null;
    private TextView totalTimeView = null;
    /**
     * Vertical scroll offset of the track info dialog. onSaveInstanceState reads it from the live
     * dialog, and onCreate reads it back, defaulting to 0.
     */
    int trackInfoScrollY;
    /**
     * Track info texts shown by dialog 2 and saved across recreation. onPrepareDialog hides any
     * section whose text is null or empty, except the title, which falls back to
     * track_has_no_title. setTrackInfo always blanks artist, album and year.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Content view inflated for dialog 2 by onCreateDialog. It is null until that dialog is first
     * created, so onPrepareDialog and onSaveInstanceState test it before looking up children.
     */
    private View trackInfoView;
    /**
     * Item whose track info is being fetched. It is set before showDialog(3) and again when a task
     * starts, and cleared when a result is posted, when an asset fails to open, or in onDestroy.
     * It is saved as GettingTrackInfo so a fetch can resume after recreation.
     */
    AudioItem currentItem;
    /**
     * Task started by onPrepareDialog(3). onDestroy cancels it, and postTrackInfoResult clears the
     * reference.
     */
    LoadTask metadataTask;
    /**
     * URI for which isNewTrackInfo returns false, so dialog 3 posts AudioResult.empty() instead of
     * fetching again. It is volatile, so a write from any thread is seen by the UI thread. It is
     * saved under the LastBad7Html key.
     */
    volatile String lastBadHtml;
    private static boolean enabled = true;
    /**
     * Shared by every instance. onCreate asks it whether the action bar shows the up affordance,
     * passing the "classic" argument.
     */
    private static HomeAsUpResolver homeAsUpResolver = new HomeAsUpResolver();
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImage;
    /**
     * True when the track arrays call for expansion. It decides whether the playlist goes through
     * the manager, whether onStop saves it and whether onRestart reloads or re-expands it. It
     * survives recreation as PlaylistIsExpandable.
     */
    private boolean expandable;
    /**
     * True only on a fresh start with no saved state. The first refreshList that runs with both a
     * playlist and a service may start track 0, then clears it.
     */
    boolean pendingScrollRestore;
    Playlist playlist;
    private boolean retainingInstance;
    /**
     * List view state captured in onSaveInstanceState and read back by onRestoreInstanceState.
     * onResume applies it once and then drops it.
     */
    private Parcelable savedListState;
    /**
     * Refresh action item, set only when needRefreshAction held as the options menu was built.
     * showProgressIndicator swaps its action view for a spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made while refreshMenuItem was null, so onCreateOptionsMenu can
     * show the spinner once the item exists. hideProgressIndicator clears it.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu. It is set when the playlist is expandable and
     * saved as NeedRefreshAction.
     */
    private boolean needRefreshAction;
    /**
     * Offset between a list position and a playlist index: index = position + listOffset. No
     * method here assigns it, so it stays 0; for example, position 3 maps to index 3.
     */
    private int listOffset;
    /**
     * -1 until onCreate looks up the theme index. Action bar styling uses it, and so does the app
     * title that share text falls back to.
     */
    int themeId = -1;
    private StreamType streamType = StreamType.STREAM;
    /**
     * Single Toast created on first use by showToast. Each message replaces its text and shows it
     * again.
     */
    private Toast toast = null;
    CacheManager cacheManager;
    boolean serviceConnected;
    /**
     * Service instance used for direct calls. Nothing in this class assigns it a value other than
     * null; onDestroy nulls it, and most methods test it first.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Cache service instance. While it is null, download and delete fall back to startService
     * intents, cancel does nothing and isCached returns false.
     */
    AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * bound and bindRequested keep bindService to one call per start: onStart binds only when both
     * are false, and onStop unbinds when either is set, then clears both.
     */
    boolean bound = false;
    private boolean bindRequested = false;
    /**
     * True while dialog 2 is to show track details. onPrepareDialog(2) fills the views only when
     * it is set, and it is saved as ShowingTrackInfo.
     */
    boolean showingTrackInfo;
    /**
     * Each flag gates one context menu entry and its handler in onContextItemSelected.
     * shareMenuEnabled gates the action bar share item instead.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Cancelled and cleared in onStop.
     */
    private Audio101011CacheSyncTask infoTask;
    boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted here run there; the track
     * info results use it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Each connection is created once per activity, so bindService in onStart and playTrack and
     * unbindService in onStop all get the same object.
     */
    private ServiceConnection audioServiceConnection = new Audio101011ServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Audio101011CacheServiceConnection(this);
    /**
     * AudioServiceReceiver and PlaylistManagerReceiver call startBlinking when the player is
     * paused on this playlist, and call stopBlinking while making the current time visible for
     * other states.
     */
    MusicControlsHelper musicControls = new MusicControlsHelper(new Audio101011BlinkRunnable(this));
    /**
     * updateSeekBar posts this one second ahead whenever the service reports isPlaying().
     */
    Runnable progressRunnable = new Audio101011ProgressRunnable(this);

    /**
     * Builds the share text for one item. Example: title "Intro", artist "Show", empty album and
     * year "Ep 2" give "Intro (Show, Ep 2)". Empty parts and their commas are left out. With no
     * title the text is the URI or empty, and a null item gives empty text. Empty text is returned
     * as it is, so callers use the app label; any other is wrapped in listening_to.
     */
    private String describeTrack(AudioItem item) {
        // Starts empty, so a null item gives the empty result at the end.
        String desc = "";
        if (item != null) {
            desc = item.getTitle();
            if (desc != null && desc.length() > 0) {
                // If we have a title, append any non-blank details in parentheses.
                String program = item.getArtist();
                String season = item.getAlbum();
                String episode = item.getYear();
                boolean hasProgram = (program != null && program.length() > 0);
                boolean hasSeason = (season != null && season.length() > 0);
                boolean hasEpisode = (episode != null && episode.length() > 0);
                // Example: only year "E3" present gives "Title (E3)"; with artist and year but no
                // album, the result is "Title (Show, E3)".
                if (hasProgram || hasSeason || hasEpisode) {
                    desc += " (";
                    if (hasProgram) {
                        desc += program;
                        if (hasSeason) {
                            desc += ", " + season;
                        }
                        if (hasEpisode) {
                            desc += ", " + episode;
                        }
                    } else if (hasSeason) {
                        desc += season;
                        if (hasEpisode) {
                            desc += ", " + episode;
                        }
                    } else if (hasEpisode) {
                        desc += episode;
                    }
                    desc += ")";
                }

                // Link items also carry their URI after a space; for example, title "Intro" and
                // URI u give "Intro u".
                if (item.isLink()) {
                    // Append the item's URI.
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += item.getUri();
                }
            } else {
                // Without a title, the URI stands in for it. The link suffix is not added in this
                // branch, so the URI is never doubled.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    desc = item.getUri();
                } else {
                    desc = "";
                }
            }
        }
        // listening_to wraps the text only when it is non-empty.
        return desc.length() > 0 ? getString(R.string.listening_to, desc) : "";
    }

    /**
     * The checks run in a fixed order and the first failure shows a long toast: storage mounted,
     * playlist present, index accepted by playlist.isValidIndex and item found, item not a live
     * stream, then phone support. Only TYPE_RINGTONE needs a phone; notification and alarm sounds
     * pass when the phone type is PHONE_TYPE_NONE. ringtoneType must be one of the three
     * RingtoneManager types, since even the failure messages call ringtoneTypeName, which throws on
     * anything else.
     */
    private void setAsRingtone(int listIndex, int ringtoneType) {
        // See if we have access to external storage.
        String extStorageState = Environment.getExternalStorageState();
        // Storage is checked first, because the ringtone service works with a file on external
        // storage; that failure message names the requested type.
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            if (playlist != null) {
                // Make sure the requested index is within the valid range of
                // items for this playlist.
                AudioItem audioItem = null;
                // getItem is reached only for an index the playlist accepts, so an out-of-range
                // index yields the could-not-get-item toast.
                if (playlist.isValidIndex(listIndex)) {
                    audioItem =
                            playlist.getItem(listIndex);
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        // Can't set a live stream as ringtone.
                        Toast.makeText(Audio101011.this, getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                                .show();
                    } else if ((isPhoneAvailable() || ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                        // Reached for a non-live item when a phone exists or the type is
                        // notification or alarm. For example, a tablet reporting PHONE_TYPE_NONE
                        // can still set an alarm sound. SetRingtoneReceiver listens for this
                        // service's RINGTONE_SET and ERROR actions.
                        Intent i = new Intent(Audio101011.this, SetRingtoneService.class);
                        i.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_ITEM", audioItem);
                        i.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        i.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(i);
                    } else {
                        Toast.makeText(Audio101011.this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Audio101011.this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio101011.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(Audio101011.this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager to read Audio101011_playlist.json, passing ageMillis as
     * MAX_AGE_MILLISECS. Callers pass 86400000 (24 × 60 × 60 × 1000 ms, one day) or 0 while track
     * info is pending. PlaylistManagerReceiver expands the playlist on PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long ageMillis) {
        Intent loadIntent = new Intent("com.weldenia.faraqkitir2017.Audio101011.PlaylistManager.action.LOAD",
                null, this, Audio101011_PlaylistManager.class);
        loadIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME",
                "Audio101011_playlist.json");
        loadIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.MAX_AGE_MILLISECS",
                ageMillis);
        startService(loadIntent);
    }

    /**
     * Shows the current playlist in the list and restores the scroll position that savePreferences
     * stored. A null listView does nothing.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter. Later calls pass the new playlist to setPlaylist,
            // so the list keeps its adapter and view state.
            if (getListAdapter() == null) {
                // The playlist may still be null here, for example after a failed expansion.
                setListAdapter(new PlaylistAdapter(Audio101011.this, playlist, R.layout.audio_list_row_audio101011));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore list position and selection.
            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            // listIndex and listTop come from savePreferences; the defaults of 0 and 0 put the
            // list at its top.
            if (sp != null) {
                int index = sp.getInt("listIndex", 0);
                int top = sp.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // On a fresh start, begin playing from the first track if the service asks for it.
            if (pendingScrollRestore && playlist != null && audioService != null) {
                // isCurrent is computed against the service's playlist before isIdle() or
                // isActive() is consulted. When isIdle() holds, playback restarts at index 0 in
                // every case. When only isActive() holds, it restarts only if isCurrent is false.
                boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle()) {
                    playTrack(0);
                } else if (audioService.isActive()) {
                    if (!isCurrent) {
                        playTrack(0);
                    }
                }
                // Cleared after the first attempt whichever branch ran, so later refreshes never
                // restart playback on their own.
                pendingScrollRestore = false;
            }
        }
    }

    /**
     * Fills the trackInfo fields from an item and an optional stream result for dialog 2. The item
     * must be non-null, since its title and description are read on every path.
     */
    void setTrackInfo(AudioItem item, AudioResult audioResult) {
        // A null result and AudioResult.empty() both take the else branch: title only, with
        // an empty stream block.
        if (audioResult != null && audioResult != AudioResult.empty()) {
            // The platform separator is used between the five stream lines and between title and
            // song title.
            String newline = System.getProperty("line.separator");
            if (audioResult.getSongTitle().length() > 0) {
                // Example: title "Radio One" and song title "Song" give "Radio One", a blank line,
                // then "Song". The platform line separator is used.
                trackInfoTitle = item.getTitle() + newline + newline + audioResult.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline from getStatus() != 0, current and unique
            // listeners, peak and maximum listeners, bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(audioResult.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            audioResult.getCurrentListeners(), audioResult.getUniqueListeners())).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            audioResult.getPeakListeners())).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            audioResult.getMaxListeners())).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            audioResult.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked, so dialog 2 hides those sections for every
        // item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // The description comes from the item whether or not a stream result exists.
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the fetch state first, so a later showDialog(3) starts a new task. The result is then
     * posted, so the dialog update runs on the handler's thread after the caller returns.
     */
    void postTrackInfoResult(AudioItem item, AudioResult audioResult) {
        metadataTask = null;
        currentItem = null;
        if (handler != null) {
            // Audio101011PlayRunnable receives the item and the result.
            handler.post(new Audio101011PlayRunnable(this, item, audioResult));
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to this activity's playlist and to the service's playlist, which may be a
     * different object. SHUFFLE also calls shuffle() on each; for the service's list it is skipped
     * when hasSameOrder(playlist) holds. The choice is stored with commit(), which writes
     * synchronously.
     */
    private void setPlaylistMode(PlayOrder playOrder, String msg) {
        // Stays null when no service is set, which skips the service half below.
        Playlist currentPlaylist = null;
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        if (currentPlaylist != null) {
            currentPlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    // When the service's list already has the same order as this one, shuffling it
                    // again is skipped, so the service keeps the order just produced.
                    if (!currentPlaylist.hasSameOrder(playlist)) {
                        currentPlaylist.shuffle();
                    }
                } else {
                    currentPlaylist.shuffle();
                }
            }
        }
        // The icon follows the requested order even when neither playlist exists.
        updateShuffleIndicator(playOrder);
        // The same file and key are read by getPlaylistMode, so the choice survives restarts and
        // applies to the next playlist built.
        SharedPreferences sp = getSharedPreferences(
                "com.weldenia.faraqkitir2017.AudioActivity", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        // The options menu passes null, so its changes apply without a toast.
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Three modes map to three icons; any other value shows repeat off.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the service and to this playlist and updates the icon. REPEAT_MODE is
     * committed to the shared file that getRepeatMode reads. A null or empty message shows no
     * toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences sp = getSharedPreferences(
                "com.weldenia.faraqkitir2017.AudioActivity", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when isPlaying is true and the
     * service is on this activity's playlist; playback of another playlist therefore shows play.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean inCurrentPlaylist = isPlaying && isPlayingCurrentPlaylist();
        // The buttons are looked up on first use and cached in their fields.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (inCurrentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (inCurrentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false without touching the disk when the cache service is not bound or the URI is
     * null or empty. Otherwise it checks that the file at audioCacheService.getFilePath(uri)
     * exists, a file-system call on the calling thread.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    boolean isNewTrackInfo(String uri) {
        // Any non-null URI other than lastBadHtml counts as new. For example, with lastBadHtml
        // "u1", "u2" gives true, while "u1" and null give false.
        boolean isNew = uri != null && !uri.equals(lastBadHtml);
        return isNew;
    }

    /**
     * Plays the track at listIndex by moving this playlist's current index, giving the service
     * this playlist and sending a play intent with TRACK_INDEX. The adapter lookup treats
     * listIndex as a list position, which matches while listOffset is 0. Without a service, only
     * the current index moves.
     */
    void playTrack(int listIndex) {
        if (playlist != null) {
            // The index is set before the hand-over below.
            playlist.setCurrentIndex(listIndex);
        }
        AudioItem item =
                (AudioItem) getListAdapter().getItem(listIndex);
        if (item != null) {
            if (audioService != null) {
                // Play new content.
                audioService.setPlaylist(playlist);
                // refresh() follows setPlaylist, as in syncServicePlaylist and onClick.
                audioService.refresh();
                audioService.setAutoStart(false);
                // Uses startService as well as bindService, so playback keeps running after onStop
                // unbinds. The action comes from getPlayAction(), and TRACK_INDEX carries the
                // playlist index.
                Intent i = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                // The same intent is reused for bindService below, so the bind targets the same
                // service class.
                i.putExtra("com.weldenia.faraqkitir2017.extra.TRACK_INDEX", listIndex);
                startService(i);
                // Clearing the cached title view makes the next updateSeekBar set the title from
                // getNowPlayingText().
                trackTitleView = null;
                // With no connection yet, a bind is requested and the seek bar waits; once bound,
                // the bar and buttons are refreshed now.
                if (!bound) {
                    // Not bound to the audio service yet, so bind now.
                    bindRequested = true;
                    bindService(i,
                            audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Gives the service newPlaylist while trying to keep the track the service is on.
     * Playlist.checkState() runs first. When servicePlaylist.matches(playlist) and
     * isSameAs(newPlaylist) are both false, the method returns without handing anything over. When
     * the service has no playlist, newPlaylist is handed over with no position or state copied.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // A service playlist that matches this activity's playlist skips the index search
                // and only has its player state copied into newPlaylist below.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Starts from the service list's own index. If that is -1, or the item there is
                    // not the service's current item by AudioItem.isSameItem, the index is looked
                    // up in newPlaylist, first by the item and then by its URI. With no current
                    // item the result is -1.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        // See if the current track can be found in the new list.
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(audioItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // Only an index that newPlaylist.isValidIndex accepts is applied; -1 from a
                    // failed lookup goes through the same test.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's state into newPlaylist. The receivers compare that state
                // with PlayerState.Stopped and Paused.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // refresh() follows every hand-over here, as in playTrack and onClick.
            audioService.setPlaylist(newPlaylist);
            // Reached with or without a service playlist, except for the early return above.
            audioService.refresh();
        }
    }

    /**
     * Null or empty messages show nothing.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            // Created with empty text on first use and reused afterwards.
            if (toast == null) {
                toast = Toast.makeText(Audio101011.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Maps TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM to their labels; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * Looks up time_total once and caches it; if the layout lacks the view, the text is dropped.
     * setCurrentTime below works the same way with time_current.
     */
    private void setTotalTime(String timeToDisplay) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)
                    findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeToDisplay);
        }
    }

    final void setCurrentTime(String timeToDisplay) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)
                    findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeToDisplay);
        }
    }

    /**
     * Rebuilds the playlist from the asset folder and the track resource arrays with the current
     * modes, then has the manager expand and save it. The built Playlist object goes to the manager
     * through the static Audio101011_PlaylistManager.setCurrentPlaylist call. The intent carries
     * only resource ids, the filename and the save flag.
     */
    final void expandPlaylist() {
        // The application context is used for the intent, so it does not reference this activity.
        Intent expandIntent = new Intent("com.weldenia.faraqkitir2017.Audio101011.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio101011_PlaylistManager.class);
        Playlist expandedPlaylist =
                new PlaylistExpander(Audio101011.this)
                        .setId("Audio101011/playlist_545465_499528_101011")
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
        // build() may return null; the manager is handed the playlist only when it exists.
        if (expandedPlaylist != null) {
            // Hand the playlist to the playlist manager.
            Audio101011_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

            expandIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio101011_track_files);
            expandIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio101011_track_titles);
            expandIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio101011_track_descriptions);
            expandIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio101011_track_types);
            expandIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME",
                    "Audio101011_playlist.json");
            // Save the playlist once it has been expanded.
            expandIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            // The spinner stays until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showProgressIndicator();
        } else {
            // Could not create or expand list.
            final Toast toast = Toast.makeText(Audio101011.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            // On failure the list is still refreshed with whatever the playlist field holds.
            refreshList(getListView());
        }
    }

    /**
     * Records the text in statusText before the view lookup, so it is saved and compared even when
     * the title view is missing.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)
                    findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Reads REPEAT_MODE from the shared modes file with OFF as the default. Because a default is
     * always supplied, the result is non-null whenever sp is, so the playlist and service
     * fallbacks apply only without preferences. A stored name that is not a RepeatMode constant
     * makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences sp = getSharedPreferences(
                "com.weldenia.faraqkitir2017.AudioActivity", Context.MODE_PRIVATE);
        if (sp != null) {
            repeatMode = RepeatMode.valueOf(sp.getString(
                    "REPEAT_MODE",
                    RepeatMode.OFF.name()));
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

    /**
     * Same scheme as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default; for
     * example, after SHUFFLE was committed, this returns SHUFFLE even before a playlist exists.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences sp = getSharedPreferences(
                "com.weldenia.faraqkitir2017.AudioActivity", Context.MODE_PRIVATE);
        if (sp != null) {
            playOrder = PlayOrder.valueOf(sp.getString(
                    "PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Writes the scroll position for refreshList to restore with setSelectionFromTop, plus the
     * player state and current track when a playlist exists. Example: row 5 scrolled up by 12
     * pixels stores listIndex 5 and listTop -12.
     */
    private void savePreferences() {
        int i = getListView().getFirstVisiblePosition();
        final View v = getListView().getChildAt(0);
        // Top of the first visible child; it is negative when that row is partly scrolled off, and
        // 0 when the list is empty.
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor sped = sp.edit();
            if (sped != null) {
                // Save list position and selection.
                sped.putInt("listIndex", i);
                sped.putInt("listTop", listTop);
                if (playlist != null) {
                    sped.putString("playerState", playlist.getPlayerState().name());
                    sped.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit() writes synchronously, so the values are on disk before onPause returns.
                sped.commit();
            }
        }
    }

    final boolean isPlayingCurrentPlaylist() {
        // True only when the service exists and its playlist isSameAs this one. It gates button
        // state, prev and next routing, and every AudioServiceReceiver update.
        return (audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist()));
    }

    private boolean isPhoneAvailable() {
        // A missing TelephonyManager counts as a phone being present; only PHONE_TYPE_NONE gives
        // false.
        boolean phoneAvailable = true;
        TelephonyManager tm =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() ==
                    TelephonyManager.PHONE_TYPE_NONE) {
                phoneAvailable = false;
            }
        }
        return phoneAvailable;
    }

    /**
     * Builds a text/plain ACTION_SEND intent. It prefers the service's now-playing text unless it
     * equals no_track, falls back to describeTrack of the playlist's current item, and finally
     * uses the app title. Example: now-playing "Song" on a link item with URI u gives
     * listening_to("Song") + " " + u.
     */
    private Intent createShareIntent() {
        Intent intent = null;
        String desc = "";
        if (audioService != null &&
                audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                desc = getString(R.string.listening_to, title);
            }
            AudioItem ai = audioService.getCurrentItem();
            if (ai != null &&
                    ai.isLink()) {
                // Append the item's URI.
                if (desc.length() > 0) {
                    desc += " ";
                }
                desc += ai.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Reached only when the service has no track or is missing, and the playlist has a
            // current index other than -1.
            desc = describeTrack(playlist.getCurrentItem());
        }
        // An empty description from either branch becomes listening_to with the app title, so the
        // share text is never empty.
        if (desc.length() == 0) {
            desc = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, this.themeId));
        }
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        return intent;
    }

    private void showProgressIndicator() {
        // Before the menu exists, the request is recorded in startProgressWhenReady and replayed
        // by onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void hideProgressIndicator() {
        // The pending flag is cleared too, so a menu built later does not show a stale spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Looks the seek bar up on every call. The bar is enabled only while the service plays this
     * playlist, and its max and progress use the units of getDuration() and getPosition().
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar)
                findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (audioService != null &&
                    isPlayingCurrentPlaylist()) {
                this.seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The maximum is set before the progress, so a progress within the new
                    // duration is not clamped to the old maximum.
                    this.seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    // A value of -1 from getPosition() or getDuration() shows as "0:00". The seek
                    // bar max is set from getDuration() without that check.
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // Schedules progressRunnable one second later only while isPlaying() holds. It
                    // also decides the play/pause buttons below.
                    if (audioService.isPlaying()) {
                        this.seekBar.postDelayed(progressRunnable,
                                1000);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // The listener is replaced on every call, so only one listener instance is
                // attached.
                this.seekBar
                        .setOnSeekBarChangeListener(new Audio101011SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Disabled when the service is missing or on another playlist, so the user cannot
                // seek a track this list does not own.
                this.seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the current playlist object to the manager through its static setter and asks it to
     * write Audio101011_playlist.json; the intent carries only the filename.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.weldenia.faraqkitir2017.Audio101011.PlaylistManager.action.SAVE",
                null, this, Audio101011_PlaylistManager.class);
        saveIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME",
                "Audio101011_playlist.json");
        // The static hand-off must come before startService, since the intent itself carries no
        // playlist.
        Audio101011_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the default handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and both indicator boxes; only views whose listener onCreate set
     * reach this method.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is given this playlist before the play intent, so TRACK_INDEX
                    // refers to it.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    // Start playing and make sure the service is running.
                    Intent i = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // Passes the playlist's current index, or 0 without a playlist. PLAYER_TYPE 0
                    // matches the bind intent in onStart.
                    i.putExtra("com.weldenia.faraqkitir2017.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    // PLAYER_TYPE 0 is the same value that onStart sends with its bind intent.
                    i.putExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE",
                            0);
                    startService(i);
                }
            } else if (id == R.id.pause) {
                // Pause and stop only send an intent; the buttons change when the resulting state
                // broadcast arrives.
                if (audioService != null) {
                    // Pause the current player.
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    // Stop the current player.
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Skip to the previous track.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // When the service is on another playlist, previous and next only move this
                    // playlist's current index and redraw the list; nothing plays.
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio101011.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.next) {
                // Skip to the next track.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.skip(SkipReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio101011.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Cycle shuffle states.
                PlayOrder playOrder = getPlaylistMode();
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and anything else becomes
                // SEQUENTIAL.
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycle repeat settings.
                RepeatMode repeatMode = getRepeatMode();
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // for each step.
                switch (repeatMode) {
                    case OFF:
                        // Repeat this track.
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        // Repeat all tracks in the playlist.
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        // Play once.
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The group id picks the action, and the item id carries the list position. An id of -1 goes
     * straight to the superclass, and unknown groups return the superclass result.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed = false;
        int index = item.getItemId();
        // onCreateContextMenu uses info.position as every item id, so ids are never -1 for those
        // entries.
        if (index != -1) {
            AudioItem audioItem = null;
            // Item ids hold the list position; add the offset to get the playlist index.
            index += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    // Set as ringtone.
                    if (ringtoneEnabled) {
                        setAsRingtone(index,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    // Set as notification sound.
                    if (notificationEnabled) {
                        setAsRingtone(index,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    // Set as alarm sound.
                    if (alarmEnabled) {
                        setAsRingtone(index,
                                RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Share.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String desc = describeTrack(audioItem);
                                if (desc.length() == 0) {
                                    desc = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this,
                                                    Audio101011.this.themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
                            } else {
                                Toast.makeText(Audio101011.this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audio101011.this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    // Track info.
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // showDialog(3) shows the progress dialog, and onPrepareDialog(3)
                            // reads currentItem to start the fetch, so the field must be set
                            // first.
                            currentItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Download and play when done.
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        // Downloads only cacheable items that are not live streams. setAsRingtone
                        // uses the same live-stream test to refuse an item.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            // With the cache service set, the download is requested directly and
                            // break skips the intent fallback. The third argument is true here and
                            // false in group 12, as AUTOPLAY is below.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                                break;
                            }
                            // Without the service object, an intent starts AudioCacheService with
                            // FROM_URI and AUTOPLAY true.
                            Intent cacheIntent =
                                    new Intent(
                                            "com.weldenia.faraqkitir2017.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI",
                                    audioItem.getUri());
                            cacheIntent.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY",
                                    true);
                            startService(cacheIntent);
                        }
                    }
                    break;
                case 12:
                    // Download only.
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        // Same tests as group 11, but AUTOPLAY and the direct call's third
                        // argument are false.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                                break;
                            }
                            Intent cacheIntent =
                                    new Intent(
                                            "com.weldenia.faraqkitir2017.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI",
                                    audioItem.getUri());
                            cacheIntent.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY",
                                    false);
                            startService(cacheIntent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the cache service object; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen index.
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Acts only when the service is playing this playlist and
                    // playlist.isCurrentIndex(index) holds.
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        // Groups 16 and 17 act only on the track this playlist has current while
                        // the service plays it. They send a pause or stop intent after refresh()
                        // and setAutoStart(false).
                        audioService.refresh();
                        audioService.setAutoStart(false);
                        // Pause the current player.
                        startService(new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoStart(false);
                        // Stop the current player.
                        startService(new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    // Remove from cache.
                    if (audioService != null && playlist != null) {
                        boolean refreshList = false;
                        // For the track being played, the service seeks to 0 and the cached
                        // position is reset. For any other track, only the cached position is
                        // reset, which needs the cache service; the list is redrawn only when
                        // something was reset.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoStart(false);
                            // Position to the beginning of the current track.
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(
                                        playlist.getItemUri(index), 0);
                            }
                            refreshList = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(
                                    playlist.getItemUri(index), 0);
                            refreshList = true;
                        }
                        if (refreshList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete the downloaded file.
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // A direct delete through the cache service skips the DELETE intent
                            // fallback.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(audioItem.getUri());
                                break;
                            }
                            Intent cacheIntent = new Intent(
                                    "com.weldenia.faraqkitir2017.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(cacheIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            } // end switch
            // Every handled group reports true, even when its guard skipped the action.
            processed = true;
        } else {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    /**
     * Sets up the controls, action bar and list, and restores saved dialog and title state. It
     * then obtains the playlist in one of three ways: a manager load when expandable, a direct
     * build from resource arrays otherwise, or no request when the manager is already loading or
     * expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub; NO_ID keeps the inflated root's own id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            View inflatedView =
                    stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                // The title colour is set in code over the layout's colour.
                final TextView trackTitle = (TextView) inflatedView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // Keep default text color in XML instead of resetting it to black.
                    }
                }
            }
        }
        // Play and pause are cached in fields for updatePlayPauseButtons; the other controls only
        // need the listener.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // themeId is looked up once; -1 marks it as not yet set.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeIndex((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.applyActionBar(actionBar,
                    false,
                    homeAsUpResolver.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // The background image is released again in onDestroy.
        backgroundImage =
                (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader
                    .load(
                            backgroundImage,
                            getResources(),
                            R.drawable.audio101011_background_image);
        }

        // Check for saved instance state from a previous run.
        boolean updateTrackInfoDialog = false;
        // Restores the track info and UI flags that onSaveInstanceState wrote. The list's own
        // state comes back separately through onRestoreInstanceState and onResume.
        if (savedInstanceState != null) {
            showingTrackInfo =
                    savedInstanceState.getBoolean("ShowingTrackInfo", false);
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String lastBadHtmlMessage = "got mLastBad7Html: " + lastBadHtml;
            currentItem = savedInstanceState.getParcelable(
                    "GettingTrackInfo");
            // A saved fetch item or an open info dialog forces a max age of 0 in the load below.
            updateTrackInfoDialog = currentItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(
                    "TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString(
                    "TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString(
                    "TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString(
                    "TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString(
                    "TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString(
                    "TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString(
                    "StatusText");
            // The title view exists by now because the controls were inflated above.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady", false);
            needRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction", false);
            expandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable", false);
        }
        // Only a start without saved state lets refreshList begin playback.
        pendingScrollRestore = savedInstanceState == null;
        // While the manager is already loading or expanding for this activity, no new request is
        // sent here.
        boolean existingPlaylist = Audio101011_PlaylistManager.isLoadingOrExpanding(this);
        // Determine if this playlist is expandable.
        if (!existingPlaylist) {
            // Expandability is computed from the track types and files arrays.
            expandable = Playlist.isExpandable(this,
                    R.array.Audio101011_track_types,
                    R.array.Audio101011_track_files);
        }
        if (!existingPlaylist) {
            // An expandable playlist enables the refresh action and requests the saved file.
            // 86400000 ms is 24 × 60 × 60 × 1000, one day, and 0 is passed while track info is
            // pending.
            if (expandable) {
                needRefreshAction = true;
                // Accept a saved playlist up to a day old, unless track info is being shown.
                loadPlaylist(showingTrackInfo || updateTrackInfoDialog ?
                        0l :
                        86400000L);
            } else {
                // A playlist that is not expandable is built on the spot from the four resource
                // arrays with the stored modes, so no manager round trip or refresh action is
                // needed.
                playlist = new PlaylistExpander(Audio101011.this)
                        .setId("Audio101011/playlist_545465_499528_101011")
                        .setTracks(Audio101011.this,
                                R.array.Audio101011_track_files,
                                R.array.Audio101011_track_titles,
                                R.array.Audio101011_track_descriptions,
                                R.array.Audio101011_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                // Populate the adapter.
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // Without saved state the flags are recomputed; with saved state they keep the
                // restored values.
                needRefreshAction = expandable = Playlist
                        .isExpandable(this,
                                R.array.Audio101011_track_types,
                                R.array.Audio101011_track_files);
            }
            // Shows the spinner when Audio101011_PlaylistManager.isExpanding(this) holds. The
            // PLAYLIST_EXPANDED broadcast or the expansion error hides it again.
            if (Audio101011_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.init(this);

        // The window manager's default display supplies the rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    /**
     * Offers actions only for an index that playlist.isValidIndex accepts. Ids carry the raw
     * position, and onContextItemSelected adds listOffset again. The ringtone entry needs a phone,
     * matching setAsRingtone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // menuInfo is an AdapterContextMenuInfo because only the list view is registered for
        // context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem item = playlist.getItem(listIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info, group 6, is offered only when the item exists; the other entries
                // only need a valid index.
                menu.add(6,
                        info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is hidden on devices reporting PHONE_TYPE_NONE, matching the
            // check in setAsRingtone.
            if (ringtoneEnabled && isPhoneAvailable()) {
                menu.add(1,
                        info.position, 0,
                        R.string.audio_context_menu_ringtone
                );
            }
            if (notificationEnabled) {
                menu.add(2,
                        info.position, 0,
                        R.string.audio_context_menu_notification_sound
                );
            }
            if (alarmEnabled) {
                menu.add(3,
                        info.position, 0,
                        R.string.audio_context_menu_alarm_sound
                );
            }
            if (shareEnabled) {
                menu.add(4,
                        info.position, 0,
                        R.string.audio_context_menu_share
                );
            }
        }
    }

    /**
     * Dialog 0 is the about box, 3 the indeterminate progress shown while track info loads, and 2
     * the track info view. Activity creates each id once and calls onPrepareDialog before every
     * showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(
                        Audio101011.this
                );
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(Audio101011.this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Backing out of the progress dialog runs Audio101011TaskCancelListener.
                progressDialog.setOnCancelListener(new Audio101011TaskCancelListener(this));
                break;
            case 2:
                // trackInfoView is kept so onPrepareDialog(2) and onSaveInstanceState can find its
                // child views.
                trackInfoView =
                        LayoutInflater.from(Audio101011.this).inflate(
                                R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(Audio101011.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Audio101011OkListener(this))
                        .setOnCancelListener(new Audio101011CancelListener(this))
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu and then the default menu into the same Menu. The share provider gets
     * an intent built now, so its text reflects the track playing when the menu was created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    // Share choices are ranked from the history in share_history.xml.
                    shareActionProvider
                            .setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(
                R.menu.default_options_menu, menu);

        // When no refresh action is wanted, the item is removed and the field cleared, so
        // showProgressIndicator only records a pending request.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata fetch and drops the references to the service, the fetch item and the
     * background drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        currentItem = null;
        this.audioService = null;

        // Both the image and the background drawable are cleared, so the view no longer holds what
        // ImageLoader set.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * position + listOffset gives the playlist index; negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Items not handled here go to ActionBarHelper's home handling and then to the superclass.
     * shuffle_mode_on and shuffle_mode_off leave processed false, so they also reach those
     * handlers after the mode is applied; the repeat items do the same when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        int sel = item.getItemId();
        switch (sel) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(),
                            null, this, this.audioService.getClass()));
                }
                // Yes, we handled this option.
                processed = true;
                break;
            case R.id.refresh:
                // Refresh saves the scroll position first, then rebuilds and re-expands the
                // playlist from resources.
                savePreferences();
                expandPlaylist();
                processed = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                processed = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            case R.id.goto_current_track:
                if (isPlayingCurrentPlaylist() && audioService.getCurrentItem() != null) {
                    // The service's playlist index becomes a list position by subtracting
                    // listOffset.
                    getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
                } else
                Toast.makeText(Audio101011.this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                processed = true;
                break;
        }
        if (!processed) {
            // Check to see if it was a command that ActionBar can handle for us.
            processed = ActionBarHelper.handleHomeSelected(this, item);
            if (!processed) {
                processed = super.onOptionsItemSelected(item);
            }
        }
        return processed;
    }

    /**
     * savePreferences runs on every pause, so the scroll position and player state are written
     * before the process can be stopped.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePreferences();
        retainingInstance = false;
    }

    /**
     * For id 2, fills the track info view, hiding the heading, divider and text of each empty
     * field. For id 3, starts the fetch for currentItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (textView != null) {
                        // A missing title shows track_has_no_title instead of hiding the section.
                        if (trackInfoTitle != null &&
                                trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string
                                    .track_has_no_title));
                        }
                    }
                    // Artist, album, year, stream and description sections all follow one pattern:
                    // heading, divider and text visible with the text set, or all three gone.
                    // Absent views are skipped.
                    View heading = trackInfoView.findViewById(R.id
                            .artist_heading);
                    View line = trackInfoView.findViewById(R.id
                            .artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id
                            .artist_text);
                    if (trackInfoArtist != null &&
                            trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id
                            .album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id
                            .album_text);
                    if (trackInfoAlbum != null &&
                            trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id
                            .year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id
                            .year_text);
                    if (trackInfoYear != null &&
                            trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id
                            .shoutcast_heading);
                    line = trackInfoView.findViewById(R.id
                            .shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id
                            .shoutcast_text);
                    if (trackInfoShoutcast != null &&
                            trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id
                            .description_heading);
                    line = trackInfoView.findViewById(R.id
                            .description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id
                            .description_text);
                    if (trackInfoDescription != null &&
                            trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView
                                    .setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // Scroll to the previous position.
                            ScrollView scrollView =
                                    (ScrollView) trackInfoView
                                            .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the view has been laid
                                // out.
                                scrollView.post(new Audio101011ScrollRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Each loader stores itself in metadataTask, so onDestroy can cancel it.
            AudioItem item = currentItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    // Live streams are fetched by URI with MetadataFetchTask, unless
                    // the URI matches lastBadHtml. In that case the AudioResult.empty() result is
                    // posted right away.
                    if (isNewTrackInfo(item.getUri())) {
                        // A fresh URI starts MetadataFetchTask with Audio101011ErrorListener for
                        // the item.
                        currentItem = item;
                        Audio101011ErrorListener callback =
                                new Audio101011ErrorListener(this, item);
                        MetadataFetchTask fetchTask =
                                new MetadataFetchTask(callback);
                        metadataTask = fetchTask;
                        fetchTask.execute(item.getUri());
                    } else {
                        // Post result to UI thread.
                        postTrackInfoResult(item, AudioResult.empty());
                    }
                } else {
                    currentItem = item;
                    Audio101011TrackInfoCallback callback =
                            new Audio101011TrackInfoCallback(this, item);
                    // Asset items are read from the app's assets; all others go to
                    // LocalTrackTask by URI.
                    if (item.isAsset()) {
                        // Asset items are opened with AssetManager.openFd from the playlist
                        // folder.
                        MetadataLoadTask localMetadataTask =
                                new MetadataLoadTask(callback
                                );
                        metadataTask = localMetadataTask;
                        // Asset is found in an asset folder.
                        try {
                            String trackPath = item.getUri();
                            // A playlist not yet loaded gives no folder. Example: folder
                            // "Audio101011/x" and URI "t1.mp3" give "Audio101011/x/t1.mp3". An
                            // empty folder leaves the URI unchanged.
                            String podcastFolder =
                                    playlist != null ? playlist.getFolder() : null;
                            // A null or empty folder leaves the URI unchanged as the asset path.
                            if (podcastFolder != null &&
                                    !"".equals(podcastFolder)) {
                                trackPath = podcastFolder + "/" +
                                        trackPath;
                            }
                            localMetadataTask
                                    .execute(getAssets().openFd(trackPath));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared as
                            // postTrackInfoResult does, and Audio101011TrackInfoRunnable is posted
                            // for the item.
                            e.printStackTrace();
                            metadataTask = null;
                            currentItem = null;
                            if (handler != null) {
                                handler.post(new Audio101011TrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        // Any non-asset item is read by LocalTrackTask from its URI.
                        LocalTrackTask localTrackTask = new LocalTrackTask(
                                callback
                        );
                        metadataTask = localTrackTask;
                        localTrackTask.execute(item.getUri());
                    }
                }
            } else {
                // A null currentItem posts Audio101011TrackInfoErrorRunnable instead of starting a
                // task.
                if (handler != null) {
                    handler.post(new Audio101011TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Each time the menu is prepared, checks the submenu entries that match the stored shuffle and
     * repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem item =
                        subMenu.findItem(
                                getPlaylistMode() == PlayOrder.SEQUENTIAL ?
                                        R.id.shuffle_mode_off :
                                        R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int modeId;
                switch (repeatMode) {
                    case OFF:
                        modeId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        modeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        modeId = R.id.repeat_mode_all;
                        break;
                    default:
                        modeId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = subMenu.findItem(modeId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed. EXPANDED status triggers a fresh expansion,
        // SAVED a reload that accepts a file up to a day old; other statuses change nothing.
        if (expandable) {
            ActivityTracker.onRestart();
            PlaylistStatus plStatus = Audio101011_PlaylistManager.readStatus(this);
            if (plStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (plStatus == PlaylistStatus.SAVED) {
                // Reload the saved playlist in the background.
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Only the list state is taken here; it waits in savedListState until onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, any fetch item still pending and every field that onCreate reads back.
     * The keys must match those read in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (currentItem != null) {
            outState.putParcelable("GettingTrackInfo",
                    currentItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // Track info dialog.
        if (showingTrackInfo && trackInfoView != null) {
            View trackInfoScrollView =
                    trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                // The scroll offset is read from the live dialog only while it shows; otherwise
                // the key is absent and onCreate reads 0.
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY",
                        trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription",
                trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady",
                startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", expandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService and registers the three receivers. Each receiver is created only while
     * its field is null, and onStop clears the fields, so every registration is paired with one
     * unregistration.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        // The stream type preference is read again on every start.
        streamType = PodcastPreferences.getStreamType(this);
        if (!bound &&
                !bindRequested) {
            // Start the audio service.
            bindRequested = true;
            // The START action with PLAYER_TYPE 0 is used only to bind; BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent startIntent = new Intent("com.weldenia.faraqkitir2017.audio.action.START",
                    null, this, AudioService.class);
            startIntent.putExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE",
                    0);
            bindService(startIntent,
                    audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.weldenia.faraqkitir2017.broadcast.STATE_CHANGED");
            filter.addAction("com.weldenia.faraqkitir2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldenia.faraqkitir2017.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.faraqkitir2017.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.faraqkitir2017.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to each filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.faraqkitir2017.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.weldenia.faraqkitir2017.Audio101011.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.faraqkitir2017.Audio101011.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.faraqkitir2017.Audio101011.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.faraqkitir2017.Audio101011.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.faraqkitir2017.Audio101011.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // While no service is set, updateSeekBar just disables the bar.
        updateSeekBar();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager's
     * isSavingOrExpanding(this) holds, cancels infoTask, unbinds, unregisters the receivers and
     * clears the cached views.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Save the playlist unless the playlist manager says otherwise.
        if (expandable &&
                !Audio101011_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // Cancels the task passing true, which lets a running task be interrupted.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        if (bound || bindRequested) {
            // unbindService is also called when only a bind was requested, since bindService
            // registers the connection even before it connects.
            unbindService(audioServiceConnection);
            bound = false;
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
        // The cached views are dropped so that setTrackTitle and updateSeekBar look them up again.
        trackTitleView = null;
        seekBar = null;
        // Also clears any pending spinner request.
        hideProgressIndicator();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

}
