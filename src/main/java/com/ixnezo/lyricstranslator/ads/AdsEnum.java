package com.ixnezo.lyricstranslator.ads;

/**
 * The app's ad placements, each with its ad unit id (a placeholder, like BuildConfig.ga_trackingId).
 */
public enum AdsEnum {
	PICK_SONG("ca-app-pub-0000000000000000/0000000000");

	private final String adUnitId;

	AdsEnum(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}
}
