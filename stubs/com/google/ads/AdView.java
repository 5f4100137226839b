// Stand-in for the ad SDK's banner view: no ad service is reached. It fetches and shows nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View
{
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		// adSize and adUnitId are ignored; the SDK's view sizes itself from adSize.
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
