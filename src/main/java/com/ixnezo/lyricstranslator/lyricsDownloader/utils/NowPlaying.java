package com.ixnezo.lyricstranslator.lyricsDownloader.utils;

import java.util.ArrayList;

/**
 * What the phone's player plays, as NowPlayingReceiver last heard, and the lyrics search results
 * (name, artist and link at the same index).
 */
public class NowPlaying {

	public static boolean isLyTransInUse = false;

	public static ArrayList<String> listOfLyricsNameToSelect = new ArrayList<String>();
	public static ArrayList<String> listOfLyricsArtistToSelect = new ArrayList<String>();
	public static ArrayList<String> listOfLyricsLinksToSelect = new ArrayList<String>();

	static Track track;

	/** The track playing now, or null when nothing plays. */
	public Track getTrack() {
		return track;
	}
}
