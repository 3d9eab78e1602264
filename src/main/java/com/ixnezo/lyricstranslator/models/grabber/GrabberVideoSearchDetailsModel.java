package com.ixnezo.lyricstranslator.models.grabber;

/** One video of the grabber API's search answer. */
public class GrabberVideoSearchDetailsModel {

	private String videoId;
	private String title;

	public String getVideoId() {
		return videoId;
	}

	public String getTitle() {
		return title;
	}
}
