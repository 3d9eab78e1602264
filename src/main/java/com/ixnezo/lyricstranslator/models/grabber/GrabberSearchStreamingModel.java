package com.ixnezo.lyricstranslator.models.grabber;

import java.util.List;

/** The grabber API's search answer: {"data":[{"videoId":..,"title":..}]}. */
public class GrabberSearchStreamingModel {

	private List<GrabberVideoSearchDetailsModel> data;

	public List<GrabberVideoSearchDetailsModel> getData() {
		return data;
	}
}
