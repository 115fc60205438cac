package com.weldenia.faraqkitir2017;

/**
 * What Audio101003 and Audio101007 keep of a playlist load in progress; the playlist managers do
 * the loading, so there is never one.
 */
final class PlaylistLoader {
}
