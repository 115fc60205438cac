/*
 * Opens a store page for a sub-link read from string resources, building Amazon, Samsung or Google
 * Play links through MarketLauncher, which picks the store.
 */
package com.weldenia.faraqkitir2017;

import android.content.Context;
import android.widget.Toast;

public class Market82481 {	
	public void runIntent(Context context) {
		String subLink = context.getApplicationContext().getResources().getString(R.string.Market82481_sublink);
		if (MarketLauncher.isAmazon()) {
			String appId = MarketLauncher.getAmazonAppId(subLink);
			// An empty Amazon id means no store link can be built, so a toast replaces the launch.
			if (appId.length() > 0) {
				String appLink = "amzn://apps/" + appId;
				String httpLink = "http://www.amazon.com/gp/mas/dl/" + appId;
				MarketLauncher.openMarket(context, appLink, httpLink);
			} else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		} else {
			if (MarketLauncher.isSamsungStore()) {
				String appId = MarketLauncher.getSamsungAppId(context, subLink);
				// A missing Samsung id ends the call silently, with no toast.
				if (appId == null || appId.equals(""))
					return;
				MarketLauncher.openMarket(context, appId, appId);
			} else {
				String appLink = "market://" + subLink;
				String httpLink;
				if (subLink.startsWith("details?") || subLink.startsWith("developer?")) 
					httpLink = "http://play.google.com/store/apps/" + subLink;
				else
					httpLink = "http://play.google.com/store/" + subLink;
				MarketLauncher.openMarket(context, appLink, httpLink);
			}
		}
	}
}
