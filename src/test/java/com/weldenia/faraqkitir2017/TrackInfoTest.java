/*
 * Runs the three track-info tasks against fake sources: MetadataLoadTask reads tags from an asset
 * descriptor, LocalTrackTask from a file URL, and MetadataFetchTask reads a stream host's 7.html
 * status page. Tags are registered on ShadowMediaMetadataRetriever for the exact data source a
 * task will open, and a loopback HttpServer serves the status page. The listeners store what each
 * task delivers in fields. finish waits for the background work and then drains the main looper,
 * so those callbacks have run before the asserts.
 */
package com.weldenia.faraqkitir2017;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The three tasks behind the track-info dialog. ShadowMediaMetadataRetriever stands for the
 * device's tag reader; a loopback HTTP server is the stream's host.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private TrackInfo2 info;
    private AudioResult result;
    /**
     * Stays 0 until onError runs; JUnit makes a new instance per test, so it starts at 0 in each
     * test.
     */
    private int error;

    private final TrackInfoListener infoListener = trackInfo -> info = trackInfo;
    private final TrackLoadListener loadListener = new TrackLoadListener() {
        @Override
        public void onTrackLoaded(AudioResult audioResult) {
            result = audioResult;
        }

        @Override
        public void onError(String url, int code) {
            error = code;
        }
    };

    /**
     * Registers title, album artist, album and year for one data source; a retriever opened on any
     * other source finds none of them.
     */
    private static void tag(DataSource source) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Morning");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2017");
    }

    private static <P, R> void finish(AsyncTask<P, Void, R> task) throws Exception {
        // get blocks until the background part ends; idling the main looper then runs the result
        // callback that fills the fields.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAssetTrackGivesItsTags() throws Exception {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audio101003/playlist_545465_499528_101003/track1.ogg");
        // The source uses the descriptor, start offset and length, so it matches what the task
        // opens from the same AssetFileDescriptor.
        tag(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()));
        MetadataLoadTask task = new MetadataLoadTask(infoListener);
        task.execute(afd);
        finish(task);
        // The artist expected here is the METADATA_KEY_ALBUMARTIST value, the only artist tag
        // registered.
        assertEquals("The Band", info.getArtist());
        assertEquals("Tones", info.getAlbum());
        assertEquals("2017", info.getYear());
    }

    @Test
    public void aFileUrlGivesItsTagsThroughLocalTrackTask() throws Exception {
        tag(DataSource.toDataSource("/sdcard/Music/morning.ogg"));
        LocalTrackTask task = new LocalTrackTask(infoListener);
        task.execute("file:///sdcard/Music/morning.ogg");
        finish(task);
        assertEquals("Morning", info.title);
        assertEquals("The Band", info.getArtist());
        assertEquals("2017", info.getYear());
    }

    private HttpServer serve(String page) throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /7.html is served; any other path gets the server's default 404.
        server.createContext("/7.html", exchange -> {
            byte[] body = page.getBytes("ISO-8859-1");
            // The content length is the body's byte count, so the client reads the whole page.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private void fetch(String url) throws Exception {
        MetadataFetchTask task = new MetadataFetchTask(loadListener);
        task.execute(url);
        finish(task);
    }

    @Test
    public void aStreamGivesTheStationStatusFrom7Html() throws Exception {
        // Read in order: 12 current listeners, status 1, 30 peak, 100 maximum, 9 unique and 128
        // bitrate, with everything after the sixth comma, commas included, as the song title.
        HttpServer server = serve("<html><body>12,1,30,100,9,128,The Band - Morning, live</body></html>");
        try {
            // The stream URL's path is ;stream.mp3, yet the numbers come from /7.html on the same
            // host and port.
            fetch("http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3");
        } finally {
            server.stop(0);
        }
        assertEquals(1, result.getStatus());
        assertEquals(12, result.getCurrentListeners());
        assertEquals(30, result.getPeakListeners());
        assertEquals(100, result.getMaxListeners());
        assertEquals(9, result.getUniqueListeners());
        assertEquals(128, result.getBitrate());
        assertEquals("The Band - Morning, live", result.getSongTitle());
    }

    @Test
    public void aHostThatFailsOrAnswersGarbageGivesTheBadUrlCodes() throws Exception {
        HttpServer server = serve("<html><body>Not a status page</body></html>");
        int port = server.getAddress().getPort();
        try {
            // The page answers but holds no status line, which gives code -3.
            fetch("http://127.0.0.1:" + port + "/stream");
            assertEquals(-3, error);
        } finally {
            server.stop(0);
        }
        // The server is now stopped, so the same URL fails to connect and gives -1.
        fetch("http://127.0.0.1:" + port + "/stream");
        assertEquals(-1, error);
    }
}
