package com.ixnezo.lyricstranslator.models.interceptors;

import retrofit.RequestInterceptor;

/** Adds the grabber API's key to every request. */
public class GrabberRequestInterceptor implements RequestInterceptor {

	private final String apiKey;

	public GrabberRequestInterceptor(String apiKey) {
		this.apiKey = apiKey;
	}

	@Override
	public void intercept(RequestFacade request) {
		request.addHeader("X-Mashape-Key", apiKey);
	}
}
