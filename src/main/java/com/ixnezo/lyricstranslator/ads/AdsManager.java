/*
 * Adds one banner ad to an activity's content frame and starts loading it, unless the build is the
 * pro version.
 */
package com.ixnezo.lyricstranslator.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixnezo.lyricstranslator.BuildConfig;

/**
 * Puts a banner at the bottom of an activity's content; the pro version shows none.
 */
public class AdsManager {

	private final Activity activity;

	public AdsManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Each call adds a new AdView, so calling it twice stacks two banners.
	 */
	public void definisciCustomAd(AdsEnum ad) {
		if (BuildConfig.pro_version_flag) {
			return;
		}
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(ad.getAdUnitId());
		// android.R.id.content is a FrameLayout, so these params with Gravity.BOTTOM lay the
		// full-width banner over the bottom of the layout.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		adView.loadAd(new AdRequest.Builder().build());
	}
}
