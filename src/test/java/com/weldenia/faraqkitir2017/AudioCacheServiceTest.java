/*
 * Each test gets a fresh loopback HTTP server and a created AudioCacheService. The test drives the
 * service through send, which starts an action, runs the services it starts through Host.handle,
 * and waits for the final broadcast. The tests check downloading, re-downloading, deleting, saving
 * and reloading the cache map, and the error for an HTML page or a missing path. The last test
 * binds the cache into a real AudioService and checks that a cached track plays from its file.
 */
package com.weldenia.faraqkitir2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Sends AudioCacheService its intents as a caller does; the test runs the services it starts,
 * as the system would. The remote host is a loopback HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Package prefix shared by every action, extra and broadcast name the tests build.
     */
    private static final String PREFIX = "com.weldenia.faraqkitir2017.";
    /**
     * Body served for /track.ogg; the first test compares the downloaded file byte for byte
     * against it, so it does not need to be playable audio.
     */
    private static final byte[] AUDIO = "OggS not really audio".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private ServiceController<AudioCacheService> controller;

    @Before
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system choose a free port, which base reads back below; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.ogg", exchange -> answer(exchange, 200, "audio/ogg", AUDIO));
        // Same extension as the track but an HTML content type; the error test expects this to
        // fail. No context exists for /missing.ogg, so the JDK server answers that path with 404.
        server.createContext("/page.ogg", exchange -> answer(exchange, 200, "text/html; charset=utf-8", "<html/>".getBytes()));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Created but not started; each test takes the instance with controller.get(), and
        // theMapIsKeptAcrossARestart destroys it to stand for a restart.
        controller = Robolectric.buildService(AudioCacheService.class).create();
    }

    /**
     * Sets the content type, then the status and exact body length, then writes the body; closing
     * the stream in try-with-resources ends the exchange.
     */
    private static void answer(com.sun.net.httpserver.HttpExchange exchange, int code, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Sends the cache an action, runs what it starts, and returns the last AudioCache broadcast. */
    private Intent send(AudioCacheService cache, String action, String extra, String value) throws Exception {
        // Clears earlier broadcasts so the search below only finds answers to this action.
        shadowOf(app).clearBroadcastIntents();
        // The action is built as PREFIX + "AudioCache.action." + action, for example the DOWNLOAD
        // action, and the extra as PREFIX + "extra." + extra, for example FROM_URI.
        cache.onStartCommand(new Intent(PREFIX + "AudioCache.action." + action).putExtra(PREFIX + "extra." + extra, value), 0, 1);
        // Every service the cache started is run once as an IntentService on this thread, so each
        // must be an IntentService subclass or Host.handle throws.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            Host.handle(started);
        }
        Intent last = null;
        // The download may finish on another thread, so this polls up to 200 times with a 10 ms
        // sleep, roughly two seconds. In each pass the last matching broadcast in the list wins;
        // STATUS_CHANGE broadcasts are skipped as progress, not an answer. If nothing arrives in
        // time, the method returns null and the caller's getAction() throws.
        for (int i = 0; i < 200 && last == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (sent.getAction().startsWith(PREFIX + "AudioCache.broadcast.") && !sent.getAction().endsWith("STATUS_CHANGE")) {
                    last = sent;
                }
            }
            Thread.sleep(10);
        }
        return last;
    }

    @Test
    public void downloadFetchesTheFileOnceAndDeleteRemovesIt() throws Exception {
        AudioCacheService cache = controller.get();
        String url = base + "/track.ogg";
        Intent answer = send(cache, "DOWNLOAD", "FROM_URI", url);
        // The DOWNLOADED broadcast's TO_PATH extra must equal the service's own getFilePath for
        // the URL, and that file must hold exactly AUDIO.
        assertEquals(PREFIX + "AudioCache.broadcast.DOWNLOADED", answer.getAction());
        File file = new File(cache.getFilePath(url));
        assertEquals(answer.getStringExtra(PREFIX + "extra.TO_PATH"), file.getPath());
        assertTrue(java.util.Arrays.equals(AUDIO, Files.readAllBytes(file.toPath())));
        assertEquals(CacheItemState.DOWNLOADED, cache.getStatus(url));

        // A second DOWNLOAD of the same URL is answered without a new fetch.
        assertEquals(PREFIX + "AudioCache.broadcast.ALREADY_IN_CACHE", send(cache, "DOWNLOAD", "FROM_URI", url).getAction());

        // DELETE both removes the file from disk and drops the URL from the cache map.
        assertEquals(PREFIX + "AudioCache.broadcast.DELETED", send(cache, "DELETE", "FROM_URI", url).getAction());
        assertFalse(file.exists());
        assertFalse(cache.isCached(url));
    }

    @Test
    public void theMapIsKeptAcrossARestart() throws Exception {
        AudioCacheService cache = controller.get();
        String url = base + "/track.ogg";
        send(cache, "DOWNLOAD", "FROM_URI", url);
        String path = cache.getFilePath(url);
        // SAVE_CACHE writes the URL-to-file map under the given file name; the service is then
        // destroyed.
        assertEquals(PREFIX + "AudioCache.broadcast.SAVED", send(cache, "SAVE_CACHE", "FILENAME", "test_cache.dat").getAction());
        controller.destroy();

        AudioCacheService restarted = Robolectric.buildService(AudioCacheService.class).create().get();
        // A new instance knows nothing until LOAD_CACHE reads the same file, after which it
        // returns the very same path.
        assertFalse(restarted.isCached(url));
        assertEquals(PREFIX + "AudioCache.broadcast.LOADED", send(restarted, "LOAD_CACHE", "FILENAME", "test_cache.dat").getAction());
        assertTrue(restarted.isCached(url));
        assertEquals(path, restarted.getFilePath(url));
    }

    @Test
    public void aPageOrAFailureEndsInAnErrorWithTheUri() throws Exception {
        AudioCacheService cache = controller.get();
        // The HTML page and the 404 must end the same way: an ERROR broadcast naming the URI in
        // FILE, a non-empty message and the ERROR status.
        for (String url : new String[]{base + "/page.ogg", base + "/missing.ogg"}) {
            Intent answer = send(cache, "DOWNLOAD", "FROM_URI", url);
            assertEquals(PREFIX + "AudioCache.broadcast.ERROR", answer.getAction());
            assertEquals(url, answer.getStringExtra(PREFIX + "extra.FILE"));
            assertTrue(answer.getStringExtra(PREFIX + "extra.ERROR_MESSAGE").length() > 0);
            assertEquals(CacheItemState.ERROR, cache.getStatus(url));
        }
    }

    @Test
    public void thePlayerPlaysACachedTrackFromItsFile() throws Exception {
        AudioCacheService cache = controller.get();
        String url = base + "/track.ogg";
        send(cache, "DOWNLOAD", "FROM_URI", url);
        // The cache's binder is registered before AudioService is created, so any bind to
        // AudioCacheService returns this instance, which already holds the download.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        // Every source lasts 1000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioService player = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // One track whose type is "stream"; isStreaming false after playing shows the player took
        // the cached file instead of the remote URL.
        Playlist playlist = new PlaylistExpander(app).setId("Audio101003/playlist_545465_499528_101003")
                .addTracks(new String[]{url}, new String[]{"Remote"}, new String[]{""}, new String[]{"stream"}).build();
        player.setPlaylist(playlist);
        player.onStartCommand(new Intent(player.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 0), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertFalse(player.isStreaming());
    }
}
