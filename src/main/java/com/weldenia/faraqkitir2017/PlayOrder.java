/*
 * How Playlist walks its tracks: in list order or in a shuffled order.
 */
package com.weldenia.faraqkitir2017;

enum PlayOrder {
    SEQUENTIAL, SHUFFLE
}
