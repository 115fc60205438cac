/*
 * Each test binds a created AudioService to a real AudioCacheService and gives it the four-track
 * Audio101003 playlist from resources. Tests send it play, pause, next, previous and stop intents
 * through send, which idles the main looper after each one. broadcasts() turns the collected
 * broadcasts into short "NAME:extra" strings and clears them, so each call sees only what happened
 * since the previous call. The tests check the broadcast order, the player state, seek position,
 * repeat modes at the end of the last track, and the error for a track that cannot be opened.
 */
package com.weldenia.faraqkitir2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Binds AudioService and sends it intents as a screen does. ShadowMediaPlayer stands for the
 * device's decoder: every track lasts one second.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void bind() {
        // MediaInfo(1000, 0): every source lasts 1000 ms and prepares without delay, which
        // getDuration and the idleFor(1100) steps depend on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Registered before AudioService is created, so a bind to AudioCacheService during that
        // creation gets this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        AudioService created = Robolectric.buildService(AudioService.class).create().get();
        // onBind returns a ServiceBinder; the tests act on the instance it hands back.
        service = (AudioService) ((ServiceBinder) created.onBind(new Intent("com.weldenia.faraqkitir2017.audio.action.START"))).getService();
        // Titles and track types come from the Audio101003 resource arrays; the assertions on
        // "Evening Tune" and "Dawn Tune" depend on their contents.
        playlist = new PlaylistExpander(app).setId("Audio101003/playlist_545465_499528_101003")
                .setTracks(app, R.array.Audio101003_track_files, R.array.Audio101003_track_titles,
                        R.array.Audio101003_track_descriptions, R.array.Audio101003_track_types)
                .build();
        service.setPlaylist(playlist);
        service.refresh();
    }

    /**
     * A negative index leaves out TRACK_INDEX, so play resumes and next, previous and stop act on
     * the current track; idling runs whatever the intent posted to the main looper.
     */
    private void send(String action, int index) {
        Intent intent = new Intent(action);
        if (index >= 0) {
            intent.putExtra("com.weldenia.faraqkitir2017.extra.TRACK_INDEX", index);
        }
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The broadcasts since the last call, as "STATE_CHANGED:Playing" or "NOW_PLAYING_TEXT_CHANGED:title". */
    private List<String> broadcasts() {
        List<String> seen = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Keeps the text after the last dot, so an action ending in ".STATE_CHANGED" with
            // STATE "Paused" becomes "STATE_CHANGED:Paused". STATE is tried first, then
            // NOW_PLAYING_TEXT, then ERROR_MESSAGE; with none, the bare name is kept.
            String name = i.getAction().substring(i.getAction().lastIndexOf('.') + 1);
            String extra = i.getStringExtra("com.weldenia.faraqkitir2017.extra.STATE");
            if (extra == null) {
                extra = i.getStringExtra("com.weldenia.faraqkitir2017.extra.NOW_PLAYING_TEXT");
            }
            if (extra == null) {
                extra = i.getStringExtra("com.weldenia.faraqkitir2017.extra.ERROR_MESSAGE");
            }
            seen.add(extra == null ? name : name + ":" + extra);
        }
        // Clearing here makes each call report only the broadcasts since the previous call.
        shadowOf(app).clearBroadcastIntents();
        return seen;
    }

    @Test
    public void playPreparesAndPlaysTheTrackWithItsTitle() {
        send(service.getPlayAction(), 1);
        List<String> seen = broadcasts();
        // The first broadcast must be Preparing and the last Playing; the title broadcast may come
        // anywhere in between.
        assertEquals("STATE_CHANGED:Preparing", seen.get(0));
        assertTrue(seen.contains("NOW_PLAYING_TEXT_CHANGED:Evening Tune"));
        assertEquals("STATE_CHANGED:Playing", seen.get(seen.size() - 1));
        assertTrue(service.isPlaying());
        assertEquals(1000, service.getDuration());
        assertEquals("Evening Tune", service.getNowPlayingText());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
    }

    @Test
    public void pauseStopNextAndPreviousActAndBroadcast() {
        send(service.getPlayAction(), 0);
        // Throws away the broadcasts from starting play, so the pause check sees exactly one
        // broadcast.
        broadcasts();
        send(service.getPauseAction(), -1);
        assertEquals("[STATE_CHANGED:Paused]", broadcasts().toString());
        // Play without an index resumes the paused track and broadcasts only the new state.
        send(service.getPlayAction(), -1);
        assertEquals("[STATE_CHANGED:Playing]", broadcasts().toString());
        send(service.getNextAction(), -1);
        assertTrue(broadcasts().contains("NOW_PLAYING_TEXT_CHANGED:Evening Tune"));
        send(service.getPreviousAction(), -1);
        send(service.getPreviousAction(), -1);
        assertTrue(broadcasts().contains("NOW_PLAYING_TEXT_CHANGED:Dawn Tune"));
        // 500 ms lies inside the 1000 ms track; the seek is applied once the looper is idled.
        service.seekTo(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, service.getPosition());
        send(service.getStopAction(), -1);
        assertTrue(broadcasts().contains("STATE_CHANGED:Stopped"));
        assertFalse(service.hasTrack());
        // After stop no track is loaded and the position reads -1.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void theEndOfTheLastTrackFollowsTheRepeatMode() {
        // Index 3 is the last of the four tracks; idling 1100 ms passes its 1000 ms length, so the
        // end-of-playlist path runs.
        send(service.getPlayAction(), 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(PlayerState.Stopped, service.getState());

        // With ONE_TRACK, the end of track 3 plays it again instead of stopping.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(service.isPlaying());
        assertEquals(3, playlist.getCurrentIndex());

        // The mode is switched while track 3 is still replaying; when that pass ends, ALL_TRACKS
        // wraps to index 0.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(service.isPlaying());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void aTrackThatCannotBeOpenedGivesAnError() {
        // A single asset track "gone.ogg" that cannot be opened; the last broadcast must carry the
        // formatted unable_to_play_track message with its title.
        Playlist broken = new PlaylistExpander(app).setId("Audio101003/none")
                .addTracks(new String[]{"gone.ogg"}, new String[]{"Gone"}, new String[]{""}, new String[]{"asset"}).build();
        service.setPlaylist(broken);
        send(service.getPlayAction(), 0);
        List<String> seen = broadcasts();
        assertEquals("ERROR:" + app.getString(R.string.unable_to_play_track, "Gone"), seen.get(seen.size() - 1));
        assertEquals(PlayerState.Stopped, service.getState());
    }
}
