/*
 * Runs SetRingtoneService's intent handling directly, reads the outcome from the last broadcast
 * the application recorded, then checks which default sound URI RingtoneManager holds. An asset
 * track must be copied out and set for each sound type. A missing asset or a live stream must
 * answer ERROR and leave the alarm unset.
 */
package com.weldenia.faraqkitir2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String set(AudioItem item, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(SetRingtoneService.AUDIO_ITEM, item)
                .putExtra(SetRingtoneService.AUDIO_FOLDER, "Audio101003/playlist_545465_499528_101003")
                .putExtra(SetRingtoneService.RINGTONE_TYPE, type);
        // create() only builds the service; onHandleIntent is called on this thread, so the work
        // is done before the broadcasts are read.
        SetRingtoneService service = Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get();
        service.onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Broadcasts accumulate across calls, so the last one answers this call; an empty list
        // would throw IndexOutOfBoundsException.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void anAssetTrackBecomesEachKindOfDefaultSound() {
        AudioItem item = new AudioItem("track2.ogg", "Evening Tune", "", StreamType.ASSET);
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            assertEquals(SetRingtoneService.RINGTONE_SET, set(item, type));
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
            // The URI points at a real file: the copy is named track2.ogg and holds 3313 bytes.
            File file = new File(uri.getPath());
            assertEquals("track2.ogg", file.getName());
            assertEquals(3313, file.length());
        }
    }

    @Test
    public void aTrackItCannotUseAnswersError() {
        assertEquals(SetRingtoneService.ERROR, set(new AudioItem("gone.ogg", "Gone", "", StreamType.ASSET), RingtoneManager.TYPE_ALARM));
        // Both the missing gone.ogg asset and the live item at loopback port 1 must answer ERROR.
        assertEquals(SetRingtoneService.ERROR, set(new AudioItem("http://127.0.0.1:1/live", "Radio", "", StreamType.LIVE), RingtoneManager.TYPE_RINGTONE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
