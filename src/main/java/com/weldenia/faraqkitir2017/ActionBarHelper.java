/*
 * Static helpers each player screen calls for its action bar: getActionBar finds the Sherlock bar,
 * applyActionBar sets the logo and up flags, getTitle reads the app label, and handleHomeSelected
 * answers home and about before the screen falls back to super.
 */
package com.weldenia.faraqkitir2017;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar: home as up to the start screen, the app's label, and the items of
 * the default options menu. The app has one theme, the manifest's, whose index is 0.
 */
final class ActionBarHelper {

    private ActionBarHelper() {
    }

    static ActionBar getActionBar(Activity activity) {
        // Any activity that is not a SherlockListActivity gets null, so callers must check.
        return activity instanceof SherlockListActivity ? ((SherlockListActivity) activity).getSupportActionBar() : null;
    }

    static void applyActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        // Up display and home clicks are switched together, so the home item is clickable exactly
        // when the up arrow shows.
        actionBar.setHomeButtonEnabled(homeAsUp);
    }

    static int getThemeIndex(Context context) {
        return 0;
    }

    /** The manifest's theme is already in force, so there is nothing to change. */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeIndex) {
    }

    /** The manifest's theme is already in force, so there is nothing to change. */
    static void updateActionBar(ActionBar actionBar, int themeIndex) {
    }

    static String getTitle(Activity activity, int themeIndex) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    /**
     * Home goes up to the start screen; "about" shows the screen's dialog 0.
     */
    static boolean handleHomeSelected(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(activity, Main.class);
            // CLEAR_TOP closes the screens above an existing Main instead of stacking a new copy;
            // finish also removes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
            return true;
        }
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
