/*
 * An IntentService that works through its queued downloads one at a time on one worker thread. For
 * each, it broadcasts DOWNLOADING, streams the response into a ".part" file and renames that file
 * to the target path. It then broadcasts DOWNLOADED, CANCELLED or ERROR with the source URI. A
 * cancel request is read in onStartCommand on the main thread, so it reaches a download that is
 * already running. onHandleIntent then skips the queued cancel intent.
 */
package com.weldenia.faraqkitir2017;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH, one file at a time, and answers DOWNLOADING, then DOWNLOADED,
 * CANCELLED or ERROR. A response of an unacceptable MIME type is refused. The CANCEL action stops
 * the download of its FROM_URI.
 */
public class FileDownloader extends IntentService {
    private static final String PREFIX = "com.weldenia.faraqkitir2017.";
    private static final String ACTION_CANCEL = PREFIX + "FileDownloader.action.CANCEL";
    private static final String EXTRA_FROM_URI = PREFIX + "extra.FROM_URI";
    private static final String EXTRA_TO_PATH = PREFIX + "extra.TO_PATH";
    private static final String EXTRA_AUTOPLAY = PREFIX + "extra.AUTOPLAY";
    /**
     * Written on the main thread and read on the worker thread between buffer reads; volatile
     * makes the new value visible to the running loop.
     */
    private volatile String cancelledUri;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recording the URI here, before the intent joins the queue, is what lets a cancel stop
        // the download now running instead of waiting behind it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelledUri = intent.getStringExtra(EXTRA_FROM_URI);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String uri = intent.getStringExtra(EXTRA_FROM_URI);
        String path = intent.getStringExtra(EXTRA_TO_PATH);
        ArrayList<String> refused = intent.getStringArrayListExtra(PREFIX + "extra.UNACCEPTABLE_MIME_TYPES");
        // Bytes go to the ".part" file first, so the target path only ever appears through a
        // completed rename.
        File part = new File(path + ".part");
        Intent reply = broadcast("DOWNLOADING", uri);
        reply.putExtra(EXTRA_TO_PATH, path);
        sendBroadcast(reply);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            String accept = intent.getStringExtra(PREFIX + "extra.ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            try {
                // Error statuses become an IOException, so they take the same cleanup and ERROR
                // broadcast as a network failure.
                if (connection.getResponseCode() >= 400) {
                    throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
                }
                // Parameters are dropped before the check: "audio/mpeg; charset=x" becomes
                // "audio/mpeg". A missing type becomes "" and is compared like any other.
                String type = connection.getContentType() == null ? "" : connection.getContentType().split(";")[0].trim();
                if (refused != null && refused.contains(type)) {
                    throw new IOException("Unacceptable content type " + type);
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                        // The cancel flag is checked before every 8192-byte chunk is written, so a
                        // cancel stops the copy within one read.
                        if (uri.equals(cancelledUri)) {
                            break;
                        }
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            if (uri.equals(cancelledUri)) {
                // Clearing the flag means a later download of the same URI is not stopped by this
                // old cancel.
                cancelledUri = null;
                part.delete();
                sendBroadcast(broadcast("CANCELLED", uri));
            } else if (part.renameTo(new File(path))) {
                reply = broadcast("DOWNLOADED", uri);
                reply.putExtra(EXTRA_TO_PATH, path);
                reply.putExtra(EXTRA_AUTOPLAY, intent.getBooleanExtra(EXTRA_AUTOPLAY, false));
                sendBroadcast(reply);
            } else {
                throw new IOException("Unable to write " + path);
            }
        } catch (IOException | RuntimeException e) {
            // Any failure removes the partial file, and the message falls back to the exception's
            // toString when it has none.
            part.delete();
            reply = broadcast("ERROR", uri);
            reply.putExtra(PREFIX + "extra.ERROR_MESSAGE", e.getMessage() != null ? e.getMessage() : e.toString());
            sendBroadcast(reply);
        }
    }

    private Intent broadcast(String name, String uri) {
        Intent intent = new Intent(PREFIX + "FileDownloader.broadcast." + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage keeps every status broadcast inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_FROM_URI, uri);
        return intent;
    }
}
