/*
 * Points StreamingProvider at this site's page, passing the full YouTube watch URL unencoded as
 * its url parameter.
 */
package com.ixnezo.lyricstranslator.streaming;

public class KeepVidStreamingProvider extends StreamingProvider {

	@Override
	protected String getPageUrl(String videoId) {
		return "http://keepvid.com/?url=http://www.youtube.com/watch?v=" + videoId;
	}
}
