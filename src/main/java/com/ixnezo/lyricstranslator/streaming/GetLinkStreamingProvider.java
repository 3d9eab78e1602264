/*
 * Points StreamingProvider at this site's watch page for a video id; the link search is inherited.
 */
package com.ixnezo.lyricstranslator.streaming;

public class GetLinkStreamingProvider extends StreamingProvider {

	@Override
	protected String getPageUrl(String videoId) {
		return "http://www.getlinkyoutube.com/watch?v=" + videoId;
	}
}
