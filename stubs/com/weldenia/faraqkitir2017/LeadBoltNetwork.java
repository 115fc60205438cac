package com.weldenia.faraqkitir2017;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the LeadBolt ad SDK wrapper, which cannot be had here: it is never available and
 * shows nothing.
 */
final class LeadBoltNetwork extends AdNetwork {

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
