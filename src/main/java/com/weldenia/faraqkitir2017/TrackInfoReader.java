package com.weldenia.faraqkitir2017;

/**
 * The owner that TrackInfo names. No job of the app reads tracks through it.
 */
final class TrackInfoReader {
}
