/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file and checks its age, EXPAND rebuilds the current playlist with tracks from
 * string-array resources and can then save it, and SAVE writes the current playlist to a file. The
 * loaded or expanded playlist is held in a static field that other code reads through
 * getCurrentPlaylist. Each step records a PlaylistStatus in a field and in its own
 * SharedPreferences file, so the static readStatus helpers can report progress without a service
 * instance. Results go out as broadcasts carrying the filename, playlist id or status name. CANCEL
 * is handled in onStartCommand, which sets a flag and cancels the current file store or expander,
 * and the worker-thread handlers check those after each long step.
 */
package com.weldenia.faraqkitir2017;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/** Playlist Manager class
 * Load and/or expand and/or save Playlist
 */
public class Audio101012_PlaylistManager extends IntentService {
	
    // Actions
    private static final String ACTION_LOAD   = "com.weldenia.faraqkitir2017.Audio101012.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE   = "com.weldenia.faraqkitir2017.Audio101012.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.weldenia.faraqkitir2017.Audio101012.PlaylistManager.action.EXPAND";
    /**
     * Handled in onStartCommand rather than onHandleIntent, because queued intents run only after
     * the current one finishes, and a cancel must reach the work in progress.
     */
    private static final String ACTION_CANCEL = "com.weldenia.faraqkitir2017.Audio101012.PlaylistManager.action.CANCEL";

    // Extras
    private static final String EXTRA_FILENAME        = "com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME";
	/**
	 * A long in milliseconds; when absent, DEFAULT_MAX_AGE_MS applies, and zero or less disables
	 * the age check in loadPlaylist.
	 */
	private static final String EXTRA_MAX_AGE         = "com.weldenia.faraqkitir2017.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Added to EXPANDED broadcasts and to expand errors when an id is known; load and save
	 * broadcasts carry EXTRA_FILENAME instead.
	 */
	private static final String EXTRA_PLAYLIST_ID     = "com.weldenia.faraqkitir2017.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Carries PlaylistStatus.name() on ERROR and PLAYLIST_NOT_LOADED broadcasts;
     * PlaylistStatus.valueOf turns it back.
     */
    private static final String EXTRA_STATUS          = "com.weldenia.faraqkitir2017.PlaylistManager.extra.STATUS";
		
    /**
     * Boolean, default false, read only by EXPAND, which then saves the rebuilt playlist under
     * EXTRA_FILENAME.
     */
    private static final String EXTRA_SAVE_AFTER               = "com.weldenia.faraqkitir2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * These four resource ids name the string arrays EXPAND reads; a missing extra reads as 0.
     */
    private static final String EXTRA_FILES_RES_ID             = "com.weldenia.faraqkitir2017.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID            = "com.weldenia.faraqkitir2017.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID      = "com.weldenia.faraqkitir2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID       = "com.weldenia.faraqkitir2017.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // Broadcasts
    private static final String BROADCAST_PLAYLIST_LOADED     = "com.weldenia.faraqkitir2017.Audio101012.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.weldenia.faraqkitir2017.Audio101012.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED   = "com.weldenia.faraqkitir2017.Audio101012.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED      = "com.weldenia.faraqkitir2017.Audio101012.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Sent by broadcastError for each failure or cancellation, with the status set just before it.
     */
    private static final String BROADCAST_ERROR               = "com.weldenia.faraqkitir2017.Audio101012.PlaylistManager.broadcast.ERROR";

    /**
     * Private SharedPreferences file holding a single STATUS entry, overwritten by every
     * setStatus.
     */
    private static final String PREFS_KEY = "com.weldenia.faraqkitir2017.Audio101012.PlaylistManager";
    private static final String STATUS_PREF_KEY = "STATUS";

    private static final String EMPTY_STRING = "";
    // One day in milliseconds
    private static final long DEFAULT_MAX_AGE_MS = 86400000L;

