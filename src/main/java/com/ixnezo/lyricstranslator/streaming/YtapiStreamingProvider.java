/*
 * Supplies StreamingProvider with the ytapi.com API page address for a video id.
 */
package com.ixnezo.lyricstranslator.streaming;

public class YtapiStreamingProvider extends StreamingProvider {

	@Override
	protected String getPageUrl(String videoId) {
		return "http://ytapi.com/api/" + videoId + "/";
	}
}
