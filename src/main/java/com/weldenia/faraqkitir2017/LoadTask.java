/*
 * Gives the screens one cancel call for their different background tasks;
 * AsyncTask.cancel(boolean) fulfils it.
 */
package com.weldenia.faraqkitir2017;

/**
 * A background task that the screens keep so that they can cancel it.
 */
interface LoadTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
