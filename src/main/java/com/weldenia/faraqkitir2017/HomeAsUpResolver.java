/*
 * Decides once per instance whether home-as-up applies, and returns that stored answer on every
 * later call.
 */
package com.weldenia.faraqkitir2017;

import android.app.Activity;

public final class HomeAsUpResolver
{
    private boolean homeAsUp;
    private boolean initialized;
    
    public final boolean shouldUseHomeAsUp(Activity activity, String buttonStyleExtra)
    {
        // Only the first call counts. The result is false only when buttonStyleExtra is "none" and
        // the action bar lookup returns null.
        if (!initialized)
        {
            String message = "shouldUseHomeAsUp called from " + activity;
            homeAsUp = !"none".equals(buttonStyleExtra) || ActionBarHelper.getActionBar(activity) != null;
            initialized = true;
        }
        
        return homeAsUp;
    }
}
