/*
 * Scores each share target from the choice history, then sorts the list in place by
 * WeightedResolveInfo's own ordering. Records are walked from the newest, and each matching record
 * adds its weight times a factor that shrinks by DECAY after every match.
 */
package com.weldenia.faraqkitir2017;

import java.util.Collections;
import java.util.List;

/**
 * Weighs each target by its past choices, newer ones counting more, and sorts by weight.
 */
final class DefaultHistoryListener implements HistoryListener {
    private static final float DECAY = 0.95f;

    DefaultHistoryListener(IntentHistoryChooser chooser, byte unused) {
    }

    @Override
    public void sortActivities(List<WeightedResolveInfo> activities, List<HistoricalRecord> records) {
        for (WeightedResolveInfo info : activities) {
            // Scores restart from zero on every call, so weights from an earlier sort never carry
            // over.
            info.weight = 0;
        }
        float factor = 1;
        for (int i = records.size() - 1; i >= 0; i--) {
            HistoricalRecord record = records.get(i);
            for (WeightedResolveInfo info : activities) {
                if (info.resolveInfo.activityInfo.packageName.equals(record.activity.getPackageName())) {
                    // For example, with records A then B, each of weight 1, B is matched first and
                    // adds 1; A then adds 0.95.
                    info.weight += record.weight * factor;
                    factor *= DECAY;
                }
            }
        }
        Collections.sort(activities);
    }
}
