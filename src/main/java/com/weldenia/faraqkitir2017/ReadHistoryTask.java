/*
 * Does nothing when run, and its constructor keeps neither argument, so running it leaves the
 * chooser unchanged.
 */
package com.weldenia.faraqkitir2017;

/**
 * The share chooser's history reader. The screens share through ActionBarSherlock's
 * ShareActionProvider, which keeps its own history, so this chooser's history starts empty.
 */
final class ReadHistoryTask implements Runnable {

    ReadHistoryTask(IntentHistoryChooser chooser, byte unused) {
    }

    @Override
    public void run() {
    }
}
