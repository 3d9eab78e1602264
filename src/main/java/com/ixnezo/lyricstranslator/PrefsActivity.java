package com.ixnezo.lyricstranslator;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The settings: lyrics notifications on or off, and sharing the app. */
public class PrefsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