    /**
     * Static, so it outlives each service instance and is shared by all callers in the process;
     * LOAD and EXPAND replace it, while EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

	/**
	 * Written in onStartCommand on the main thread and read on the worker thread; volatile makes
	 * the write visible there. Nothing in this class clears it.
	 */
	private volatile boolean cancelRequested;
	/**
	 * The expander and file store last used here; onStartCommand and onDestroy cancel them from
	 * the main thread while the worker may still be using them.
	 */
	private volatile PlaylistExpander expander;	
	private volatile PlaylistFile fileStore;
	/**
	 * Mirrors the last setStatus value; broadcasts and onDestroy read this field rather than the
	 * preference.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Null until a LOAD succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /** Load Playlist from internal file
     *
     * @param - filename is a String -> the filename
     * @param - maxAgeMillisecs is the long Playlist's max age allowed (in millisecs)
     * @return Playlist. (Null if Playlist Expired or not loaded)
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        long playlistloadStartTime;
        fileStore = new PlaylistFile();
        if (fileStore != null) {
            try {
                // Read before load, so the age counts from the start of this request.
                playlistloadStartTime = System.currentTimeMillis();
                fileStore.load(this, filename);
                // If the store ends cancelled without throwing, no status is set here and the
                // caller's LOADING remains; a failed store sets ERROR_LOADING.
                if (!fileStore.isCancelled() && !fileStore.hasError()) {
                    // Example: start 1,000,000 and file timestamp 900,000 give an age of 100,000;
                    // that is within the default 86,400,000 (one day), so the status becomes
                    // FRESH.
                    long playlistDuration = playlistloadStartTime - fileStore.timestamp;
                    if (maxAgeMillisecs > 0) {
                        // A negative age, meaning a stored timestamp after the load began, is
                        // treated like an over-age file, and null is returned.
                        if ((playlistDuration < 0L) || (playlistDuration > maxAgeMillisecs)) {
                            setStatus(PlaylistStatus.STALE);
                            // playlist expired
                        } else {
                            playlist = fileStore.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    } else {
                        // When maxAgeMillisecs is zero or less, any file read without error is
                        // accepted, whatever its age.
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileStore.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // NOT_FOUND keeps a missing file apart from other read errors; Java requires this
                // catch to come before IOException, its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e){
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Needs only a ContextWrapper, so no service instance is required. It gives UNKNOWN when
     * nothing is stored; valueOf needs the stored text to be an enum name, which is how setStatus
     * writes it.
     */
    static PlaylistStatus readStatus(ContextWrapper appContext) {
        SharedPreferences sPrefs;
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        sPrefs = appContext.getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
        if ((sPrefs != null) && sPrefs.contains(STATUS_PREF_KEY)) {
            String statusString = sPrefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Lets other code supply the playlist that EXPAND and SAVE use; it sets no status and sends no
     * broadcast.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /** Save a Playlist
    *
    * @param - Playlist playlist to save.
    * @param - String filenme: Playlist's filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips saving and reaches ERROR_SAVING
        // below.
        if ((playlist != null) && (filename != null) && (!EMPTY_STRING.equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            this.fileStore = new PlaylistFile(playlist);
            if (this.fileStore == null) {
                return;
            }
            try {
                // On success the method returns after the SAVED broadcast, so the error path runs
                // only for rejected input or an IOException.
                this.fileStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Set before broadcastError, which copies this.status into the broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    /**
     * Keeps the field and the preference in step; commit writes synchronously before returning.
     */
    private void setStatus(PlaylistStatus status) {
        SharedPreferences sPrefs;
        SharedPreferences.Editor sPrefsEdit;
        this.status = status;
        sPrefs = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
        if (sPrefs != null) {
            sPrefsEdit = sPrefs.edit();
            if (sPrefsEdit != null) {
                sPrefsEdit.putString(STATUS_PREF_KEY, status.name());
                sPrefsEdit.commit();
            }
        }
    }
    /**
     * The status extra is always added, but filename and id only when non-null, so receivers must
     * check for them.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename!=null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId!=null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Based only on the persisted status; after a request ends in another state, such as FRESH or
     * SAVED, these return false.
     */
    static boolean isExpanding(ContextWrapper appContext) {
        return (readStatus(appContext) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper appContext) {
        PlaylistStatus status = readStatus(appContext);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper appContext) {
        PlaylistStatus status = readStatus(appContext);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audio101012_PlaylistManager() {
		super("Audio101012_PlaylistManager");
	}
	@Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onDestroy() {
    	// While the status is SAVING the file store is not touched, so a save in progress is not
    	// marked cancelled; a load still pending or running is marked cancelled through its state
    	// field.
    	if ((this.status != PlaylistStatus.SAVING) && (this.fileStore != null)) {
            if (this.fileStore.isPending() || this.fileStore.isRunning()) {
                this.fileStore.state = TaskState.CANCELLED;
            }
        }
        // Also cancels an expander that is still pending or running.
        if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning())) this.expander.cancel();
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time, so LOAD, EXPAND and SAVE never overlap
        // here.
        Playlist playlist = null;

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Recorded before the filename check, so isLoadingOrExpanding is true even for a
                // request that fails at once.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE_MS);
                if ((filename != null) && (!EMPTY_STRING.equals(filename))) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked three ways: the onStartCommand flag, the file store
                    // marked cancelled, and a cancelled expander left from an earlier EXPAND on
                    // this instance. Any of them gives CANCELLED_LOADING, even if a playlist was
                    // read.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if ((this.fileStore != null) && this.fileStore.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename, null);
                        } else if ((this.expander != null) && this.expander.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename, null);
                        } else {
                            if (playlist != null) {
                                if (playlist != null) {
                                    // Notify UI that the new Playlist is available
                                    Intent broadcastIntent = new Intent();
                                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // Replaced before broadcasting, so a receiver that calls
                                    // getCurrentPlaylist gets the new playlist.
                                    setCurrentPlaylist(playlist);
                                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                    sendBroadcast(broadcastIntent);
                                }
                            } else {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // This status gives the reason: STALE, NOT_FOUND or
                                // ERROR_LOADING.
                                broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                    }
                } else {
                    // A null or empty filename gives ERROR_LOADING without reading a file.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist activePlaylist = getCurrentPlaylist();
                // With no current playlist nothing is built, and the error broadcast has no
                // filename or id.
                if (activePlaylist != null) {
                    playlist = null;
                    // Kept before the build so that cancel and error broadcasts can name the base
                    // playlist when no new one exists.
                    String basePlaylistId = activePlaylist.getId();
                    int  filesResId       = intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
                            titlesResId      = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
                            descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
                            tracktypesResId   = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test: null with the save extra true gives
                    // willSave true, and savePlaylist then reports ERROR_SAVING.
                    boolean willSave  = (!EMPTY_STRING.equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER, false);
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, activePlaylist.getId());
                        // Reported once: an expander left from an earlier request is not asked.
                        this.expander = null;
                    } else if (activePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Built with the active playlist's id and name; the chain below copies
                            // description, creation time, image and category, then adds tracks
                            // from the four arrays before build.
                            this.expander = new PlaylistExpander(activePlaylist.getId(), activePlaylist.getName());
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId),
                                        titles = resources.getStringArray(titlesResId),
                                        descriptions = resources.getStringArray(descriptionsResId),
                                        tracktypes = resources.getStringArray(tracktypesResId);
                                // Rebuild Playlist with all-new tracks (same ID and other Playlist Metadata)

                                playlist = this.expander.setDescription(activePlaylist.getDescription()).setCreationTime(activePlaylist.getCreationTime()).setImage(activePlaylist.getImage()).setCategory(activePlaylist.getCategory()).addTracks(files, titles, descriptions, tracktypes).build(this);
                            }
                        }
                    }
                    // Catches a cancel that reached the expander during build.
                    if ((this.expander != null) && this.expander.isCancelled())  {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                // Notify UI that the new Playlist is available
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // Saving comes after the EXPANDED broadcast, so receivers hear of the
                            // new playlist first; a failed save sends a separate ERROR_SAVING
                            // broadcast.
                            if (willSave) savePlaylist(playlist, filename);
                        } else if (!cancelRequested) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, basePlaylistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever getCurrentPlaylist holds; if it holds nothing, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        } 
    }

     	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// This runs on the main thread before the intent is queued, so it reaches the request
    	// being handled; super still queues the CANCEL intent, which onHandleIntent ignores.
    	if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
    		this.cancelRequested = true;
    		if (this.fileStore != null) this.fileStore.state = TaskState.CANCELLED;
    		if (this.expander != null) this.expander.cancel();
    		// stopSelf asks the system to stop the service; onDestroy then cancels any file store
    		// or expander still pending or running.
    		stopSelf();
    	}
        return super.onStartCommand(intent, flags, startId);
    }


}
