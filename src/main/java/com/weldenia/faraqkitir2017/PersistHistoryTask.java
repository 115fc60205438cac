/*
 * The constructor keeps nothing and run does nothing, so running this task writes nothing.
 */
package com.weldenia.faraqkitir2017;

/**
 * The share chooser's history writer. The screens share through ActionBarSherlock's
 * ShareActionProvider, which keeps its own history, so this chooser keeps its history in memory.
 */
final class PersistHistoryTask implements Runnable {

    PersistHistoryTask(IntentHistoryChooser chooser, byte unused) {
    }

    @Override
    public void run() {
    }
}
