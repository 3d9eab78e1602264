package com.ixnezo.lyricstranslator.lyricsDownloader.utils;

import android.util.Log;

import com.mpatric.mp3agic.Mp3File;

/** Reads the lyrics saved in an MP3's ID3v2 tag. */
public class Mp3TagManager {

	/** The file's ID3v2 lyrics, or null when it has none or can't be read. */
	public static String loadLyricsTag(String path) {
		try {
			Mp3File mp3 = new Mp3File(path);
			if (mp3.hasId3v2Tag()) {
				return mp3.getId3v2Tag().getLyrics();
			}
		} catch (Exception e) {
			Log.w("Mp3TagManager", "no lyrics tag read from " + path, e);
		}
		return null;
	}
}
