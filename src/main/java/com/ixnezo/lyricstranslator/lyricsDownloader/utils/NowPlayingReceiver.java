/*
 * On each player broadcast, records in NowPlaying the track that is playing, or null when playback
 * stopped. It then starts LyricsServiceForPossibleNotifications with its custom action.
 */
package com.ixnezo.lyricstranslator.lyricsDownloader.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixnezo.lyricstranslator.BuildConfig;
import com.ixnezo.lyricstranslator.LyricsServiceForPossibleNotifications;

/**
 * Hears the music player's broadcasts, keeps NowPlaying's track, and hands on to
 * LyricsServiceForPossibleNotifications.
 */
public class NowPlayingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without a "playing" extra counts as playing.
		if (intent.getBooleanExtra("playing", true)) {
			String path = null;
			// The broadcast carries the song's MediaStore id, not its path, so the path is looked
			// up here; a missing id becomes -1, which matches no row and leaves path null.
			Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.DATA }, MediaStore.Audio.Media._ID + "=?",
					new String[] { String.valueOf(intent.getLongExtra("id", -1)) }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
			NowPlaying.track = new Track(intent.getStringExtra("track"), intent.getStringExtra("artist"), path);
		} else {
			NowPlaying.track = null;
		}
		// Runs for stops too, so the service also learns that no track is playing.
		Intent service = new Intent(context, LyricsServiceForPossibleNotifications.class);
		service.setAction(BuildConfig.action_lyrics_service_ext);
		context.startService(service);
	}
}
