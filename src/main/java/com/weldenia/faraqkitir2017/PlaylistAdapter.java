/*
 * Feeds a list view with one row per track of a Playlist, reusing recycled rows and filling the
 * two standard text views of the given row layout. setPlaylist swaps the data and asks the list to
 * redraw. A null playlist shows as an empty list because getCount then reports zero.
 */
package com.weldenia.faraqkitir2017;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A playlist's rows: title and description of each track, the current track in bold and marked
 * with the player's state.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist counts as zero rows, so the list asks for no row and getItem and getView
        // are not reached with it.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; the row layout must contain
        // android.R.id.text1 and android.R.id.text2, which are filled below.
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = playlist.getItem(position);
        boolean current = playlist.isCurrentIndex(position);
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        // Only the current track gets the state suffix, and only when the state is not Stopped;
        // e.g. the current track titled Intro in a state S shows as "Intro (S)", with S being the
        // enum constant's name.
        title.setText(current && playlist.getPlayerState() != PlayerState.Stopped
                ? item.getTitle() + " (" + playlist.getPlayerState().name() + ")" : item.getTitle());
        // The typeface is set both ways because a recycled row may still be bold from the position
        // it showed before.
        title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
        return row;
    }
}
