/*
 * The ways a playlist can be expanded; Playlist starts with AUTOMATIC, the only one.
 */
package com.weldenia.faraqkitir2017;

enum ExpandMode {
    AUTOMATIC
}
