/*
 * Exercises the eleven Audio1010xx_PlaylistManager IntentServices directly: each intent is built
 * with the manager's own action prefix and run on this thread through Host.handle. The last
 * broadcast is the answer. Expansion is driven by setting a header playlist through the manager's
 * static setCurrentPlaylist and sending the Audio101003 resource arrays. The result is read back
 * with getCurrentPlaylist and the STATUS string the manager stores in its SharedPreferences. All
 * managers share the file list.json, so each expansion overwrites it.
 */
package com.weldenia.faraqkitir2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sends each playlist manager its intents as a screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String EXTRA = "com.weldenia.faraqkitir2017.PlaylistManager.extra.";
    /**
     * Used both as the header playlist's id and as the folder a loaded playlist must report.
     */
    private static final String FOLDER = "Audio101003/playlist_545465_499528_101003";
    private static final Class<?>[] MANAGERS = {
            Audio101002_PlaylistManager.class, Audio101003_PlaylistManager.class, Audio101004_PlaylistManager.class,
            Audio101005_PlaylistManager.class, Audio101006_PlaylistManager.class, Audio101007_PlaylistManager.class,
            Audio101008_PlaylistManager.class, Audio101009_PlaylistManager.class, Audio101010_PlaylistManager.class,
            Audio101011_PlaylistManager.class, Audio101012_PlaylistManager.class};
    private final Application app = RuntimeEnvironment.getApplication();

    private String number(Class<?> manager) {
        // The first 11 characters of the class name, so Audio101003_PlaylistManager gives
        // Audio101003.
        return manager.getSimpleName().substring(0, 11);
    }

    private Intent intent(Class<? extends IntentService> manager, String action, Intent extras) {
        // For Audio101003 and LOAD the action is
        // com.weldenia.faraqkitir2017.Audio101003.PlaylistManager.action.LOAD; setClass names the
        // component so Host.handle can find the class.
        Intent intent = new Intent("com.weldenia.faraqkitir2017." + number(manager) + ".PlaylistManager.action." + action);
        return intent.putExtras(extras).setClass(app, manager);
    }

    private Intent send(Class<? extends IntentService> manager, String action, Intent extras) throws Exception {
        // Broadcasts pile up across sends unless cleared, so the last one is this send's answer
        // only if the manager broadcast something; an empty list throws.
        Host.handle(intent(manager, action, extras));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private Intent load(Class<? extends IntentService> manager, long maxAge) throws Exception {
        // MAX_AGE_MILLISECS is compared with the saved file's age; 86400000 ms is 24 × 60 × 60 ×
        // 1000, one day.
        return send(manager, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", "list.json")
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
    }

    private Intent expand(Class<? extends IntentService> manager) throws Exception {
        return send(manager, "EXPAND", expandExtras(manager));
    }

    private Intent expandExtras(Class<? extends IntentService> manager) throws Exception {
        // A header with only the folder id and no tracks; the manager expands it from the resource
        // arrays passed below.
        Playlist header = new PlaylistExpander(app).setId(FOLDER).build();
        // setCurrentPlaylist is static on each manager class, so it is invoked by reflection with
        // a null receiver.
        manager.getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, header);
        return new Intent()
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio101003_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio101003_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio101003_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio101003_track_types)
                .putExtra(EXTRA + "FILENAME", "list.json")
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private Playlist current(Class<?> manager) throws Exception {
        return (Playlist) manager.getDeclaredMethod("getCurrentPlaylist").invoke(null);
    }

    private String storedStatus(Class<?> manager) {
        // Mode 0 is MODE_PRIVATE; null means the manager has stored no STATUS yet.
        return app.getSharedPreferences("com.weldenia.faraqkitir2017." + number(manager) + ".PlaylistManager", 0)
                .getString("STATUS", null);
    }

    private String broadcast(Class<?> manager, String name) {
        return "com.weldenia.faraqkitir2017." + number(manager) + ".PlaylistManager.broadcast." + name;
    }

    @Test
    public void loadOfAMissingFileAnswersNotLoaded() throws Exception {
        // Nothing has saved list.json yet, so the manager reports NOT_FOUND both in the broadcast
        // and in its stored status.
        Intent answer = load(Audio101003_PlaylistManager.class, 86400000L);
        assertEquals(broadcast(Audio101003_PlaylistManager.class, "PLAYLIST_NOT_LOADED"), answer.getAction());
        assertEquals("NOT_FOUND", answer.getStringExtra(EXTRA + "STATUS"));
        assertEquals("NOT_FOUND", storedStatus(Audio101003_PlaylistManager.class));
    }

    @Test
    public void expandResolvesThePlaylistEntryAndSaves() throws Exception {
        Intent answer = expand(Audio101003_PlaylistManager.class);
        Playlist expanded = current(Audio101003_PlaylistManager.class);
        // The header is expanded to four tracks; the fourth keeps its file name track4.ogg and is
        // marked as an asset.
        assertEquals(4, expanded.size());
        assertEquals("Evening Tune", expanded.getItem(1).getTitle());
        assertEquals("Night Tune", expanded.getItem(2).getTitle());
        assertEquals("track4.ogg", expanded.getItem(3).getUri());
        assertTrue(expanded.getItem(3).isAsset());
        // SAVE_AFTER_EXPANDING makes the manager write list.json and end with PLAYLIST_SAVED.
        assertEquals("SAVED", storedStatus(Audio101003_PlaylistManager.class));
        assertEquals(broadcast(Audio101003_PlaylistManager.class, "PLAYLIST_SAVED"), answer.getAction());
        assertTrue(app.getFileStreamPath("list.json").exists());
    }

    @Test
    public void everyManagerLoadsWhatItSavedWhileFreshAndRefusesItWhenStale() throws Exception {
        for (Class<?> c : MANAGERS) {
            Class<? extends IntentService> manager = c.asSubclass(IntentService.class);
            expand(manager);
            // Clears the expansion's broadcasts so the load's answer is the only one left.
            shadowOf(app).clearBroadcastIntents();
            Intent answer = load(manager, 86400000L);
            assertEquals(c.getSimpleName(), broadcast(manager, "PLAYLIST_LOADED"), answer.getAction());
            assertEquals("FRESH", storedStatus(manager));
            // The loaded playlist must carry the saved titles and the same folder as the header.
            assertEquals("Dawn Tune", current(manager).getItem(3).getTitle());
            assertEquals(FOLDER, current(manager).getFolder());

            // Waiting 5 ms makes the file older than the 1 ms limit, so the same file is refused
            // as STALE.
            Thread.sleep(5);
            answer = load(manager, 1L);
            assertEquals(c.getSimpleName(), broadcast(manager, "PLAYLIST_NOT_LOADED"), answer.getAction());
            assertEquals("STALE", answer.getStringExtra(EXTRA + "STATUS"));
        }
    }

    @Test
    public void aFileThatIsNotAPlaylistIsReportedAsNotLoadedSoTheScreenExpands() throws Exception {
        try (FileOutputStream out = app.openFileOutput("list.json", 0)) {
            out.write("not json".getBytes());
        }
        // Even with a max age of 0, the expected status is ERROR_LOADING rather than STALE.
        Intent answer = load(Audio101005_PlaylistManager.class, 0L);
        assertEquals(broadcast(Audio101005_PlaylistManager.class, "PLAYLIST_NOT_LOADED"), answer.getAction());
        assertEquals("ERROR_LOADING", answer.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void anEntryThatCannotBeReadFailsTheExpansion() throws Exception {
        // The id "Audio101003/none" gives a header whose entry cannot be read, so expansion must
        // fail with ERROR_EXPANDING; no FILENAME is sent.
        Playlist header = new PlaylistExpander(app).setId("Audio101003/none").build();
        Audio101003_PlaylistManager.setCurrentPlaylist(header);
        assertNotNull(header);
        Intent answer = send(Audio101003_PlaylistManager.class, "EXPAND", new Intent()
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio101003_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio101003_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio101003_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio101003_track_types));
        assertEquals("ERROR_EXPANDING", answer.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void aCancelBeforeTheExpansionStartsIsReportedOnceAsACancel() throws Exception {
        for (Class<?> c : MANAGERS) {
            Class<? extends IntentService> manager = c.asSubclass(IntentService.class);
            // One instance is reused for every intent in this pass, so state left by the first
            // expansion is still present when the cancel arrives.
            IntentService service = Robolectric.buildIntentService(manager).create().get();
            // An earlier expansion leaves its finished expander in the service.
            Host.handle(service, intent(manager, "EXPAND", expandExtras(manager)));
            // CANCEL goes through onStartCommand on that instance, before the next EXPAND is
            // handled.
            service.onStartCommand(intent(manager, "CANCEL", new Intent()), 0, 1);
            Intent expand = intent(manager, "EXPAND", expandExtras(manager));
            // Clears earlier broadcasts so exactly the broadcasts of the following EXPAND are
            // counted.
            shadowOf(app).clearBroadcastIntents();
            Host.handle(service, expand);
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // Exactly one broadcast, ERROR with CANCELLED_EXPANDING, also stored in preferences,
            // shows the cancel is reported once and the expansion does not run.
            assertEquals(c.getSimpleName(), 1, sent.size());
            assertEquals(broadcast(manager, "ERROR"), sent.get(0).getAction());
            assertEquals("CANCELLED_EXPANDING", sent.get(0).getStringExtra(EXTRA + "STATUS"));
            assertEquals("CANCELLED_EXPANDING", storedStatus(manager));
        }
    }
}
