/*
 * Holds a song's title, artist and file path, fixed at construction, plus lyrics that can be set
 * later.
 */
package com.ixnezo.lyricstranslator.lyricsDownloader.utils;

/** A song on the phone: the one that the player plays. */
public class Track {

	private final String title;
	private final String artist;
	private final String path;
	private String lyrics;

	public Track(String title, String artist, String path) {
		this.title = title;
		this.artist = artist;
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getPath() {
		return path;
	}

	public String getLyrics() {
		return lyrics;
	}

	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}

	@Override
	public String toString() {
		// ArrayAdapter rows show this text, and PickSongsLocalFragTab uses it as a display title;
		// a null artist prints as "null - title".
		return artist + " - " + title;
	}
}
