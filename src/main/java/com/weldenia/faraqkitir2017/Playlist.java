/*
 * Holds a playlist's descriptive fields, its tracks and its playback position. The order list
 * holds item indexes in play order, while currentIndex is an index into items. skip and previous
 * move through order, and shuffle and setPlayOrder rearrange it. Tracks are only appended, and
 * order always lists each item index exactly once.
 */
package com.weldenia.faraqkitir2017;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of tracks with a current track, a play order and a repeat mode. Its id is also the
 * folder in assets that holds its asset tracks.
 */
public class Playlist {
    private final String id;
    String name;
    String description;
    String image;
    String category;
    String tracks;
    String author;
    String album;
    String path;
    String creationTime;
    String className;
    ExpandMode expandMode = ExpandMode.AUTOMATIC;

    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /** Item indexes in play order. */
    private final List<Integer> order = new ArrayList<Integer>();
    /**
     * -1 only while the list is empty; the first add sets it to 0.
     */
    private int currentIndex = -1;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;

    Playlist(String id) {
        this.id = id;
    }

    /**
     * A playlist goes through its playlist manager when one of its track types is a playlist to
     * expand.
     */
    static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
        String[] types = context.getResources().getStringArray(trackTypesResId);
        String[] files = context.getResources().getStringArray(filesResId);
        // Walks only as far as the shorter array; the files array sets the bound and is not read
        // otherwise.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (StreamType.fromWord(types[i]) == StreamType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /**
     * Run by the screens before they hand a playlist to the player; there is nothing to check.
     */
    static void checkState() {
    }

    /** The same playlist: the same id. */
    boolean isSameAs(Playlist other) {
        // Two distinct objects loaded for the same id count as the same playlist here, though they
        // keep separate positions.
        return other != null && id.equals(other.id);
    }

    /** The very same object. */
    boolean matches(Object other) {
        return this == other;
    }

    /** Whether both go through one play order, which only the same object does. */
    boolean hasSameOrder(Playlist other) {
        return this == other;
    }

    void add(AudioItem item) {
        items.add(item);
        // The new item's index equals the old order size, so the index is appended to the end of
        // the play order.
        order.add(order.size());
        if (currentIndex == -1) {
            currentIndex = 0;
        }
    }

    String getId() {
        return id;
    }

    String getFolder() {
        return id;
    }

    String getName() {
        return name;
    }

    String getDescription() {
        return description;
    }

    String getImage() {
        return image;
    }

    String getCategory() {
        return category;
    }

    String getTracks() {
        return tracks;
    }

    String getAuthor() {
        return author;
    }

    String getAlbum() {
        return album;
    }

    String getPath() {
        return path;
    }

    String getCreationTime() {
        return creationTime;
    }

    int size() {
        return items.size();
    }

    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getItemUri(int index) {
        // An invalid index gives an empty URI instead of throwing.
        return isValidIndex(index) ? items.get(index).getUri() : "";
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        // Out-of-range indexes are ignored and the current track stays.
        if (isValidIndex(index)) {
            currentIndex = index;
        }
    }

    boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSameItem(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    PlayOrder getPlayOrder() {
        return playOrder;
    }

    /**
     * SEQUENTIAL puts the order back to the list's; SHUFFLE takes effect with shuffle().
     */
    void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        if (playOrder == PlayOrder.SEQUENTIAL) {
            // Sorting puts order back to 0, 1, 2, and so on, the list order.
            Collections.sort(order);
        }
    }

    /**
     * In SHUFFLE order, puts the tracks in a new random order that starts with the current one.
     */
    void shuffle() {
        if (playOrder == PlayOrder.SHUFFLE && !order.isEmpty()) {
            Collections.shuffle(order);
            if (isValidIndex(currentIndex)) {
                // Integer.valueOf makes this remove by value, not by position, so the current
                // track is taken out wherever the shuffle put it.
                order.remove(Integer.valueOf(currentIndex));
                order.add(0, currentIndex);
            }
        }
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    PlayerState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    /**
     * Moves to the next track in play order. A track that ended is played again in ONE_TRACK
     * mode. After the last track the list starts over when the user asked or in ALL_TRACKS mode;
     * otherwise nothing follows and false is returned.
     */
    boolean skip(SkipReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        if (reason == SkipReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK) {
            // The current index is left as it is, so the same track plays again.
            return true;
        }
        // With order [2, 0, 1] and current 0, position is 2 and current becomes 1.
        int position = order.indexOf(currentIndex) + 1;
        if (position >= order.size()) {
            if (reason == SkipReason.COMPLETED && repeatMode != RepeatMode.ALL_TRACKS) {
                // A track that ended at the end of the order without ALL_TRACKS keeps the current
                // index and stops. A user skip wraps to position 0.
                return false;
            }
            position = 0;
        }
        currentIndex = order.get(position);
        return true;
    }

    /**
     * Moves to the previous track in play order; before the first comes the last.
     */
    void previous() {
        if (!items.isEmpty()) {
            int position = order.indexOf(currentIndex) - 1;
            // With order [2, 0, 1] and current 2, position is -1, so the last entry, 1, becomes
            // current.
            currentIndex = order.get(position < 0 ? order.size() - 1 : position);
        }
    }
}
