/*
 * Holds static state that screens and services read and write across activities, plus an analytics
 * tracker built lazily. loadPresetSongs fills presetSongs from a raw JSON resource, and isOnline
 * checks the active network. createExplicitFromImplicitIntent turns an implicit service intent
 * into an explicit one when exactly one service matches.
 */
package com.ixnezo.lyricstranslator;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixnezo.lyricstranslator.models.SongData;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared state between screens, and a few helpers that every screen uses.
 */
public class MyApplication extends Application {

	public static ArrayList<SongData> presetSongs = new ArrayList<SongData>();
	/**
	 * Set by TabListenerPickSongs each time a tab is selected.
	 */
	public static int lastTabPosition = 0;
	/**
	 * Set to true by PickSongsLocalFragTab once the phone's song list is built.
	 */
	public static boolean pickLocalSongListShown = false;
	public static String lastStreamingTitle = "";
	public static String lastStreamingArtist = "";
	/**
	 * Set by MusicService only after its player has started.
	 */
	public static boolean internalPlayerMode = false;
	public static boolean tempDisableNotif = false;
	public static int offlineTranslatedWordsForDemo;

	private Tracker mTracker;

	/**
	 * synchronized, so concurrent first callers still build a single tracker that every later call
	 * returns.
	 */
	public synchronized Tracker getTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(BuildConfig.ga_trackingId);
		}
		return mTracker;
	}

	/**
	 * Replaces the preset list with res/raw/preset_songs.json, in the form that "Save JSON" writes.
	 */
	public static void loadPresetSongs(Context context) {
		// Gson reads only @Expose fields, so each preset gets title, videoId and lyrics, while
		// artist, mp3Path and sourceType stay null.
		InputStreamReader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.preset_songs));
		presetSongs = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
				.fromJson(reader, new TypeToken<ArrayList<SongData>>() {}.getType());
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network gives null, read as offline; a network that exists but isn't connected
		// also counts as offline.
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * A copy of the intent with its component set to the one service that resolves it.
	 */
	public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
		List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
		// Zero matches and several matches both give null, so a caller never binds to an ambiguous
		// service.
		if (resolveInfo == null || resolveInfo.size() != 1) {
			return null;
		}
		ResolveInfo serviceInfo = resolveInfo.get(0);
		// The copy keeps the caller's action and extras; only the component is added.
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name));
		return explicitIntent;
	}
}
