package com.weldenia.faraqkitir2017;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for a third-party ad SDK's wrapper, which cannot be had here: it is never available and
 * shows nothing.
 */
final class AdNetworkEight extends AdNetwork {

    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected boolean showInView(Activity activity, View topView) {
        return false;
    }

    @Override
    public boolean showInGroup(Activity activity, ViewGroup topGroup, NetworkSettings settings) {
        return false;
    }

    @Override
    protected int getPriority() {
        return 0;
    }
}
