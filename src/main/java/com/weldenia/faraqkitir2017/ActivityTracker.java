/*
 * Static lifecycle hooks the screens call: create, start and resume pass the activity to
 * AdNetworkManager, and a restart is reported as an app launch.
 */
package com.weldenia.faraqkitir2017;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Hands the screens' lifecycle to the ad networks.
 */
final class ActivityTracker {

    private ActivityTracker() {
    }

    static void onCreate(Activity activity, LinearLayout contentLayout) {
        AdNetworkManager.onActivityCreated(activity);
    }

    static void onStart(Activity activity) {
        AdNetworkManager.onActivityStarted(activity);
    }

    static void onResume(Activity activity) {
        AdNetworkManager.onActivityResumed(activity);
    }

    static void onRestart() {
        // The restart call carries no activity, so the ad networks see it as a launch of the whole
        // app.
        AdNetworkManager.onAppLaunch();
    }

    /** The ad networks take no part in the rest of the lifecycle. */
    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
