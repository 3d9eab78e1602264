/*
 * Points StreamingProvider at this site's watch page for a video id; the link search is inherited.
 */
package com.ixnezo.lyricstranslator.streaming;

public class GenYoutubeStreamingProvider extends StreamingProvider {

	@Override
	protected String getPageUrl(String videoId) {
		return "http://www.genyoutube.net/watch?v=" + videoId;
	}
}
