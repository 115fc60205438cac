/*
 * The repeat setting a Playlist keeps and PlaylistFile saves by constant name.
 */
package com.weldenia.faraqkitir2017;

enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
