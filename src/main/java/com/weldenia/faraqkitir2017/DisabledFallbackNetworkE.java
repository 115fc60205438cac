package com.weldenia.faraqkitir2017;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * This network fallback facility isn't enabled in the application.
 */
public final class DisabledFallbackNetworkE extends AdNetwork {

    /** Whether is enabled to be shown on the screen. */
    @Override
    protected final boolean isAvailable() {
        // Always false, so this network never reports itself ready to be shown.
        return false;
    }

    /** Adds view for this Network on provided Activity and View. */
    @Override
    protected final boolean showInView(final Activity activity, final View topview) {
        return false;
    }

    /**
     * Never adds a view to the group and always returns false, like every other method here.
     */
    @Override
    public final boolean showInGroup(final Activity activity, final ViewGroup topgroup, final NetworkSettings settings) {
        return false;
    }

    /** Return this Network Priority value. */
    @Override
    protected final int getPriority() {
        return 0;
    }
}
