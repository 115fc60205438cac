package com.weldenia.faraqkitir2017;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Keeps the activities that resolve a target {@link Intent} together with
 * a history of the choices made among them.
 * <p>
 * Instances are shared per history file name, see {@link #getInstance}.
 * The history is read from and written to that file on a background thread.
 * </p>
 */
class IntentHistoryChooser extends DataSetObservable {

    /**
     * Gets the shared instance for a given history file and schedules
     * reading the history if needed.
     *
     * @param context Context for accessing resources.
     * @param historyFileName The history file name or null if none.
     */
    public static IntentHistoryChooser getInstance(Context context, String historyFileName) {
        // A null or empty file name is a valid map key, so callers passing it share a single
        // instance with no file.
        synchronized (instanceLock) {
            IntentHistoryChooser instance = instances.get(historyFileName);
            if (instance == null) {
                instance = new IntentHistoryChooser(context, historyFileName);
                instances.put(historyFileName, instance);
            }
            synchronized (instance.lock) {
                // Both flags start true, so the first fetch sets historyLoaded. Later fetches
                // reread only after a persist has re-armed canReadHistory and something has marked
                // the history dirty again.
                if (instance.canReadHistory && instance.historyDirty) {
                    instance.canReadHistory = false;
                    instance.historyLoaded = true;
                    if (!TextUtils.isEmpty(instance.historyFileName)) {
                        // An empty name still flips the flags but never touches a file.
                        executor.execute(new ReadHistoryTask(instance, (byte) 0));
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Adds a historical record and runs housekeeping.
     * <p>
     * This adds a historical record, removes old ones, checks whether
     * the history was loaded, schedules {@link PersistHistoryTask} to persist
     * the dirty data, and notifies the listener {@link #updateListener}.
     * </p>
     *
     * @param historicalRecord The historical record to add.
     * @return True if the record was added.
     */
    private boolean addHistoricalRecord(HistoricalRecord historicalRecord) {
        // The nested synchronized on the same lock is legal because Java monitors are reentrant.
        synchronized (lock) {
            final boolean added = historyRecords.add(historicalRecord);
            if (added) {
                historyDirty = true;
                // Trimming runs before the persist is scheduled, so the saved file never holds
                // more than historySize records.
                trimHistory();

                synchronized (lock) {
                    if (!historyLoaded) {
                        // Guards against adding records before getInstance has marked the history
                        // as loaded.
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    if (historyDirty) {
                        // Clearing the dirty flag here means repeated adds each queue their own
                        // persist. The single-thread executor runs them in order.
                        historyDirty = false;
                        canReadHistory = true;
                        if (!TextUtils.isEmpty(historyFileName)) {
                            executor.execute(new PersistHistoryTask(this, (byte) 0));
                        }
                    }
                }

                updateListener();
            }
            return added;
        }
    }

    /**
     * Hands the activities and the historical records to the listener and
     * notifies data set observers, if there is a listener and the inventory
     * is not empty.
     */
    void updateListener() {
        synchronized (lock) {
            // With no listener or an empty inventory, nothing is sorted and observers are not
            // notified.
            if (listener != null && !activities.isEmpty()) {
                HistoryListener currentListener = listener;
                Intent currentIntent = lastIntent;
                currentListener.sortActivities(activities, Collections.unmodifiableList(historyRecords));
                notifyChanged();
            }
        }
    }

    /**
     * Trims the history to the maximum allowed size if needed.
     */
    void trimHistory() {
        // Records are appended at the end, so removing from index 0 drops the oldest first. For
        // example, 53 records with a limit of 50 removes the first 3.
        final List<HistoricalRecord> records = historyRecords;
        final int historyItemRemoveCount = historyRecords.size() - historySize;
        if (historyItemRemoveCount > 0) {
            historyDirty = true;
            for (int i = 0; i < historyItemRemoveCount; i++) {
                records.remove(0);
            }
        }
    }

    /**
     * Marks the history as changed.
     */
    static boolean markHistoryDirty(IntentHistoryChooser chooser) {
        // Always returns true.
        chooser.historyDirty = true;
        return true;
    }

    private IntentHistoryChooser(Context context, String historyFileName) {
        // The application context is kept because instances live in a static map, so they do not
        // hold on to the caller's context.
        this.context = context.getApplicationContext();
        // Appends .xml unless it is already present, so "history" becomes "history.xml". Null and
        // empty names are kept as they are.
        if (!TextUtils.isEmpty(historyFileName)
                && !historyFileName.endsWith(HISTORY_FILE_EXTENSION)) {
            this.historyFileName = historyFileName + HISTORY_FILE_EXTENSION;
        } else {
            this.historyFileName = historyFileName;
        }
    }

    public final int getActivityCount() {
        synchronized (lock) {
            return activities.size();
        }
    }

    /**
     * Gets the {@link ResolveInfo} of the activity at a given index.
     *
     * @param index An activity index.
     * @return The activity <code>ResolveInfo</code> for a given index.
     */
    public final ResolveInfo getActivity(int index) {
        synchronized (lock) {
            // An index outside 0 to getActivityCount() - 1 throws IndexOutOfBoundsException.
            return activities.get(index).resolveInfo;
        }
    }

    /**
     * Gets the index of an <code>ResolveInfo</code>.
     *
     * @param resolveInfo The {@link ResolveInfo}.
     * @return The index, or -1 if it is not in the inventory.
     */
    public final int indexOfActivity(ResolveInfo resolveInfo) {
        // Matches by reference, not equals, so an equal but different ResolveInfo object gives -1.
        final List<WeightedResolveInfo> infos = activities;
        final int infoCount = infos.size();
        for (int i = 0; i < infoCount; i++) {
            WeightedResolveInfo info = infos.get(i);
            if (info.resolveInfo == resolveInfo) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets the default activity, i.e. the first one in the inventory.
     *
     * @return The default activity {@link ResolveInfo}, or null if there is none.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (lock) {
            if (!activities.isEmpty()) {
                return activities.get(0).resolveInfo;
            }
        }
        return null;
    }

    /**
     * Sets the {@link Intent} for which to choose an activity (target intent).
     * <p>
     * Calling this method wipes out the existing activity inventory and
     * initializes it with all activities that resolve the provided intent.
     * </p>
     *
     * @param intent The target intent.
     * @see #chooseActivity(int).
     */
    public final void setIntent(Intent intent) {
        synchronized (lock) {
            // Passing the same Intent object again is a no-op, even if installed packages have
            // changed since.
            if (lastIntent != intent) {
                lastIntent = intent;
                // clear the now irrelevant stuff
                activities.clear();
                // A null intent leaves the inventory empty, and observers are notified directly
                // because updateListener skips an empty inventory.
                if (lastIntent != null) {
                    // create the inventory of activities
                    List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(lastIntent, 0);
                    final int resolveInfoCount = resolveInfos.size();
                    for (int i = 0; i < resolveInfoCount; i++) {
                        ResolveInfo resolveInfo = resolveInfos.get(i);
                        activities.add(new WeightedResolveInfo(this, resolveInfo));
                    }
                    updateListener();
                } else {
                    // notify anyone listening that we are done
                    notifyChanged();
                }
            }
        }
    }

    /**
     * Sets the policy that may veto choosing an activity.
     *
     * @param policy The policy to set.
     *
     * @see #chooseActivity(int)
     */
    public final void setPolicy(ChoicePolicy policy) {
        this.policy = policy;
    }

    /**
     * Chooses an activity from the inventory for the target intent, gets
     * an intent for it and adds a historical record for the choice.
     * <p>
     * If a policy is set and handles the choice, nothing is recorded
     * and null is returned.
     * </p>
     *
     * @param index The index of the selected activity in the inventory.
     * @return An {@link Intent} populated with component name of the
     *         activity and filled with extra data from target intent.
     *
     * @see Intent#setComponent(android.content.ComponentName)
     */
    public final Intent chooseActivity(int index) {
        // the target activity for which to choose
        final WeightedResolveInfo chosenActivity = activities.get(index);
        // An index outside the inventory throws IndexOutOfBoundsException before anything is
        // recorded.
        ComponentName chosenName = new ComponentName(chosenActivity.resolveInfo.activityInfo.packageName,
                chosenActivity.resolveInfo.activityInfo.name);

        // Copying lastIntent carries its action, data and extras over to the returned intent.
        Intent choiceIntent = new Intent(lastIntent);
        choiceIntent.setComponent(chosenName);

        if (policy != null) {
            final Intent intent = new Intent(choiceIntent);
            // When the policy handles the choice, no history record is added.
            if (policy.handleChoice()) {
                return null;
            }
        }

        // add a record of the activity that was chosen
        addHistoricalRecord(new HistoricalRecord(chosenName, System.currentTimeMillis(),
                DEFAULT_HISTORICAL_RECORD_WEIGHT));

        // return the intent
        return choiceIntent;
    }

    /**
     * Makes the activity at the given index the default one by adding a
     * historical record whose weight exceeds that of the current default.
     *
     * @param index The index of the selected activity.
     * @see #chooseActivity(int)
     */
    public final void setDefaultActivity(int index) {
        final WeightedResolveInfo newDefaultActivity = activities.get(index);
        final WeightedResolveInfo oldDefaultActivity = activities.get(0);

        final float weight;
        if (oldDefaultActivity != null) {
            // The added weight lifts the new default past the old one. With an old weight of 3.0
            // and a new one of 1.0, the record weighs 3.0 - 1.0 + 5 = 7.0. Choosing index 0 itself
            // adds 5.0.
            weight = oldDefaultActivity.weight - newDefaultActivity.weight + 5;
        } else {
            weight = DEFAULT_HISTORICAL_RECORD_WEIGHT;
        }

        ComponentName defaultName = new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName,
                newDefaultActivity.resolveInfo.activityInfo.name);
        addHistoricalRecord(new HistoricalRecord(defaultName, System.currentTimeMillis(), weight));
    }

    static final String LOG_TAG = IntentHistoryChooser.class.getSimpleName();

    private static final String HISTORY_FILE_EXTENSION = ".xml";

    private static final int DEFAULT_HISTORY_MAX_LENGTH = 50;

    private static final float DEFAULT_HISTORICAL_RECORD_WEIGHT = 1.0f;

    /**
     * The initial limit of history entries.
     */
    private int historySize = DEFAULT_HISTORY_MAX_LENGTH;

    /**
     * Guards the shared instances.
     */
    private static final Object instanceLock = new Object();

    /**
     * Shared instances keyed by history file name. Guarded by instanceLock.
     */
    private static final Map<String, IntentHistoryChooser> instances = new HashMap<String, IntentHistoryChooser>();

    /**
     * Single thread executor that reads and persists the history in the background.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Guards the inventory, the history records and the history flags of this instance.
     */
    final Object lock = new Object();

    private final List<WeightedResolveInfo> activities = new ArrayList<WeightedResolveInfo>();

    final List<HistoricalRecord> historyRecords = new ArrayList<HistoricalRecord>();

    private HistoryListener listener =
            new DefaultHistoryListener(this, (byte) 0);

    private Intent lastIntent;

    private boolean canReadHistory = true;

    private boolean historyLoaded = false;

    /**
     * Starts true so the first getInstance schedules a read.
     */
    boolean historyDirty = true;

    final String historyFileName;

    final Context context;

    /**
     * The no-argument Handler binds to the creating thread's Looper and throws on a thread without
     * one, so the first getInstance for a name must run on such a thread.
     */
    final Handler handler = new Handler();

    private ChoicePolicy policy;
}
