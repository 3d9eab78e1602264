/*
 * Picks the song to search for: the "songData" extra, or else the track NowPlayingReceiver last
 * recorded. SearchLyricsTask fetches the AZLyrics search page and fills NowPlaying's static name,
 * artist and link lists in step. Its onPostExecute shows the names and wires taps to them. A tap
 * runs LoadLyricsTask on the link at the same index, which cuts the lyrics out of the page HTML
 * and opens LyricsDisplayActivity with the same SongData. Because the same object is passed on, an
 * MP3 path set earlier is still there for playback.
 */
package com.ixnezo.lyricstranslator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Track;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Searches AZLyrics for a song (the "songData" extra, else the track playing now) and lists what
 * it finds; a tap shows those lyrics in LyricsDisplayActivity.
 */
public class LyricsSongListActivity extends Activity {

	/**
	 * Sent as the User-Agent on both AZLyrics requests in place of Jsoup's default.
	 */
	private static final String USER_AGENT = "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6";

	private ListView mListView;
	private SongData songData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyrics_song_list);
		mListView = (ListView) findViewById(R.id.list_lyrics);

		songData = (SongData) getIntent().getSerializableExtra("songData");
		// The extra wins; the now-playing track is used only when no extra came, and its title,
		// artist and file path are copied so both the search and later playback have them.
		Track track = new NowPlaying().getTrack();
		if (songData == null && track != null) {
			songData = new SongData(track.getTitle(), null, null, SongDataTypeEnum.MP3);
			songData.setArtist(track.getArtist());
			songData.setMp3Path(track.getPath());
		}
		// With neither source there is nothing to search, so the screen closes at once.
		if (songData == null) {
			finish();
		} else if (!MyApplication.isOnline(this)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("No connection");
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			});
			alert.show();
		} else {
			setTitle(songData.getTitle());
			// The query is "artist title", e.g. artist "Band" and title "Song" search "Band Song";
			// a null artist gives "null Song".
			new SearchLyricsTask().execute(songData.getArtist() + " " + songData.getTitle());
		}
	}

	/** Fills NowPlaying's three lists with the AZLyrics results for the search text. */
	private class SearchLyricsTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... searchText) {
			// The three lists are static and shared, so they are emptied first. Items are then
			// added to all three together, keeping index i of each about the same link.
			NowPlaying.listOfLyricsNameToSelect.clear();
			NowPlaying.listOfLyricsArtistToSelect.clear();
			NowPlaying.listOfLyricsLinksToSelect.clear();
			// Uri.encode escapes spaces and reserved characters, so "Band Song" is sent as
			// "Band%20Song".
			String url = "http://search.azlyrics.com/search.php?q=" + Uri.encode(searchText[0]) + "&p=0&w=songs";
			try {
				Document doc = Jsoup.connect(url).timeout(10000).userAgent(USER_AGENT).get();
				for (Element link : doc.select("a[href]")) {
					// abs:href resolves relative hrefs against the page URL, so the prefix test
					// also matches links written without a host.
					String linkAZ = link.attr("abs:href");
					if (linkAZ.startsWith("http://www.azlyrics.com/lyrics/")) {
						// The replace puts a line break where "LYRICS -" stood in the link text,
						// spreading one result over two rows.
						NowPlaying.listOfLyricsNameToSelect.add(link.text().replace("LYRICS -", "\n"));
						NowPlaying.listOfLyricsLinksToSelect.add(linkAZ);
						// The prefix is 31 characters, so ".../lyrics/someband/song.html" leaves
						// "someband/song.html", whose first part becomes "SOMEBAND".
						NowPlaying.listOfLyricsArtistToSelect.add(linkAZ.substring(31).split("/")[0].toUpperCase(Locale.ENGLISH));
					}
				}
			} catch (IOException e) {
				// On a network or parse failure the lists keep whatever was added before it,
				// possibly nothing.
				Log.w("LyricsSongList", "AZLyrics search failed", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// A copy, so the placeholder row added below never enters the shared list.
			ArrayList<String> names = new ArrayList<String>(NowPlaying.listOfLyricsNameToSelect);
			if (names.isEmpty()) {
				names.add("Nothing found");
			}
			mListView.setAdapter(new ArrayAdapter<String>(LyricsSongListActivity.this, android.R.layout.simple_list_item_1, names));
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// The "Nothing found" row sits at position 0 while the link list is empty, so
					// this check makes that tap do nothing.
					if (pos < NowPlaying.listOfLyricsLinksToSelect.size()) {
						new LoadLyricsTask().execute(NowPlaying.listOfLyricsLinksToSelect.get(pos));
					}
				}
			});
		}
	}

	/** Reads a lyrics page and opens LyricsDisplayActivity with its lyrics. */
	private class LoadLyricsTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... link) {
			try {
				Document doc = Jsoup.connect(link[0]).timeout(10000).userAgent(USER_AGENT).get();
				// The lyrics follow an HTML comment ending in "Sorry about that. -->". Without
				// that marker parts[1] throws, and the catch below returns null.
				String[] parts = doc.html().split("Sorry about that. -->");
				// Keeps the text up to the first closing div after the marker and drops the br
				// tags, leaving the line breaks already in the text.
				String lyrics = parts[1].substring(0, parts[1].indexOf("</div>")).replaceAll("<br>", "");
				// Builds a header from the page title: "A LYRICS - B" becomes "- A -", newline, "-
				// B -", then a tab line and the lyrics.
				return "- " + doc.title().replace(" LYRICS - ", " -\n- ") + " -\n\t\n" + lyrics;
			} catch (Exception e) {
				Log.w("LyricsSongList", "lyrics page not read: " + link[0], e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String lyrics) {
			// On null (page not read or not cut) nothing opens and the list stays.
			if (lyrics != null) {
				// Changes this activity's own SongData, so its artist and mp3Path travel on in the
				// extra.
				songData.setLyrics(lyrics);
				Intent i = new Intent(LyricsSongListActivity.this, LyricsDisplayActivity.class);
				i.putExtra("songData", songData);
				startActivity(i);
			}
		}
	}
}
