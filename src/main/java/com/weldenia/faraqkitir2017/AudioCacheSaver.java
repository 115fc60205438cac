/*
 * Runs on the IntentService worker thread. It takes the map from the AUDIO_CACHE extra and writes
 * its JSON as UTF-8 into the private file named by FILENAME. It then broadcasts SAVED or ERROR to
 * this app only, echoing the file name.
 */
package com.weldenia.faraqkitir2017;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the audio cache map under FILENAME in the app's files and answers SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    private static final String PREFIX = "com.weldenia.faraqkitir2017.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(PREFIX + "extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra(PREFIX + "extra.AUDIO_CACHE");
        String answer = "SAVED";
        try {
            // MODE_PRIVATE replaces any earlier contents instead of appending, so the file holds a
            // single JSON array.
            OutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try {
                out.write(map.toJson().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException | JSONException | RuntimeException e) {
            // A missing map extra also ends up here, because calling toJson on a null map throws
            // NullPointerException.
            answer = "ERROR";
        }
        Intent reply = new Intent(PREFIX + "AudioCacheSaver.broadcast." + answer);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.setPackage(getPackageName());
        reply.putExtra(PREFIX + "extra.FILENAME", filename);
        sendBroadcast(reply);
    }
}
