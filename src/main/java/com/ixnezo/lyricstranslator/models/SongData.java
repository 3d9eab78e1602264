/*
 * A mutable holder for one song, passed between screens as a Serializable intent extra and read
 * from the preset JSON by Gson. Local files fill artist and mp3Path, and streaming songs fill
 * videoId and videoUrl. sourceType tells callers which kind it is.
 */
package com.ixnezo.lyricstranslator.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A song as the screens pass it on in the "songData" extra. Only title, videoId and lyrics go
 * into the preset JSON.
 */
public class SongData implements Serializable {

	/**
	 * A fixed id, so a serialized copy reads back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	private String title;
	@Expose
	private String videoId;
	@Expose
	private String lyrics;
	private String artist;
	private String videoUrl;
	private String mp3Path;
	private boolean lyricsAlreadySaved;
	private SongDataTypeEnum sourceType;

	/**
	 * Used by the picker screens, which then fill fields through setters.
	 */
	public SongData() {
	}

	/**
	 * Artist, paths, video URL and the saved flag are left unset; callers set them afterwards.
	 */
	public SongData(String title, String videoId, String lyrics, SongDataTypeEnum sourceType) {
		this.title = title;
		this.videoId = videoId;
		this.lyrics = lyrics;
		this.sourceType = sourceType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getLyrics() {
		return lyrics;
	}

	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getMp3Path() {
		return mp3Path;
	}

	public void setMp3Path(String mp3Path) {
		this.mp3Path = mp3Path;
	}

	public void setLyricsAlreadySaved(boolean lyricsAlreadySaved) {
		this.lyricsAlreadySaved = lyricsAlreadySaved;
	}

	public SongDataTypeEnum getSourceType() {
		return sourceType;
	}

	public void setSourceType(SongDataTypeEnum sourceType) {
		this.sourceType = sourceType;
	}

	/** The lists show songs through ArrayAdapter, which prints toString(). */
	@Override
	public String toString() {
		return title;
	}
}
