/*
 * Fetches a live stream's status from "/7.html" on the stream's own host on AsyncTask's worker
 * thread, then parses the seven comma-separated fields into an AudioResult. The listener gets the
 * result, or an error code and the URL: -1 when the page cannot be read, -3 when it cannot be
 * parsed, -2 when cancelled.
 */
package com.weldenia.faraqkitir2017;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from the page 7.html of its host: the comma-separated current
 * listeners, status, peak listeners, maximum listeners, unique listeners, bitrate and song title.
 */
final class MetadataFetchTask extends AsyncTask<String, Void, AudioResult> implements LoadTask {
    private final TrackLoadListener listener;
    /**
     * Set in doInBackground so that onCancelled and onPostExecute can report which URL failed.
     */
    private String url;
    private int error;

    MetadataFetchTask(TrackLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected AudioResult doInBackground(String... urls) {
        url = urls[0];
        String body;
        try {
            Uri stream = Uri.parse(url);
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getScheme() + "://" + stream.getEncodedAuthority() + "/7.html").openConnection();
            // SHOUTcast serves the status page, not the stream, to a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
                // ISO-8859-1 maps each byte to one character, so no byte makes decoding fail.
                body = bytes.toString("ISO-8859-1");
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            error = -1;
            return null;
        }
        // Everything up to the body tag and from its end is dropped. The limit of 7 keeps commas
        // inside the song title: "5,1,10,100,4,128,Song, Part 2" gives the title "Song, Part 2".
        String[] fields = body.replaceAll("(?s).*<body[^>]*>", "").replaceAll("(?s)</body>.*", "").split(",", 7);
        try {
            return new AudioResult(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // Fewer than seven fields or a non-numeric count lands here.
            error = -3;
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation is reported as -2, which callers can tell apart from a bad page.
        listener.onError(url, -2);
    }

    @Override
    protected void onPostExecute(AudioResult result) {
        // A null result always comes with the error code set in doInBackground.
        if (result != null) {
            listener.onTrackLoaded(result);
        } else {
            listener.onError(url, error);
        }
    }
}
