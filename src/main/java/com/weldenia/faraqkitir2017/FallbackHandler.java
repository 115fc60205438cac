/*
 * Declares a resettable fallback index and a step that takes an activity and the view it came
 * from.
 */
package com.weldenia.faraqkitir2017;

import android.app.Activity;
import android.view.View;

interface FallbackHandler {
    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View originView);
}
