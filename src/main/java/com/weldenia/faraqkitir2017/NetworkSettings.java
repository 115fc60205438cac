package com.weldenia.faraqkitir2017;

/**
 * The settings of one ad placement. The app configures none.
 */
final class NetworkSettings {
}
