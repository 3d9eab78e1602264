package com.ixnezo.lyricstranslator.streaming;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;

/**
 * A site that offers download links for a video id. getVideoUrl gives the first link whose text
 * holds the quality asked for, "" when the page has none, or "error_..." when the page can't be
 * read.
 */
public abstract class StreamingProvider {

	/** The provider's page for the video. */
	protected abstract String getPageUrl(String videoId);

	public String getVideoUrl(String videoId, String searchType) {
		try {
			Document doc = Jsoup.connect(getPageUrl(videoId)).timeout(10000).get();
			for (Element link : doc.select("a[href]")) {
				if (link.text().contains(searchType)) {
					return link.attr("abs:href");
				}
			}
			return "";
		} catch (IOException e) {
			return "error_" + getClass().getSimpleName() + ": " + e.getMessage();
		}
	}
}
