/*
 * Starts the Main screen through Robolectric for each test and checks its list of twelve entries.
 * The tests also check that an unknown activity name starts nothing and that the store entry opens
 * a market URI. When that cannot be resolved, the entry falls back to a web URI and then to a
 * toast. choose finds an entry by name through Main.ENTRY_NAMES and clicks its position. The last
 * test checks the version text in the about dialog.
 */
package com.weldenia.faraqkitir2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Main main;
    private ListView list;

    @Before
    public void startScreen() {
        // setup() drives the activity through create, start and resume so its list adapter is in
        // place.
        main = Robolectric.buildActivity(Main.class).setup().get();
        list = main.getListView();
    }

    private void choose(String name) {
        // Assumes Main.ENTRY_NAMES is in list order; a name with no match clicks nothing, and
        // every matching position is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            if (Main.ENTRY_NAMES[i].equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void listsTheTwelveEntries() {
        assertEquals(12, list.getCount());
        // Position 0 holds the Audio101002 title and position 11 the Market82481 title.
        assertEquals(main.getString(R.string.Audio101002_title), list.getItemAtPosition(0));
        assertEquals(main.getString(R.string.Market82481_title), list.getItemAtPosition(11));
    }

    @Test
    public void anEntryWithNoClassDoesNothing() {
        // An unknown class name must start no activity and must not throw.
        ActivityLauncher.launchActivityByName(main, "Audio101099", "Missing");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void storeLinkOpensTheMarketApp() {
        choose("Market82481");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://" + main.getString(R.string.Market82481_sublink)), started.getData());
    }

    @Test
    public void storeLinkFallsBackToTheWebAndThenToAToast() {
        // With checkActivities on, startActivity fails for any intent no installed activity
        // resolves, so both the market and the web attempts fail and only the toast remains.
        shadowOf(main.getApplication()).checkActivities(true);
        choose("Market82481");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());

        // Registering a browser for exactly this web intent lets the second try succeed with the
        // web URI, while the market URI still has no handler.
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/" + main.getString(R.string.Market82481_sublink)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        choose("Market82481");
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void aboutDialogShowsTheAppAndVersion() {
        AlertDialog dialog = AboutDialogHelper.createAboutDialog(main);
        // The dialog is shown first so its content view exists for findViewById.
        dialog.show();
        assertEquals(main.getString(R.string.about_dialog_app_version, "1.0"),
                ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
    }
}
