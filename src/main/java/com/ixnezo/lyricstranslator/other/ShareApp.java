/*
 * Opens the system share chooser with a plain-text message holding the app name and its store
 * link, then completes the preference activity's normal creation.
 */
package com.ixnezo.lyricstranslator.other;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.lyricstranslator.PrefsActivity;

public class ShareApp extends PrefsActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		String shareMessage = "Lyrics Translator"
				+ "\nhttps://play.google.com/store/apps/details?id=com.example.lyricstranslator" + "\n";
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		startActivity(Intent.createChooser(shareIntent, "Share via"));

		super.onCreate(savedInstanceState);
	}
	
}
