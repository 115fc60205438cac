/*
 * Owns at most one MediaPlayer and the playlist it was given. Commands arrive as start intents and
 * are handled in onStartCommand. Each track goes through play(), which builds a fresh player,
 * picks the source and prepares it asynchronously. The MediaPlayer callbacks then start the track,
 * move to the next one, or stop on error. Every state change is mirrored into the playlist and
 * broadcast to this app's receivers, and a bound AudioCacheService lets cached tracks play from
 * their files.
 */
package com.weldenia.faraqkitir2017;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of one playlist through MediaPlayer, for every screen. The screens bind it with
 * the START action, drive it with the actions its getters return, and follow it through its
 * broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String PREFIX = "com.weldenia.faraqkitir2017.";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";

    private Playlist playlist;
    private MediaPlayer player;
    private AudioItem currentItem;
    private PlayerState state = PlayerState.Stopped;
    /**
     * True only between onPrepared and the next release, so the getters never query a player that
     * is still preparing or already released.
     */
    private boolean prepared;
    /** The first-start autoplay settings: always, and only when a screen shows another playlist. */
    private boolean autoplayAlways = false;
    private boolean autoplayOtherPlaylist = true;
    /** Tracks that the audio cache holds are played from their files. */
    private AudioCacheService cacheService;
    /**
     * Until this connects, cacheService is null and isCached answers false, so tracks are streamed
     * from their uris.
     */
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind rather than onBind when screens bind again
        // after all had unbound.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            // Without a TRACK_INDEX extra the playlist's current index is used, or 0 when there is
            // no playlist.
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
            // Resumes the paused player in place only when the requested index is still the
            // current one and still holds the item being played. Any other request rebuilds the
            // player through play(), starting the track from the beginning.
            if (state == PlayerState.Paused && playlist != null && index == playlist.getCurrentIndex()
                    && AudioItem.isSameItem(currentItem, playlist.getCurrentItem())) {
                player.start();
                setState(PlayerState.Playing);
            } else {
                play(index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            // A pause in any other state, such as Preparing, does nothing.
            if (state == PlayerState.Playing) {
                player.pause();
                setState(PlayerState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            // skip reports whether the playlist moved to a track; when it returns false, playback
            // is left as it is.
            if (playlist != null && playlist.skip(SkipReason.MANUAL)) {
                play(playlist.getCurrentIndex());
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.size() > 0) {
                playlist.previous();
                play(playlist.getCurrentIndex());
            }
        }
        // If the system kills the service, it is not restarted until a new command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    String getPlayAction() {
        return ACTION_PLAY;
    }

    String getPauseAction() {
        return ACTION_PAUSE;
    }

    String getStopAction() {
        return ACTION_STOP;
    }

    String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    String getNextAction() {
        return ACTION_NEXT;
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Takes up the playlist as it is now: the track being played is selected in it, and it shows
     * the player's state. Playback goes on.
     */
    void refresh() {
        if (playlist != null) {
            // indexOf gives -1 when the playing track is not in this playlist, and the selection
            // is then left unchanged.
            int index = currentItem != null ? playlist.indexOf(currentItem) : -1;
            if (index != -1) {
                playlist.setCurrentIndex(index);
            }
            playlist.setPlayerState(state);
        }
    }

    /**
     * The screens turn this off before each command of the user's; the service resumes nothing on
     * its own, so there is nothing to turn off.
     */
    void setAutoStart(boolean autoStart) {
    }

    void setPlaybackMode(boolean mode) {
    }

    boolean isIdle() {
        return autoplayAlways;
    }

    boolean isActive() {
        return autoplayOtherPlaylist;
    }

    PlayerState getState() {
        return state;
    }

    boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    boolean isPaused() {
        return state == PlayerState.Paused;
    }

    boolean isPreparing() {
        return state == PlayerState.Preparing;
    }

    boolean hasTrack() {
        return prepared && currentItem != null;
    }

    boolean isStreaming() {
        return currentItem != null && !currentItem.isAsset() && !isCached(currentItem);
    }

    private boolean isCached(AudioItem item) {
        return cacheService != null && cacheService.isCached(item.getUri());
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    /** In ms; -1 when no track is ready or it is a live stream. */
    int getDuration() {
        // A live stream has no length, and returning -1 for it also keeps seekTo from seeking.
        return hasTrack() && !currentItem.getType().isLiveStream() ? player.getDuration() : -1;
    }

    /** In ms; -1 when no track is ready. */
    int getPosition() {
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    void seekTo(int position) {
        // Seeks only on a prepared, non-live track; the POSITION_CHANGED broadcast carries the
        // requested position in ms.
        if (getDuration() != -1) {
            player.seekTo(position);
            Intent intent = broadcast("POSITION_CHANGED");
            intent.putExtra(PREFIX + "extra.SEEK_POSITION", position);
            sendBroadcast(intent);
        }
    }

    RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    private void play(int index) {
        // An invalid index returns before anything changes, so the current player keeps playing.
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        // The old player is released before the new one is made, so at most one MediaPlayer exists
        // at a time.
        release();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            // Sources are tried in order. First an asset under the playlist folder, e.g. folder
            // "music" and uri "a.mp3" open "music/a.mp3". Then the cached file, and last the uri
            // itself as a stream.
            if (currentItem.isAsset()) {
                AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + currentItem.getUri());
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // The descriptor may be closed right after setDataSource, because the player
                    // keeps its own copy.
                    afd.close();
                }
            } else if (isCached(currentItem)) {
                player.setDataSource(cacheService.getFilePath(currentItem.getUri()));
            } else {
                player.setDataSource(currentItem.getUri());
            }
        } catch (IOException | RuntimeException e) {
            // fail stops the player and sets the state to Stopped before sending ERROR with the
            // track title in the message.
            fail(getString(R.string.unable_to_play_track, currentItem.getTitle()));
            return;
        }
        // Preparing, the new title and TRACK_CHANGED are all broadcast before prepareAsync, so
        // screens update while the track loads.
        setState(PlayerState.Preparing);
        Intent text = broadcast("NOW_PLAYING_TEXT_CHANGED");
        text.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", currentItem.getTitle());
        sendBroadcast(text);
        sendBroadcast(broadcast("TRACK_CHANGED"));
        player.prepareAsync();
    }

    private void stop() {
        release();
        setState(PlayerState.Stopped);
    }

    private void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void fail(String message) {
        stop();
        Intent intent = broadcast("ERROR");
        intent.putExtra(PREFIX + "extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    private void setState(PlayerState state) {
        this.state = state;
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        // Every change goes out as STATE_CHANGED, carrying the state's enum name, e.g. "Playing".
        Intent intent = broadcast("STATE_CHANGED");
        intent.putExtra(PREFIX + "extra.STATE", state.name());
        intent.putExtra(PREFIX + "extra.PLAYER_TYPE", 0);
        sendBroadcast(intent);
    }

    private Intent broadcast(String name) {
        Intent intent = new Intent(PREFIX + "broadcast." + name);
        // setPackage keeps the broadcast inside this app. Because the default category is added, a
        // receiver's filter must list that category to match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        return intent;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        setState(PlayerState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the end of a track, skip(COMPLETED) picks the next index; when there is none, the
        // service stops and releases the player.
        if (playlist != null && playlist.skip(SkipReason.COMPLETED)) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(getString(R.string.unable_to_play_track, currentItem != null ? currentItem.getTitle() : ""));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and start another track.
        return true;
    }
}
