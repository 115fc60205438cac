/*
 * A list screen whose rows are the localized titles of the entries in ENTRY_NAMES. A tap opens the
 * matching entry by its class name and title through ActivityLauncher.
 */
package com.weldenia.faraqkitir2017;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start screen: the app's entries, each opened by its class name.
 */
public class Main extends SherlockListActivity {
    /**
     * Each name also forms a string resource name, "<name>_title", so every entry needs such a
     * resource.
     */
    static final String[] ENTRY_NAMES = {
            "Audio101002", "Audio101003", "Audio101004", "Audio101005", "Audio101006", "Audio101007",
            "Audio101008", "Audio101009", "Audio101010", "Audio101011", "Audio101012", "Market82481"
    };

    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titles = new String[ENTRY_NAMES.length];
        for (int i = 0; i < ENTRY_NAMES.length; i++) {
            // getIdentifier returns 0 for a missing resource, and getString then throws, so a
            // missing title stops the screen from opening.
            titles[i] = getString(getResources().getIdentifier(ENTRY_NAMES[i] + "_title", "string", getPackageName()));
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row positions line up with both arrays because the adapter was built from titles in
        // ENTRY_NAMES order.
        ActivityLauncher.launchActivityByName(this, ENTRY_NAMES[position], titles[position]);
    }
}
