/*
 * Turns a millisecond count into a clock string with US locale digits.
 */
package com.weldenia.faraqkitir2017;

final class TimeFormatter {

    private TimeFormatter() {
    }

    /** Milliseconds as m:ss, or h:mm:ss from an hour on. */
    static String format(int millis) {
        // Negative input counts as zero; e.g. 3725000 ms is 3725 s, giving 1:02:05, while 65000 ms
        // gives 1:05.
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
