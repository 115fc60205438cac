/*
 * Handles each request on the IntentService worker thread. It reads the item, asset folder and
 * sound type from the intent, copies the track's bytes into the app's external files folder for
 * that type, then sets the copy as the default sound. In every case it ends by sending one
 * broadcast, limited to this package, whose action is RINGTONE_SET on success or ERROR otherwise.
 */
package com.weldenia.faraqkitir2017;

import android.app.IntentService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the device's default ringtone, notification or alarm sound: the track is copied to
 * the app's folder for that kind of sound and set as the default. Answers RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    static final String AUDIO_ITEM = "com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_ITEM";
    static final String AUDIO_FOLDER = "com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_FOLDER";
    static final String RINGTONE_TYPE = "com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_TYPE";
    static final String RINGTONE_SET = "com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET";
    static final String ERROR = "com.weldenia.faraqkitir2017.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        // A missing type defaults to TYPE_RINGTONE; any value other than alarm or notification
        // uses the ringtones folder.
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String answer = ERROR;
        // A missing item or a live stream skips the copy and answers ERROR.
        if (item != null && !item.getType().isLiveStream()) {
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_RINGTONES;
            // The file name is the last path segment of the uri; e.g. sounds/bell.mp3 becomes
            // bell.mp3, and an existing file of that name is overwritten.
            File file = new File(getExternalFilesDir(directory), item.getUri().substring(item.getUri().lastIndexOf('/') + 1));
            try {
                // Asset uris are relative to the folder extra; e.g. folder f and uri a.mp3 open
                // f/a.mp3.
                InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri()) : new URL(item.getUri()).openStream();
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                // Reached only after the copy has finished and both streams are closed.
                RingtoneManager.setActualDefaultRingtoneUri(this, type, Uri.fromFile(file));
                answer = RINGTONE_SET;
            } catch (IOException | RuntimeException e) {
                // Any IO or runtime failure deletes the copy, partial or complete, and the answer
                // stays ERROR.
                file.delete();
            }
        }
        Intent reply = new Intent(answer);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.setPackage(getPackageName());
        sendBroadcast(reply);
    }
}
