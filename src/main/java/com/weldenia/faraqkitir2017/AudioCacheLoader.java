/*
 * Runs on the IntentService worker thread. It reads the whole private file named by the FILENAME
 * extra, parses it with AudioCacheMap.fromJson, and broadcasts LOADED with the map. Any read,
 * parse or runtime failure sends ERROR instead. Both replies carry the file name back and go only
 * to this app's package.
 */
package com.weldenia.faraqkitir2017;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the audio cache map kept under FILENAME in the app's files and answers LOADED with it, or
 * ERROR.
 */
public class AudioCacheLoader extends IntentService {
    private static final String PREFIX = "com.weldenia.faraqkitir2017.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(PREFIX + "extra.FILENAME");
        Intent reply = new Intent(PREFIX + "AudioCacheLoader.broadcast.ERROR");
        try {
            InputStream in = openFileInput(filename);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Bytes are collected first and decoded as UTF-8 only at the end, so a character
                // split across two 8192-byte reads stays whole.
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
                reply = new Intent(PREFIX + "AudioCacheLoader.broadcast.LOADED");
                reply.putExtra(PREFIX + "extra.AUDIO_CACHE", AudioCacheMap.fromJson(bytes.toString("UTF-8")));
            } finally {
                in.close();
            }
        } catch (IOException | JSONException | RuntimeException e) {
            // Set again here because reply already holds LOADED when fromJson throws.
            reply = new Intent(PREFIX + "AudioCacheLoader.broadcast.ERROR");
        }
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.setPackage(getPackageName());
        reply.putExtra(PREFIX + "extra.FILENAME", filename);
        sendBroadcast(reply);
    }
}
