/*
 * Builds one preset song from a title and an artist by running two scrapes one after the other. go
 * first searches a video site's results page for "title artist" and keeps the first hit's video id
 * in videoId. It then calls getFromAZ, which searches a lyrics site, fills the shared NowPlaying
 * selection lists and loads the first hit. loadLyrics parses that page with parseNew and appends a
 * SongData to MyApplication.presetSongs. The title and artist fields are shared state: each step
 * overwrites or rewrites them before the next step reads them.
 */
package com.ixnezo.lyricstranslator.other;

import android.net.Uri;
import android.util.Log;

import com.ixnezo.lyricstranslator.MyApplication;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BatchFillPreset {

	/**
	 * go and getFromAZ overwrite title and artist, and prepareArtistAndTitle then rewrites them in
	 * place, so when loadLyrics runs, title holds the punctuation-free, accent-folded form that
	 * becomes the stored preset title.
	 */
	private String title = "";
	private String artist = "";
	/**
	 * Set by go from the first search hit; it stays empty if getFromAZ is called on its own.
	 */
	private String videoId = "";

	/**
	 * Returns "OK" only when the video search found at least one hit and loadLyrics stored the
	 * song; in every other case it returns the title unchanged, so the caller can list failures.
	 * The "OK" assignment changes the parameter, not the field.
	 */
	public String go(String title, String artist) {

		this.title = title;
		this.artist = artist;

		String searchText = title + " " + artist;

		// Only the first hit is used; an empty list skips the lyrics lookup entirely.
		List<SongData> objectSongData = searchWithConvert2Task(searchText);
		if (!objectSongData.isEmpty()) {
			SongData songData = objectSongData.get(0);
			videoId = songData.getVideoId();
			boolean check = getFromAZ(title, artist);
			if (check) {
				title = "OK";
			}
		}
		return title;
	}

	private List<SongData> searchWithConvert2Task(String searchText) {

		try {
			// Each network step waits one second first; if the sleep is interrupted, the stack
			// trace is printed and the request still goes ahead.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		List<SongData> objectSongData = new ArrayList<SongData>();

		String baseUrl = "http://convert2mp3.net/en/index.php?p=search&q=";
		// encode the search text, its spaces and any &, # or + in it
		String url = baseUrl + Uri.encode(searchText);
		Document doc;

		try {
			doc = Jsoup.connect(url).timeout(5000).get();

			// all the list with link==>title
			Elements lis = doc.select("li");
			// A single li can add several entries, one per matching link, all sharing the same h3
			// title (empty when the li has no h3).
			for (Element li : lis) {
				// the title is in the <h3> tag
				Element h3 = li.getElementsByTag("h3").first();
				String videoTitle = h3 != null ? h3.text() : "";
				Elements links = li.select("a[href]");
				for (Element link : links) {
					String videoUrl = link.attr("href");
					if (videoUrl.contains("watch?v=")) {
						// The id is everything after "watch?v=": for "/watch?v=abc123", indexOf
						// finds the 'w', adding 8 skips the marker and leaves "abc123". Any later
						// query parameters stay in the id.
						videoUrl = videoUrl.substring(videoUrl.indexOf("watch?v=") + 8, videoUrl.length());
						if (videoUrl != null && (!videoUrl.isEmpty())) {
							// only if a video id was found
							SongData obj = new SongData();
							obj.setTitle(videoTitle);
							obj.setVideoId(videoUrl);
							objectSongData.add(obj);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, in the connection or the parsing, is only logged, and the hits
			// collected so far are returned, possibly none.
			Log.e("error batch", e.getMessage(), e);
		}
		return objectSongData;
	}

	// AZLYRICS ---------------------------------
	public boolean getFromAZ(String myTitle, String myArtist) {

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		this.title = myTitle;
		this.artist = myArtist;
		String artistAndTitle = prepareArtistAndTitle();

		// Only spaces are converted; any other character goes into the query unencoded.
		String searchUrl = ("http://search.azlyrics.com/search.php?q=" + artistAndTitle + "&p=0&w=songs").replaceAll(" ", "+");
		Document doc;
		try {
			doc = Jsoup.connect(searchUrl).timeout(10000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.get();
		} catch (IOException e) {
			Log.i("errore nel batch", "Exception!", e);
			// An empty document has no links, so a failed search ends in the empty-list branch and
			// returns false.
			doc = new Document("");
		}

		Elements links = doc.select("a[href]");

		// The three shared lists are cleared and then grown together, so the same index refers to
		// the same hit's name, link and artist.
		NowPlaying.listOfLyricsNameToSelect.clear();
		NowPlaying.listOfLyricsArtistToSelect.clear();
		NowPlaying.listOfLyricsLinksToSelect.clear();
		for (Element link : links) {

			// abs:href resolves relative hrefs against the page's URL, so the prefix test below
			// also matches relative links.
			String linkAZ = link.attr("abs:href");
			// 31 is the length of http://www.azlyrics.com/lyrics/

			// === for AZ ===
			// links to lyric and name ( link starts with)
			if (linkAZ.startsWith("http://www.azlyrics.com/lyrics")) {
				String name = link.text();
				name = name.replace("LYRICS -", "\n");

				NowPlaying.listOfLyricsNameToSelect.add(name);
				NowPlaying.listOfLyricsLinksToSelect.add(linkAZ);

				// Skips the 31 characters before the artist segment:
				// ".../lyrics/acdc/backinblack.html" gives "acdc", stored as "ACDC".
				String linkArtist = linkAZ.substring(31);
				linkArtist = linkArtist.split("/")[0];
				linkArtist = linkArtist.toUpperCase(Locale.ENGLISH);
				NowPlaying.listOfLyricsArtistToSelect.add(linkArtist);
			}
		}

		if (NowPlaying.listOfLyricsNameToSelect.isEmpty()) {// nessuna canzone
															// trovata
			return false;
		} else {
			// Only the first hit is loaded; the others stay in the NowPlaying lists.
			String link = NowPlaying.listOfLyricsLinksToSelect.get(0);
			return loadLyrics(link);
		}
	}

	/**
	 * Rewrites the title and artist fields in place. Every listed punctuation character becomes a
	 * space, and the six lowercase accented letters become their plain letters; uppercase accents
	 * are left as they are. replaceAll takes a regex, but these letters have no special meaning in
	 * one.
	 */
	private String prepareArtistAndTitle() {

		// Remove punctuation
		String punctuation = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
		for (int i = 0; i < punctuation.length(); i++) {
			char c = punctuation.charAt(i);
			title = title.replace(String.valueOf(c), " ");
			artist = artist.replace(String.valueOf(c), " ");
		}
		// remove accent
		title = title.replaceAll("è", "e");
		title = title.replaceAll("é", "e");
		title = title.replaceAll("à", "a");
		title = title.replaceAll("ò", "o");
		title = title.replaceAll("ù", "u");
		title = title.replaceAll("ì", "i");
		artist = artist.replaceAll("è", "e");
		artist = artist.replaceAll("é", "e");
		artist = artist.replaceAll("à", "a");
		artist = artist.replaceAll("ò", "o");
		artist = artist.replaceAll("ù", "u");
		artist = artist.replaceAll("ì", "i");

		return artist + " " + title;// I search using the artist first
	}

	private boolean loadLyrics(String urlLinkAZ) {

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Boolean result = false;

		// This prefix check includes the trailing slash, so it is stricter than the one in
		// getFromAZ.
		if (urlLinkAZ == null || !urlLinkAZ.startsWith("http://www.azlyrics.com/lyrics/")) {
			Log.w("errore nel batch", "AZLyrics got a wrong link: " + urlLinkAZ);
		} else {

			Document doc = null;
			try {
				doc = Jsoup.connect(urlLinkAZ).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").get();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (doc != null) {
				String lyrics = parseNew(doc);
				if (lyrics == null) {
					return false;
				}

				// Make the first letter uppercase
				title = title.substring(0, 1).toUpperCase() + title.substring(1);
				SongData songDataNew = new SongData(title, videoId, lyrics, SongDataTypeEnum.STREAMING_PRESET);
				// Appends to the shared preset list without checking for duplicates, so running
				// the same song twice stores it twice.
				MyApplication.presetSongs.add(songDataNew);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Builds "- page title -", a line break, a tab, another line break, then the lyrics HTML
	 * fragment; null when the page holds no lyrics.
	 */
	private String parseNew(Document doc) {

		// Extract the title in it's tag
		String pageTitle;
		if (doc.select("html > head > title") != null) {
			Element titleElement = doc.select("html > head > title").first();
			if (titleElement == null) {
				Log.w("batch le", "No title tag");
				pageTitle = "No title";
			} else {
				pageTitle = titleElement.text();
				// A page title "X LYRICS - Y" becomes "X -\n- Y", so the returned heading reads "-
				// X -" on one line and "- Y -" on the next.
				pageTitle = pageTitle.replace(" LYRICS - ", " -\n- ");
			}
		} else {
			pageTitle = "No title";
		}

		// Divide the html in 2, using this string
		String[] htmlParts = doc.html().split("Sorry about that. -->");

		// The lyrics are the text after the marker's first occurrence up to the next </div>; a page
		// without them gives null.
		if (htmlParts.length < 2) {
			return null;
		}
		// split treats the marker as a regex, so its "." matches any character. Only the text
		// after the first occurrence and before any second one is kept.
		String fromText = htmlParts[1];

		// get the string until </div>
		int indexEnd = fromText.indexOf("</div>");
		if (indexEnd < 0) {
			return null;
		}
		String lyrics = fromText.substring(0, indexEnd);

		// Platform line separator, used for the heading's line breaks; the lyrics keep their own
		// markup.
		String eol = System.getProperty("line.separator");
		// Remove unusefull blank spaces
		lyrics = lyrics.replaceAll("      <br /> ", "").replaceAll("<br>", "");

		if (pageTitle == null) {
			pageTitle = "NULL";
		}
		// Example: the title "X LYRICS - Y" with lyrics "L" returns "- X -", "- Y -", then a tab
		// line, then "L", separated by line breaks.
		return "- " + pageTitle + " -" + eol + "\t" + eol + lyrics;

	}
}
