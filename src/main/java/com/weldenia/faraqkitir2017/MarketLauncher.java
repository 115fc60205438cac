/*
 * Opens a store link with a VIEW intent, trying the app link first and then the web link. It shows
 * a toast when no activity takes either. The store checks are fixed answers.
 */
package com.weldenia.faraqkitir2017;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens the app's store page. This build is for Google Play, so the Amazon and Samsung
 * branches of Market82481 are not taken.
 */
final class MarketLauncher {

    private MarketLauncher() {
    }

    /**
     * Always false, so callers that check it first do not take the Amazon path.
     */
    static boolean isAmazon() {
        return false;
    }

    static String getAmazonAppId(final String subLink) {
        return "";
    }

    /**
     * Always false, so callers that check it first do not take the Samsung path.
     */
    static boolean isSamsungStore() {
        return false;
    }

    static String getSamsungAppId(final Context context, final String subLink) {
        return null;
    }

    /**
     * Opens the app link; when no app takes it, the web link; when neither, a toast.
     */
    static void openMarket(final Context context, final String appLink, final String httpLink) {
        // Short-circuit order matters: the web link is tried only after the app link found no
        // activity.
        if (!startView(context, appLink) && !startView(context, httpLink)) {
            Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean startView(final Context context, final String link) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (final ActivityNotFoundException e) {
            // Only a missing handler counts as failure; other exceptions from startActivity still
            // propagate.
            return false;
        }
    }
}
