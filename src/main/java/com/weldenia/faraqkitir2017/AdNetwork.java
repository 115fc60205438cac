/*
 * Abstract base for one ad network: subclasses say whether they are available, report a priority
 * and show an ad in a view or a view group, while the lifecycle hooks do nothing unless
 * overridden.
 */
package com.weldenia.faraqkitir2017;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network. When it fails to show, its fallback handler shows the next network in its
 * place.
 */
abstract class AdNetwork {
    FallbackHandler fallbackHandler;
    boolean isFallback;

    protected abstract boolean isAvailable();

    protected abstract boolean showInView(Activity activity, View topView);

    public abstract boolean showInGroup(Activity activity, ViewGroup topGroup, NetworkSettings settings);

    protected abstract int getPriority();

    void onActivityCreated(Activity activity) {
    }

    void onActivityStarted(Activity activity) {
    }

    void onActivityResumed(Activity activity) {
    }
}
