/*
 * Shows a fixed playlist in a list with transport controls and drives a bound AudioService by
 * sending it start intents. The playlist is either built straight from resource arrays or, when
 * expandable, loaded from or expanded into a JSON file by Audio101005_PlaylistManager, whose
 * broadcasts come back to PlaylistManagerReceiver while player broadcasts go to
 * AudioServiceReceiver. The receivers and the service binding exist from onStart to onStop.
 * Shuffle and repeat modes live in shared preferences and are copied onto both the activity's
 * playlist and the service's. The static package methods let the receiver and callback classes
 * reach private members and fields.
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

public class Audio101005 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids: 0 is the about dialog, 2 shows track info and 3 shows progress while track info
     * is fetched.
     */
    private static final int DIALOG_FETCHING_INFO = 3;
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Context-menu group ids; each item's id is the list position, and onContextItemSelected
     * dispatches on the group.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static boolean mainFlag = true;
    /**
     * Decides in onCreate whether the action bar shows home-as-up.
     */
    private static HomeAsUpResolver themeProvider = new HomeAsUpResolver();
    /**
     * Non-null exactly from registration in onStart to unregistration in onStop, as are the other
     * two receiver fields.
     */
    private Audio101005$PlaylistManagerReceiver playlistManagerReceiver;
    private LoadTask loadTask;
    /**
     * Created in onCreateDialog for the track info dialog, filled in onPrepareDialog and read for
     * its scroll position in onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info text; saved only while the dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Track info dialog contents, written by applyTrackInfo, carried across recreation by the
     * instance state and shown by onPrepareDialog, which hides any section whose value is null or
     * empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched, from the context menu choice until loadMetadata or
     * an error clears it; saved as GettingTrackInfo so a recreated activity fetches again.
     */
    AudioItem pendingItem;
    /**
     * Running fetch for pendingItem; onDestroy cancels it.
     */
    LoadTask metadataTask;
    /**
     * Value hasTrackChanged compares with; a live stream whose URI equals it gets an empty result
     * instead of a fetch. volatile so a write from another thread is seen here.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist goes through the playlist manager service; then onRestart reloads it
     * and onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * True only after a create with no saved state; refreshList uses it once to start track 0,
     * then clears it.
     */
    boolean needsInitialSync;
    private int lastRotation = -1;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * -1 until onCreate reads the theme index from ActionBarHelper.
     */
    int themeIndex = -1;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume.
     */
    private Parcelable listState;
    /**
     * Refresh action item; null before the menu exists or when the item was removed because
     * refreshNeeded is false.
     */
    private MenuItem refreshItem;
    /**
     * A spinner asked for while refreshItem was null; onCreateOptionsMenu shows it once the item
     * exists.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists.
     */
    private boolean refreshNeeded;
    boolean showingTrackInfo;
    /**
     * Added to a list position to get a playlist index, and subtracted for the reverse.
     */
    private int listOffset;
    /**
     * The activity's own playlist; isPlayingPlaylist compares it with the one the service holds.
     */
    Playlist playlist;
    CacheManager cacheManager;
    /**
     * View references looked up lazily; seekBar and trackTitleView are cleared in onStop and found
     * again on their next use.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle, kept even with no view and saved as StatusText.
     */
    String statusText;
    /**
     * Bound player service; null before binding and after onDestroy.
     */
    AudioService audioService;
    private Audio101005$AudioServiceReceiver audioServiceReceiver;
    boolean serviceStarted;
    /**
     * Cache service for downloads, saved positions and isCached; the context menu falls back to
     * start intents when it is null.
     */
    AudioCacheService cacheService;
    private Audio101005$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private StreamType streamType = StreamType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the shown one instead of queueing
     * behind it.
     */
    private Toast toast = null;
    /**
     * onStart binds only when neither serviceBound nor serviceBindRequested is set, and onStop
     * unbinds when either is set.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Switches for the context-menu sound and share items and for the share action in the options
     * menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it run there.
     */
    private final Handler uiHandler = new Handler();
    /**
     * playerConnection is bound in onStart and, when not yet bound, in playTrack.
     */
    private ServiceConnection playerConnection = new AltAudioServiceConnection(this);
    private ServiceConnection secondaryConnection = new AltCacheServiceConnection(this);
    /**
     * Blinks the current time while paused, through startTimeBlink and stopTimeBlink.
     */
    MusicControlsHelper loadingIndicator = new MusicControlsHelper(new AltBlinkRunnable(this));
    /**
     * Posted by updateSeekBar one second after each update while the service is playing.
     */
    Runnable positionUpdater = new AltProgressUpdateRunnable(this);

    // The static helpers below are called by the receivers and callbacks, which live in their own classes.
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Builds the share line for one item. The title comes first, then whichever of album, artist
     * and year are non-empty, in parentheses and separated by commas. For example, title "Song",
     * no album, artist "A" and year "1999" give "Song (A, 1999)". Link items also get their URI
     * appended after a space. With no title the URI alone is used, and with a null item an empty
     * string is used. A non-empty result is wrapped in the listening_to format; an empty one
     * stays empty, so callers use the app label.
     */
    private String describeItem(AudioItem item) {
        String artist;
        if (item != null) {
            artist = item.getTitle();
            if (artist != null && artist.length() > 0) {
                boolean hasAlbum = true;
                boolean hasArtist = true;
                boolean hasYear = true;
                String album = item.getAlbum();
                String artistName = item.getArtist();
                String year = item.getYear();
                if (album == null || album.length() <= 0) {
                    hasAlbum = false;
                }
                if (artistName == null || artistName.length() <= 0) {
                    hasArtist = false;
                }
                if (year == null || year.length() <= 0) {
                    hasYear = false;
                }
                if (hasAlbum || hasArtist || hasYear) {
                    artist = artist + " (";
                    if (hasAlbum) {
                        artist = artist + album;
                        if (hasArtist) {
                            artist = artist + ", " + artistName;
                        }
                        if (hasYear) {
                            artist = artist + ", " + year;
                        }
                    } else if (hasArtist) {
                        artist = artist + artistName;
                        if (hasYear) {
                            artist = artist + ", " + year;
                        }
                    } else if (hasYear) {
                        artist = artist + year;
                    }
                    artist = artist + ")";
                }
                if (item.isLink()) {
                    if (artist.length() > 0) {
                        artist = artist + " ";
                    }
                    artist = artist + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    artist = item.getUri();
                } else {
                    artist = "";
                }
            }
        } else {
            artist = "";
        }
        return artist.length() > 0 ? getString(R.string.listening_to, artist) : "";
    }

    /**
     * type is a RingtoneManager type (ringtone, notification or alarm), the same types
     * ringtoneTypeName accepts. External storage must be mounted, and live streams are refused.
     * TYPE_RINGTONE also needs isCdmaPhone() to be true; otherwise the "on wifi" toast is shown. The work
     * itself is done by SetRingtoneService, whose result comes back to SetRingtoneReceiver.
     */
    private void setSound(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (this.playlist != null) {
                // An out-of-range position leaves item null, which reports the could-not-get-item
                // toast.
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams are refused before the sound type is looked at.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (isCdmaPhone() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file if it is no older than maxAgeMillis.
     * The reply is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, after which the receiver calls
     * expandPlaylist. Callers pass 0 or 86400000, which is 24 × 60 × 60 × 1000 ms, one day.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.action.LOAD", null, this, Audio101005_PlaylistManager.class);
        intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", "Audio101005_playlist.json");
        intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Shows the playlist in the list: the adapter is built on first use and otherwise given the
     * new playlist, then the scroll position from savePosition is restored. A null view does
     * nothing at all.
     */
    private void refreshList(ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio101005));
            } else {
                // Assumes any existing adapter is the PlaylistAdapter created above.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences p = getPreferences(MODE_PRIVATE);
            if (p != null) {
                int index = p.getInt("listIndex", 0);
                int top = p.getInt("listTop", 0);
                // Defaults of 0 and 0 put the list at its first row when no position was saved.
                getListView().setSelectionFromTop(index, top);
            }
            // On a fresh create only, track 0 starts if the service is idle or busy with another
            // playlist, so a service already on this playlist keeps playing. Once playlist and
            // service both exist the flag is cleared whether or not a track starts.
            if (this.needsInitialSync && this.playlist != null && this.audioService != null) {
                boolean isPlaying = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || (this.audioService.isActive() && !isPlaying)) {
                    playTrack(0);
                }
                this.needsInitialSync = false;
            }
        }
    }

    static void showPlaylist(Audio101005 audio, ListView view) {
        audio.refreshList(view);
    }

    /**
     * Fills the track info fields from an item and an optional fetch result; item must not be
     * null. AudioResult.empty() is compared by identity and treated like null. With a song title,
     * the title becomes item title, a blank line, then song title. The stream section lists online
     * or offline (a non-zero status means online), current and unique listeners, peak, maximum and
     * bitrate, one per line. Artist, album and year are emptied, so those dialog sections stay
     * hidden.
     */
    static void applyTrackInfo(Audio101005 audio, AudioItem item, AudioResult result) {
        if (result != null && result != AudioResult.empty()) {
            String newline = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(result.getStatus() != 0
                    ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(newline)
                    .append(audio.getString(R.string.metadata_current_listeners,
                    result.getCurrentListeners(), result.getUniqueListeners())).append(newline)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                    result.getPeakListeners())).append(newline)
                    .append(audio.getString(R.string.metadata_max_listeners,
                    result.getMaxListeners())).append(newline)
                    .append(audio.getString(R.string.metadata_bitrate,
                    result.getBitrate())).toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * Ends a fetch: the task and pendingItem are cleared first, so a later recreation does not
     * fetch again, then AltPlayItemRunnable is posted with the item and result to run on the
     * handler's thread.
     */
    private void loadMetadata(AudioItem item, AudioResult result) {
        this.metadataTask = null;
        this.pendingItem = null;
        if (this.uiHandler != null) {
            this.uiHandler.post(new AltPlayItemRunnable(this, item, result));
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    return;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    return;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    return;
            }
        }
    }

    /**
     * Applies the order to the activity's playlist, shuffling it for SHUFFLE, then to the
     * service's playlist, stores it as PLAYLIST_MODE and updates the indicator. A null or empty
     * msg shows no toast; the options-menu callers pass null.
     */
    private void setPlaylistMode(PlayOrder mode, String msg) {
        if (this.playlist != null) {
            this.playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            // The service copy is shuffled only when there is no activity playlist or hasSameOrder
            // reports that its order differs from the activity playlist's.
            if (mode == PlayOrder.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences settings = getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // getPlaylistMode reads this name back with valueOf, so the stored value must stay
                // a PlayOrder constant name.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    return;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    return;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    return;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    return;
            }
        }
    }

    /**
     * Same pattern as setPlaylistMode for repeat: service, activity playlist, indicator, the
     * REPEAT_MODE preference and an optional toast; repeat needs no reshuffle.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences settings = getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Pause is shown only while playing AND the service is on this activity's playlist; otherwise
     * Play is shown. The buttons are looked up lazily
     * because onStop does not clear them.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause;
        if (playing && isPlayingPlaylist()) {
            showPause = true;
        } else {
            showPause = false;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean isPlaybackLogEnabled() {
        return true;
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * cache service gives for that URI.
     */
    static boolean isCached(Audio101005 audio, String uri) {
        return audio.cacheService != null && uri != null && uri.length() > 0 && new File(audio.cacheService.getFilePath(uri)).exists();
    }

    /**
     * False for null or for the value held in lastBadHtml; onPrepareDialog then delivers an empty
     * result instead of fetching.
     */
    private boolean hasTrackChanged(String html) {
        if (html == null || html.equals(this.lastBadHtml)) {
            return false;
        }
        return true;
    }

    /**
     * Plays an index: marks it current, hands the playlist to the service, turns auto start off
     * and sends the service's play action with TRACK_INDEX. A list adapter must already exist,
     * since getItem is called on it directly; a null item or service sends nothing.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);
        if (selectedItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoStart(false);
            Intent startIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            startIntent.putExtra("com.weldenia.faraqkitir2017.extra.TRACK_INDEX", index);
            startService(startIntent);
            // Cleared so the next updateSeekBar takes the title from the service.
            this.trackTitleView = null;
            // When not yet bound, binds with the same intent instead of updating the seek bar now.
            if (this.serviceBound) {
                updateSeekBar();
            } else {
                this.serviceBindRequested = true;
                bindService(startIntent, this.playerConnection, BIND_AUTO_CREATE);
            }
        }
    }

    static void deliverMetadata(Audio101005 audio, AudioItem item, AudioResult result) {
        audio.loadMetadata(item, result);
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    static void syncServicePlaylist(Audio101005 audio, Playlist newPlaylist) {
        if (audio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service plays something other than the activity's current playlist,
                // sync goes on only if that is the same playlist as the new one; otherwise the
                // service is left untouched.
                if (!servicePlaylist.matches(audio.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index if it still points at the service's current item;
                    // otherwise the new copy is searched for that item, then for its URI. Example:
                    // the current item at index 4 of the old copy and 7 of the new one gives 7. An
                    // index the new copy rejects is not applied.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem curItem = audio.audioService.getCurrentItem();
                        if (curItem != null) {
                            index = newPlaylist.indexOf(curItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(curItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new copy takes the service's player state whether or not an index was
                // carried.
                newPlaylist.setPlayerState(audio.audioService.getState());
            }
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.refresh();
        }
    }

    static void updatePlayPause(Audio101005 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    private void showToast(String msg) {
        // Null or empty messages are dropped.
        if (msg != null && msg.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(msg);
                this.toast.show();
            }
        }
    }

    static boolean isPositionLogEnabled() {
        return false;
    }

    static boolean checkTrackChanged(Audio101005 audio, String html) {
        return audio.hasTrackChanged(html);
    }

    /**
     * Only the three RingtoneManager types are valid; any other value throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    private void setTotalTime(String total) {
        if (this.timeTotalView == null) {
            this.timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (this.timeTotalView != null) {
            this.timeTotalView.setText(total);
        }
    }

    static boolean isNowPlayingLogEnabled() {
        return true;
    }

    /**
     * Static setter for the callback classes; returns the value it stores.
     */
    static int resetTrackInfoScroll(Audio101005 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    final void setCurrentTime(String time) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(time);
        }
    }

    static boolean isCacheLogEnabled() {
        return false;
    }

    static AudioItem clearPendingItem(Audio101005 audio) {
        audio.pendingItem = null;
        return null;
    }

    /**
     * Builds a playlist with this activity's id, modes and owner, without giving the builder any
     * track arrays, makes it the manager's current playlist and asks the manager to fill it from
     * the four resource arrays and save it. The refresh spinner runs until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING broadcast. If the build fails, a toast is shown and the list is redrawn with
     * the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio101005_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this).setId("Audio101005/playlist_545465_499528_101005").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Audio101005_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILES_RES_ID", R.array.Audio101005_track_files);
            intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio101005_track_titles);
            intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio101005_track_descriptions);
            intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio101005_track_types);
            intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", "Audio101005_playlist.json");
            intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshIndicator();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        refreshList(getListView());
    }

    /**
     * The text is stored even when the view is absent, so it survives in StatusText.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    static LoadTask clearMetadataTask(Audio101005 audio) {
        audio.metadataTask = null;
        return null;
    }

    /**
     * Reads REPEAT_MODE with default OFF; valueOf throws if the stored name is not a RepeatMode
     * constant. Since valueOf never returns null, the fallbacks below run only when
     * getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", 0);
        if (settings != null) {
            mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getRepeatMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same as getRepeatMode for PLAYLIST_MODE, with default SEQUENTIAL and the same fallbacks.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences settings = getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", 0);
        if (settings != null) {
            mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlayOrder();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top pixel offset (0 when the list has no child views)
     * for refreshList, plus the playlist's player state and current index.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int position = child == null ? 0 : child.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", position);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both service and playlist exist and the service's playlist isSameAs this one.
     */
    final boolean isPlayingPlaylist() {
        return (this.audioService == null || this.playlist == null || !this.playlist.isSameAs(this.audioService.getPlaylist())) ? false : true;
    }

    /**
     * Stops blinking and forces the time visible; does nothing unless both the indicator and the
     * time view exist.
     */
    static void stopTimeBlink(Audio101005 audio) {
        if (audio.loadingIndicator != null && audio.timeCurrentView != null) {
            audio.loadingIndicator.stopBlinking();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only PHONE_TYPE_NONE gives false, so any device with a phone radio gives true. A
     * missing TelephonyManager also gives true.
     */
    private boolean isCdmaPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the plain-text share intent. With a track loaded in the service, the service's
     * now-playing text (unless empty or no_track) plus a link item's URI is used; otherwise
     * describeItem of the playlist's current item. If both give nothing, the title from
     * ActionBarHelper is shared.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (this.audioService == null || !this.audioService.hasTrack()) {
            if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                shareText = describeItem(this.playlist.getCurrentItem());
            }
        } else {
            String currentTrackLabel = this.audioService.getNowPlayingText();
            if (!(currentTrackLabel == null || currentTrackLabel.length() <= 0 || currentTrackLabel.equals(getString(R.string.no_track)))) {
                shareText = getString(R.string.listening_to, currentTrackLabel);
            }
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.isLink()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + currentItem.getUri();
            }
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, shareText);
        return i;
    }

    /**
     * With the menu item present the spinner shows and no request stays pending; without it,
     * refreshInProgress remembers the request for onCreateOptionsMenu.
     */
    private void showRefreshIndicator() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
            return;
        }
        this.refreshInProgress = true;
    }

    /**
     * Finds the seek bar if needed, then shows position 0 and 0:00.
     */
    static void resetSeekBar(Audio101005 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    /**
     * Also drops a pending spinner request.
     */
    final void hideRefreshIndicator() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.refreshInProgress = false;
    }

    /**
     * Looks the seek bar up again on every call. It is disabled unless the service is on this
     * playlist; otherwise its maximum is the duration, its progress the position (-1 gives 0 and
     * 0:00), and the total time is shown. While playing, positionUpdater runs 1000 ms later. The
     * listener and play/pause buttons are refreshed on each enabled call.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService == null || !isPlayingPlaylist()) {
                this.seekBar.setEnabled(false);
                return;
            }
            this.seekBar.setEnabled(true);
            if (this.audioService.hasTrack()) {
                this.seekBar.setMax(this.audioService.getDuration());
                // The title is taken from the service only when trackTitleView is null, as after
                // playTrack or onStop.
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int currentTime = this.audioService.getPosition();
                if (currentTime != -1) {
                    this.seekBar.setProgress(currentTime);
                    setCurrentTime(TimeFormatter.format(currentTime));
                } else {
                    this.seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = this.audioService.getDuration();
                if (duration != -1) {
                    setTotalTime(TimeFormatter.format(duration));
                } else {
                    setTotalTime("0:00");
                }
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.positionUpdater, 1000);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            this.seekBar.setOnSeekBarChangeListener(new AltProgressSeekListener(this));
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The manager's current playlist is set before the service starts, so the SAVE request finds
     * this playlist as current.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.action.SAVE", null, this, Audio101005_PlaylistManager.class);
        intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", "Audio101005_playlist.json");
        Audio101005_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    static void startTimeBlink(Audio101005 audio) {
        if (audio.loadingIndicator != null) {
            audio.loadingIndicator.startBlinking();
        }
    }

    /**
     * Both modes come from preferences, not from either playlist.
     */
    static void updateModeIndicators(Audio101005 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio101005 audio) {
        audio.playTrack(0);
    }

    static boolean clearInitialSync(Audio101005 audio) {
        audio.needsInitialSync = false;
        return false;
    }

    static CacheManager clearCacheManager(Audio101005 audio) {
        audio.cacheManager = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // Play gives the service this playlist first, then asks for the current index
                    // (0 without a playlist) with PLAYER_TYPE 0.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intentQueued = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intentQueued.putExtra("com.weldenia.faraqkitir2017.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intentQueued.putExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE", 0);
                    startService(intentQueued);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // With the service on this playlist, previous and next go to the service;
                // otherwise only the activity playlist's position moves and the list redraws, with
                // no playback.
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(prevIntent);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter list = (BaseAdapter) getListAdapter();
                    if (list != null) {
                        list.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(nextIntent);
                } else if (this.playlist != null) {
                    this.playlist.skip(SkipReason.MANUAL);
                    BaseAdapter list = (BaseAdapter) getListAdapter();
                    if (list != null) {
                        list.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Menu item ids are list positions, so listOffset is added back to get the playlist index.
     * Items with id -1 go straight to the superclass. Group 3 maps to TYPE_ALARM.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        if (item.getItemId() != -1) {
            int index = item.getItemId() + this.listOffset;
            Intent i;
            switch (item.getGroupId()) {
                case MENU_GROUP_RINGTONE:
                    if (this.ringtoneEnabled) {
                        setSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_GROUP_NOTIFICATION:
                    if (this.notificationEnabled) {
                        setSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_GROUP_ALARM:
                    if (this.alarmEnabled) {
                        setSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares one item's describeItem text, or the app title when that text is empty.
                case MENU_GROUP_SHARE:
                    if (this.shareEnabled) {
                        i = null;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(index);
                            if (audioItem != null) {
                                String shareText = describeItem(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
                                }
                                i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;
                // Remembers the item and opens the fetching dialog; onPrepareDialog starts the
                // fetch.
                case MENU_GROUP_TRACK_INFO:
                    if (this.playlist != null) {
                        AudioItem itemClicked = this.playlist.getItem(index);
                        if (itemClicked != null) {
                            itemClicked.getType().isLiveStream();
                            this.pendingItem = itemClicked;
                            showDialog(DIALOG_FETCHING_INFO);
                        }
                    }
                    break;
                // Groups 11 and 12 download a cacheable, non-live item and differ only in the last
                // download argument and the AUTOPLAY extra, true for 11 and false for 12. With the
                // cache service bound, break skips the fallback DOWNLOAD intent.
                case 11:
                    if (this.playlist != null) {
                        AudioItem itemToCache = this.playlist.getItem(index);
                        if (itemToCache != null && itemToCache.isCacheable() && !itemToCache.getType().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.download(itemToCache.getUri(), false, true);
                                break;
                            }
                            i = new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", itemToCache.getUri());
                            i.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY", true);
                            startService(i);
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem itemToCache2 = this.playlist.getItem(index);
                        if (itemToCache2 != null && itemToCache2.isCacheable() && !itemToCache2.getType().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.download(itemToCache2.getUri(), false, false);
                                break;
                            }
                            i = new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", itemToCache2.getUri());
                            i.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY", false);
                            startService(i);
                        }
                    }
                    break;
                // Cancels a download; needs the bound cache service.
                case 13:
                    if (this.playlist != null && this.cacheService != null) {
                        AudioItem itemToDelete = this.playlist.getItem(index);
                        if (itemToDelete != null) {
                            this.cacheService.cancelDownload(itemToDelete.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the item.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pause (16) and stop (17) act only when the item is the current track of the
                // playlist the service holds.
                case 16:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refresh();
                        this.audioService.setAutoStart(false);
                        Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refresh();
                        this.audioService.setAutoStart(false);
                        Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                // Resets a saved position to 0. The current track of the service's playlist is
                // also sought to 0; any other track only has its cached position reset, which
                // needs the cache service. The list redraws when anything changed.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.refresh();
                            this.audioService.setAutoStart(false);
                            this.audioService.seekTo(0);
                            if (this.cacheService != null) {
                                this.cacheService.setPosition(this.playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else if (this.cacheService != null) {
                            this.cacheService.setPosition(this.playlist.getItemUri(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file through the bound service, or by a DELETE intent when it
                // is not bound.
                case 19:
                    if (this.playlist != null) {
                        AudioItem itemToDelete2 = this.playlist.getItem(index);
                        if (itemToDelete2 != null) {
                            if (this.cacheService != null) {
                                this.cacheService.deleteCached(itemToDelete2.getUri());
                                break;
                            }
                            Intent intent = new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", itemToDelete2.getUri());
                            startService(intent);
                        }
                    }
                    break;
                // Unknown groups return the superclass result without setting handled.
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean needRefreshAction = false;
        setContentView(R.layout.audio_list);
        // Inflates the control bar into the stub; -1 is View.NO_ID, so the inflated layout keeps
        // its own id. A failed inflation hides the stub.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(-1);
            View inflated = musicControls.inflate();
            if (inflated == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // An unparseable colour leaves the default text colour.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Wires the control buttons and the two mode boxes to onClick.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton btnPrev = (ImageButton) findViewById(R.id.prev);
        if (btnPrev != null) {
            btnPrev.setOnClickListener(this);
        }
        ImageButton btnNext = (ImageButton) findViewById(R.id.next);
        if (btnNext != null) {
            btnNext.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        if (this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.getThemeIndex((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.applyActionBar(actionBar, false, themeProvider.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.load(this.backgroundImage, getResources(), R.drawable.audio101005_background_image);
        }
        // Restores what onSaveInstanceState stored; a pending fetch or a shown dialog sets
        // needRefreshAction.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + this.lastBadHtml;
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            boolean needTrackInfo = this.pendingItem != null ? true : this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            needRefreshAction = needTrackInfo;
        }
        // Only a fresh create asks refreshList to start track 0.
        this.needsInitialSync = savedInstanceState == null;
        // While the manager is already loading or expanding, no new request is sent, and the
        // spinner shows only for an expansion.
        if (Audio101005_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio101005_track_types, R.array.Audio101005_track_files);
                this.refreshNeeded = this.playlistExpandable;
            }
            if (Audio101005_PlaylistManager.isExpanding(this)) {
                showRefreshIndicator();
            }
        } else {
            // Expandable playlists go through the manager with an age limit of 0 when track info
            // is being restored and one day otherwise; others are built directly from the resource
            // arrays and shown at once.
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio101005_track_types, R.array.Audio101005_track_files);
            if (this.playlistExpandable) {
                this.refreshNeeded = true;
                loadPlaylist((this.showingTrackInfo || needRefreshAction) ? 0L : 86400000L);
            } else {
                this.playlist = new PlaylistExpander(this).setId("Audio101005/playlist_545465_499528_101005").setTracks(this, R.array.Audio101005_track_files, R.array.Audio101005_track_titles, R.array.Audio101005_track_descriptions, R.array.Audio101005_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume here.
        setVolumeControlStream(3);
        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.init(this);
        // Records the display rotation at creation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Each item's id is the list position and onContextItemSelected adds listOffset back;
        // positions outside the playlist get no items. The ringtone item needs isCdmaPhone, as
        // setSound does.
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast assumes the menu comes from the list registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && isCdmaPhone()) {
                menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(MENU_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(MENU_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return AboutDialogHelper.createAboutDialog(this);
            case DIALOG_TRACK_INFO:
                // Kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener5(this)).setOnCancelListener(new TrackInfoCancelListener5(this)).create();
            case DIALOG_FETCHING_INFO:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new GettingTrackInfoCancelListener5(this));
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share intent is built now, so it reflects the track at menu creation.
        if (this.shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when refreshNeeded, and a pending spinner request is applied
        // to it.
        if (this.refreshNeeded) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                showRefreshIndicator();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService svc = this.audioService;
        // Cancels any metadata fetch and drops the service and background image references,
        // detaching the image drawables from the view.
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Plays the clicked row; a negative index is ignored.
        int index = this.listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intentStop = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intentStop);
                }
                itemSelected = true;
                break;
            // Saves the scroll position before re-expanding so refreshList can restore it.
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                itemSelected = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                itemSelected = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            // Repeat items need a playlist; without one they fall through to the default handling
            // below.
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    itemSelected = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    itemSelected = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    itemSelected = true;
                }
                break;
            // Scrolls to the service's current index shifted by listOffset, or toasts when this
            // playlist is not playing.
            case R.id.goto_current_track:
                if (isPlayingPlaylist() && this.audioService.getCurrentItem() != null) {
                    getListView().setSelection(this.audioService.getPlaylist().getCurrentIndex() - this.listOffset);
                } else
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                itemSelected = true;
                break;
            default:
                break;
        }
        // Unhandled items go to the home-button helper, then to the superclass.
        if (!itemSelected) {
            if (ActionBarHelper.handleHomeSelected(this, item)) {
                itemSelected = true;
            } else if (super.onOptionsItemSelected(item)) {
                itemSelected = true;
            }
        }
        return itemSelected;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Stores the scroll position that refreshList restores.
        savePosition();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before each showing, including after recreation, so a restored pendingItem restarts
        // its fetch.
        super.onPrepareDialog(id, dialog);
        TextView text;
        // Each section (artist, album, year, stream, description) shows its heading, rule and text
        // only when its value is non-empty; an empty title shows track_has_no_title.
        if (id == DIALOG_TRACK_INFO) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                text = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        text.setText(getString(R.string.track_has_no_title));
                    } else {
                        text.setText(this.trackInfoTitle);
                    }
                }
                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View hr = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.album_heading);
                hr = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.year_heading);
                hr = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                hr = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.description_heading);
                hr = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posted so the scroll happens after the new text is laid out.
                            scroller.post(new ScrollToBottomRunnable(this, scroller));
                        }
                    }
                }
            }
        } else if (id == DIALOG_FETCHING_INFO) {
            AudioItem item = this.pendingItem;
            if (item != null) {
                // Live streams are fetched by URI unless hasTrackChanged reports the URI equals
                // lastBadHtml, in which case an empty result is delivered at once.
                if (item.getType().isLiveStream()) {
                    if (hasTrackChanged(item.getUri())) {
                        this.pendingItem = item;
                        MetadataResultCallback callback = new MetadataResultCallback(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                        this.metadataTask = fetchTask;
                        fetchTask.execute(new String[]{item.getUri()});
                    } else {
                        loadMetadata(item, AudioResult.empty());
                    }
                } else {
                    this.pendingItem = item;
                    TrackInfoLoadCallback callback = new TrackInfoLoadCallback(this, item);
                    // Assets are opened under the playlist folder: folder audio and URI a.mp3 give
                    // audio/a.mp3, and a null or empty folder uses the URI alone. An IOException
                    // clears the fetch state and posts TrackInfoErrorPoster.
                    if (item.isAsset()) {
                        MetadataLoadTask assetTask = new MetadataLoadTask(callback);
                        this.metadataTask = assetTask;
                        try {
                            String url = item.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            this.metadataTask = null;
                            this.pendingItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new TrackInfoErrorPoster(this, item));
                            }
                        }
                    } else {
                        // Other items are read by LocalTrackTask from their URI.
                        LocalTrackTask localTask = new LocalTrackTask(callback);
                        this.metadataTask = localTask;
                        localTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (this.uiHandler != null) {
                this.uiHandler.post(new NoItemPoster(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu items that match the stored shuffle and repeat modes.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu submenu = shuffleItem.getSubMenu();
            if (submenu != null) {
                MenuItem mode;
                PlayOrder playOrder = getPlaylistMode();
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    mode = submenu.findItem(R.id.shuffle_mode_off);
                } else {
                    mode = submenu.findItem(R.id.shuffle_mode_on);
                }
                if (mode != null) {
                    mode.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu submenu = repeatItem.getSubMenu();
            if (submenu != null) {
                MenuItem repeat;
                switch (getRepeatMode()) {
                    case OFF:
                        repeat = submenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        repeat = submenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        repeat = submenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        repeat = submenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (repeat != null) {
                    repeat.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Expandable playlists are refreshed on return: an EXPANDED status re-expands, a SAVED
        // status reloads with the one-day age limit, and other statuses do nothing.
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio101005_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        this.listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // Keys match the reads in onCreate and onRestoreInstanceState; the dialog scroll position
        // is stored only while the dialog shows and its scroll view exists.
        super.onSaveInstanceState(outstate);
        this.listState = getListView().onSaveInstanceState();
        outstate.putParcelable("listState", this.listState);
        if (this.pendingItem != null) {
            outstate.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outstate.putString("LastBad7Html", this.lastBadHtml);
        outstate.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scroller = this.trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                this.trackInfoScrollY = scroller.getScrollY();
                outstate.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outstate.putString("TrackInfoTitle", this.trackInfoTitle);
        outstate.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outstate.putString("TrackInfoArtist", this.trackInfoArtist);
        outstate.putString("TrackInfoYear", this.trackInfoYear);
        outstate.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outstate.putString("TrackInfoDescription", this.trackInfoDescription);
        outstate.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        outstate.putBoolean("NeedRefreshAction", this.refreshNeeded);
        outstate.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outstate.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        // Binds the player with the START action and PLAYER_TYPE 0 unless a bind is done or
        // requested, registers each receiver not yet registered, and refreshes the seek bar.
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeIndex);
        this.streamType = PodcastPreferences.getStreamType(this);
        if (!this.serviceBound && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            Intent intentStart = new Intent("com.weldenia.faraqkitir2017.audio.action.START", null, this, AudioService.class);
            intentStart.putExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE", 0);
            bindService(intentStart, this.playerConnection, BIND_AUTO_CREATE);
        }
        IntentFilter audioFilter;
        if (this.audioServiceReceiver == null) {
            audioFilter = new IntentFilter("com.weldenia.faraqkitir2017.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.weldenia.faraqkitir2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.weldenia.faraqkitir2017.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.weldenia.faraqkitir2017.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.weldenia.faraqkitir2017.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio101005$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, audioFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.weldenia.faraqkitir2017.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Audio101005$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter plManagerFilter = new IntentFilter("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.broadcast.PLAYLIST_LOADED");
            plManagerFilter.addAction("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            plManagerFilter.addAction("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.broadcast.PLAYLIST_SAVED");
            plManagerFilter.addAction("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            plManagerFilter.addAction("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.broadcast.ERROR");
            plManagerFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio101005$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, plManagerFilter);
            }
        }
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding, unbinds,
        // unregisters the receivers and clears the seek bar and title views so the next onStart
        // finds them again.
        super.onStop();
        if (this.playlistExpandable && !Audio101005_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        if (this.serviceBound || this.serviceBindRequested) {
            unbindService(this.playerConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        // Also drops any pending spinner request.
        hideRefreshIndicator();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
