package com.ixnezo.lyricstranslator.services;

import com.ixnezo.lyricstranslator.models.grabber.GrabberSearchStreamingModel;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/** The grabber API's video search; the caller encodes the search text itself. */
public interface GrabberSearchMashapeService {

	@GET("/search")
	void searchVideos(@Query("limit") String limit, @Query(value = "q", encodeValue = false) String q,
			Callback<GrabberSearchStreamingModel> cb);
}
