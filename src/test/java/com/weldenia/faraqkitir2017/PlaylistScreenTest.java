/*
 * Drives one playlist screen through a user's actions. Each test starts at Main, clicks the entry
 * named "Audio1010" plus the subclass's number(), builds the activity that click started, and lets
 * the Host settle pending work before asserting. The helpers share the screen, its controller and
 * the expected titles. Each action helper (menu, contextMenu, click) ends with host.run(), so
 * playback and background results land before the next check. Expected titles come from the
 * screen's own resources and packaged M3U asset rather than constants, so one test body serves
 * every concrete subclass.
 */
package com.weldenia.faraqkitir2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.time.Duration;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A playlist screen's jobs, tried as a user does: opened from the start screen, with the Host
 * playing the device's part. Each screen's test names its number.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlaylistScreenTest {
    /**
     * Created once per test in openFromTheStartScreen and kept when open() runs again, so whatever
     * it holds survives a reopened screen.
     */
    private Host host;
    /**
     * Kept so tests can pause, destroy or recreate the running screen; it is replaced on each
     * open().
     */
    private ActivityController<? extends SherlockListActivity> controller;
    private SherlockListActivity screen;
    /**
     * Expected titles by list position, filled by titles() only after the screen has settled.
     */
    private String[] titles;

    /** The screen's number, such as "03" for Audio101003. */
    abstract String number();

    @Before
    public void openFromTheStartScreen() throws Exception {
        host = new Host();
        open();
    }

    private void open() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Index of this screen's entry in Main's list; the click below passes it as both position
        // and id.
        int entry = Arrays.asList(Main.ENTRY_NAMES).indexOf("Audio1010" + number());
        main.getListView().performItemClick(null, entry, entry);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Builds the exact activity class the click started, with the click's intent, so the
        // screen sees the same extras it would on a device; asSubclass fails fast if that class is
        // not a SherlockListActivity.
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(SherlockListActivity.class), intent).setup();
        screen = controller.get();
        // Lets the Host finish the screen's start-up work before titles are read from it.
        host.run();
        titles = titles();
    }

    /** The track titles as the arrays and the expanded M3U file give them. */
    private String[] titles() throws Exception {
        // The first two titles come from the screen's string array, looked up by name for this
        // screen's number.
        String[] given = screen.getResources().getStringArray(screen.getResources().getIdentifier("Audio1010" + number() + "_track_titles", "array", screen.getPackageName()));
        String m3u = new String(readAll(screen.getAssets().open("Audio1010" + number() + "/playlist_545465_499528_1010" + number() + "/more.m3u")), "UTF-8");
        // Each "#EXTINF:<anything>,Title" line yields the text after its first comma; for
        // "#EXTINF:42,Night Song" the group is "Night Song", and trim also drops a trailing
        // carriage return from CRLF lines.
        Matcher extinf = Pattern.compile("#EXTINF:[^,]*,(.*)").matcher(m3u);
        // Only the array's first two entries are used and the M3U titles follow them, giving the
        // list order the four-row tests index into.
        List<String> all = new ArrayList<String>(Arrays.asList(given[0], given[1]));
        while (extinf.find()) {
            all.add(extinf.group(1).trim());
        }
        return all.toArray(new String[0]);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private String description(int index) {
        // Reads the adapter's item directly, so the expected description is whatever the list
        // holds at that position.
        return ((AudioItem) screen.getListAdapter().getItem(index)).getDescription();
    }

    private PlaylistStatus managerStatus() {
        // Reads STATUS from this screen's own preferences file; a missing key gives "UNKNOWN",
        // which goes through PlaylistStatus.valueOf like any stored value.
        return PlaylistStatus.valueOf(screen.getSharedPreferences("com.weldenia.faraqkitir2017.Audio1010" + number() + ".PlaylistManager", 0).getString("STATUS", "UNKNOWN"));
    }

    private int icon(int id) {
        // Compares by the resource id Robolectric recorded for the ImageView's drawable, not by
        // pixels.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static <T> T item(Class<T> type, int id, int group) {
        // The dynamic proxy answers only getItemId and getGroupId; any other call returns null,
        // which for a primitive return type makes the proxy throw NullPointerException, so the
        // screen's handlers may use just those two.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                method.getName().equals("getItemId") ? id : method.getName().equals("getGroupId") ? group : null));
    }

    private void menu(int id) throws Exception {
        // Passes id as the item id, with group 0.
        screen.onOptionsItemSelected(item(com.actionbarsherlock.view.MenuItem.class, id, 0));
        host.run();
    }

    private void contextMenu(int group, int position) throws Exception {
        // The list position goes in as the item id and the action as the group: 1 to 3 set
        // ringtone, notification and alarm sound, 4 shares, and 6 shows track info, as the tests
        // below use them.
        screen.onContextItemSelected(item(android.view.MenuItem.class, position, group));
        host.run();
    }

    private void click(int id) throws Exception {
        // performClick runs the view's listener synchronously, and host.run then settles what it
        // started.
        screen.findViewById(id).performClick();
        host.run();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for a background task's result to reach the screen. */
    private Dialog waitForDialog() throws Exception {
        // Up to 200 rounds of idling the main looper and sleeping 10 ms, about two seconds, so a
        // task on another thread can post its dialog; it returns null on timeout, which callers
        // assert against.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void showsItsTracksWithTheExpandableEntryExpanded() {
        // The expanded playlist has four rows, and the manager's stored status reads SAVED.
        assertEquals(4, screen.getListAdapter().getCount());
        assertEquals(titles[2], ((AudioItem) screen.getListAdapter().getItem(2)).getTitle());
        assertEquals(PlaylistStatus.SAVED, managerStatus());
    }

    @Test
    public void tappingATrackPlaysIt() throws Exception {
        // Position and id 1 pick the second row, whose title then shows in the player.
        screen.getListView().performItemClick(null, 1, 1);
        host.run();
        assertTrue(host.audio.isPlaying());
        assertEquals(titles[1], text(R.id.track_title));
    }

    @Test
    public void playPauseStopPreviousAndNext() throws Exception {
        // Play with no track chosen starts the first one.
        click(R.id.play);
        assertTrue(host.audio.isPlaying());
        assertEquals(titles[0], text(R.id.track_title));
        click(R.id.pause);
        assertEquals(PlayerState.Paused, host.audio.getState());
        click(R.id.next);
        assertEquals(titles[1], text(R.id.track_title));
        // Two previous steps from index 1 go to 0 and then wrap to the last row, 3.
        click(R.id.prev);
        click(R.id.prev);
        assertEquals(titles[3], text(R.id.track_title));
        menu(R.id.stop);
        assertEquals(PlayerState.Stopped, host.audio.getState());
    }

    @Test
    public void theSeekBarAndTimesFollowAndSeekingMovesPlayback() throws Exception {
        click(R.id.play);
        // 2100 ms of main-looper time lets the position updates pass two seconds, shown as "0:02";
        // "0:10" is the ten-second track length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:10", text(R.id.time_total));
        assertEquals("0:02", text(R.id.time_current));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Calls the listener directly with fromUser true, as a drag would, so the seek path runs
        // without touch events; progress is in milliseconds, so 7000 reads as "0:07".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 7000, true);
        host.run();
        assertEquals(7000, host.audio.getPosition());
        assertEquals("0:07", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatShowTheirStateAndAreRemembered() throws Exception {
        // Each tap gives a toast and an indicator icon: shuffle goes on, and repeat's first tap
        // selects repeating the current song.
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));

        // Tears the screen down completely and opens a fresh one from Main with the same Host, so
        // the icons can only come from state the app remembered.
        controller.pause().stop().destroy();
        open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTitleAndDescription() throws Exception {
        // Group 6 at position 1 asks for the second track's info; that dialog comes from a
        // background task, hence waitForDialog.
        contextMenu(6, 1);
        Dialog dialog = waitForDialog();
        assertNotNull(dialog);
        assertEquals(titles[1], ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(description(1), ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void aTrackBecomesRingtoneNotificationAndAlarmSound() throws Exception {
        // The shadow telephony service is made to report a GSM phone before any sound is set.
        shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        // Groups 1, 2 and 3 map to TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM through
        // types[group - 1], and group g uses row g - 1, so the expected files are track1.ogg,
        // track2.ogg and track3.ogg in turn.
        for (int group = 1; group <= 3; group++) {
            contextMenu(group, group - 1);
            assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, types[group - 1]).getPath().endsWith("/track" + group + ".ogg"));
        }
    }

    @Test
    public void sharesATrackAndWhatIsPlaying() throws Exception {
        // Group 4 on row 0 shares that track's title in an ACTION_SEND intent.
        contextMenu(4, 0);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.listening_to, titles[0]), share.getStringExtra(Intent.EXTRA_TEXT));

        // Playing row 3 then makes the menu's share describe the current track instead.
        screen.getListView().performItemClick(null, 3, 3);
        host.run();
        menu(R.id.share);
        assertEquals(screen.getString(R.string.listening_to, titles[3]),
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshExpandsThePlaylistAgain() throws Exception {
        // Removing the saved JSON means the refresh must write it again while keeping four rows.
        host.app.deleteFile("Audio1010" + number() + "_playlist.json");
        menu(R.id.refresh);
        assertEquals(PlaylistStatus.SAVED, managerStatus());
        assertTrue(host.app.getFileStreamPath("Audio1010" + number() + "_playlist.json").exists());
        assertEquals(4, screen.getListAdapter().getCount());
    }

    @Test
    public void goToCurrentTrackSelectsItOrSaysThereIsNone() throws Exception {
        menu(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        // Clears recorded toasts so the null check below proves the second request gave no toast.
        ShadowToast.reset();
        screen.getListView().performItemClick(null, 2, 2);
        host.run();
        menu(R.id.goto_current_track);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(2, screen.getListView().getSelectedItemPosition());
    }

    @Test
    public void rotationKeepsTheListAndAnOpenInfoDialog() throws Exception {
        // Opens row 0's info dialog and waits until it shows before recreating the activity.
        contextMenu(6, 0);
        assertNotNull(waitForDialog());
        // recreate builds a new activity instance, so screen is fetched again; the dialog found
        // afterwards must still show row 0's title.
        controller.recreate();
        screen = controller.get();
        host.run();
        assertEquals(4, screen.getListAdapter().getCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(titles[0], ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void rotationWhileTrackInfoIsFetchedStillShowsTheTrack() throws Exception {
        // Sent without host.run, so the info request is still pending when the activity is
        // recreated.
        screen.onContextItemSelected(item(android.view.MenuItem.class, 0, 6));
        controller.recreate();
        screen = controller.get();
        // Android shows and prepares the open progress dialog again; Robolectric leaves it to us.
        screen.showDialog(3);
        host.run();
        // The dialog reached after host.run must carry row 0's title, so the result is not lost
        // with the old instance.
        assertEquals(titles[0], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void homeGoesUpToTheStartScreen() throws Exception {
        // Home must both start Main and finish this screen.
        menu(android.R.id.home);
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theAboutDialogOpensFromTheMenu() throws Exception {
        menu(R.id.about);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Compared through the same string resource the dialog formats, so only the version
        // argument is fixed here.
        assertEquals(screen.getString(R.string.about_dialog_app_version, "1.0"),
                ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void mistakesTheScreenChecksForShowTheirMessage() throws Exception {
        // With external storage unmounted, setting an alarm sound (group 3) must fail with a toast
        // naming the alarm sound.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        contextMenu(3, 0);
        assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
        // Showing the progress dialog with no track-info request pending must end in the
        // unable_to_get_track_info toast.
        screen.showDialog(3);
        host.run();
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }
}
