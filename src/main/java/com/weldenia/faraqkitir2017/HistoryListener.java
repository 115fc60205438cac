/*
 * Lets the share chooser plug in how targets are ordered from the records.
 */
package com.weldenia.faraqkitir2017;

import java.util.List;

/**
 * Orders the share targets by the history of choices.
 */
interface HistoryListener {
    void sortActivities(List<WeightedResolveInfo> activities, List<HistoricalRecord> records);
}
