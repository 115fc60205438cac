/*
 * Static switch that always reports analytics as disabled.
 */
package com.weldenia.faraqkitir2017;

/**
 * The app sends no analytics.
 */
final class AnalyticsHelper {

    private AnalyticsHelper() {
    }

    static boolean isEnabled() {
        return false;
    }
}
