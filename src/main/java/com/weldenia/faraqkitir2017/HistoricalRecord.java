/*
 * An immutable record of one choice: the chosen component, a time and the weight that
 * DefaultHistoryListener multiplies by its decay factor.
 */
package com.weldenia.faraqkitir2017;

import android.content.ComponentName;

/**
 * One choice in the share history: which activity, when, and how much it weighs.
 */
final class HistoricalRecord {
    final ComponentName activity;
    final long time;
    final float weight;

    HistoricalRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
}
