/*
 * Robolectric tests of the Batch tab, run against the web responses that StandIn.start() sets up
 * once for the class. The main test starts a batch for the artist chosen in the spinner and checks
 * that found songs go into MyApplication.presetSongs, failed titles are reported, and the presets
 * are saved as JSON under the external LE folder and then cleared. Other tests cover a preset-list
 * request that stalls, a save whose folder can't be made, lyrics pages without complete lyrics,
 * and starting while offline. Tests that redirect traffic restore the previous http.proxyPort in
 * finally blocks, so later tests reach the usual responses again.
 */
package com.ixnezo.lyricstranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;
import com.ixnezo.lyricstranslator.other.BatchFillPreset;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Batch tab: presets filled from the artists' document, convert2mp3 and AZLyrics; save and clear. */
@RunWith(RobolectricTestRunner.class)
public class BatchTest {

    @BeforeClass
    public static void web() throws Exception {
        StandIn.start();
    }

    @Test
    public void startFillsTheArtistsPresetsThenSaveAndClear() throws Exception {
        // One preset is in place before the batch, so the later list shows that found songs join
        // the existing preset rather than replace it.
        MyApplication.presetSongs = new ArrayList<SongData>(Arrays.asList(new SongData("Zz", "x", "", SongDataTypeEnum.STREAMING_PRESET)));
        Activity a = StandIn.tabs(3);
        Spinner spinner = (Spinner) a.findViewById(R.id.my_spinner);
        assertEquals(2, spinner.getCount());
        // The spinner order of the two artists isn't fixed, so the Casting Crowns index is found
        // first and the other entry must be One Direction.
        int castingCrowns = spinner.getItemAtPosition(0).equals("Casting Crowns") ? 0 : 1;
        assertEquals("One Direction", spinner.getItemAtPosition(1 - castingCrowns));
        spinner.setSelection(castingCrowns);

        a.findViewById(R.id.start_batch).performClick();
        TextView output = (TextView) a.findViewById(R.id.output);
        // The batch finishes later than the click, so the test waits until the output starts with
        // '[', the list of titles that failed.
        StandIn.waitFor(() -> output.getText().toString().startsWith("["));
        assertEquals("[lifesong]", output.getText().toString()); // the one title that AZLyrics lacks
        assertEquals("[Voice of truth, Zz]", MyApplication.presetSongs.toString());
        SongData found = MyApplication.presetSongs.get(0);
        // The video id comes from the search page for the found title.
        assertEquals("ccVoiceTrut", found.getVideoId());
        // The lyrics begin with the upper-case artist, then the title, each framed by dashes, then
        // a line holding a tab, before the verses.
        assertTrue(found.getLyrics(), found.getLyrics().startsWith("- CASTING CROWNS -\n- Voice of Truth -\n\t\n"));
        assertTrue(found.getLyrics(), found.getLyrics().contains("Sample verse one for the batch"));

        // The folder is absent beforehand, so the save must create it.
        File le = new File(Environment.getExternalStorageDirectory(), "LE");
        assertTrue(!le.exists());
        a.findViewById(R.id.savePreset).performClick();
        String saved = StandIn.alert();
        // The alert names a file built from the artist and a stamp of 8 date digits and 6 time
        // digits.
        assertTrue(saved, saved.matches("Salvato file: presetList_Casting Crowns_\\d{8}_\\d{6}\\.txt"));
        // substring(14) drops the 14-character "Salvato file: " prefix and leaves the file name.
        String json = new String(Files.readAllBytes(new File(le, saved.substring(14)).toPath()), "UTF-8");
        // The JSON writes each song's fields in the order title, videoId, lyrics.
        assertTrue(json, json.startsWith("[{\"title\":\"Voice of truth\",\"videoId\":\"ccVoiceTrut\",\"lyrics\":\"- CASTING CROWNS -"));

        // Clearing empties the static list and confirms with its own alert.
        a.findViewById(R.id.clearPreset).performClick();
        assertTrue(MyApplication.presetSongs.isEmpty());
        assertEquals("Tutto cancellato!", StandIn.alert());
    }

    @Test
    public void aStalledListEndsInItsErrorThenStartDoesNothingAndAFailedSaveSaysSo() throws Exception {
        // The current proxy port is kept so the finally block can restore it.
        String port = System.getProperty("http.proxyPort");
        long opened = System.currentTimeMillis();
        Activity a;
        try (ServerSocket stalled = new ServerSocket(0)) { // takes the connection and never answers
            // The socket is closed after 20 s so the accepted connection ends even if the tab
            // keeps waiting; the 15 s check below shows the tab stopped waiting well before that.
            new Thread(() -> { try { Thread.sleep(20000); stalled.close(); } catch (Exception e) { } }).start();
            // The tab's preset-list request goes to the silent socket while the Batch tab is
            // built.
            StandIn.proxy(stalled.getLocalPort());
            a = StandIn.tabs(3);
        } finally {
            StandIn.proxy(port);
        }
        // A build time under 15 s shows the tab gave up on its own, not because the socket closed
        // at 20 s.
        assertTrue(System.currentTimeMillis() - opened < 15000);
        TextView output = (TextView) a.findViewById(R.id.output);
        assertEquals("ERRORE reperimento txt dei preset", output.getText().toString());
        a.findViewById(R.id.start_batch).performClick(); // no artist to fill
        assertEquals("ERRORE reperimento txt dei preset", output.getText().toString());

        new File(Environment.getExternalStorageDirectory(), "LE").createNewFile(); // the folder can't be made
        a.findViewById(R.id.savePreset).performClick();
        // The failed save raises no alert and reports the error in the output text instead.
        assertNull(StandIn.alert());
        assertTrue(output.getText().toString().startsWith("ERRORE salvataggio"));
    }

    @Test
    public void aLyricsPageWithoutItsLyricsIsAFailedSong() throws Exception {
        // A one-element array lets the handler lambda read the part that the loop sets.
        String[] lyrics = { "" };
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // one page for every site
        web.createContext("/", x -> {
            // Each page holds a search result linking a title to a video id, an AZLyrics link for
            // the same title, and then the part under test where the lyrics would be.
            byte[] page = ("<li><h3>Song</h3><a href=\"/watch?v=songVideoId\">v</a></li>"
                    + "<a href=\"http://www.azlyrics.com/lyrics/someone/song.html\">Song</a>" + lyrics[0]).getBytes();
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        web.start();
        String port = System.getProperty("http.proxyPort");
        StandIn.proxy(web.getAddress().getPort());
        try {
            // The first part has no lyrics at all; the second has the opening marker but nothing
            // that ends the lyrics.
            for (String part : new String[] { "", "<!-- Sorry about that. --> and no end" }) {
                lyrics[0] = part;
                // go returns the title it couldn't fill, the same form as "[lifesong]" in the
                // first test's output.
                assertEquals("Song", new BatchFillPreset().go("Song", "Someone"));
            }
        } finally {
            web.stop(0);
            StandIn.proxy(port);
        }
    }

    @Test
    public void startWithoutConnectionAlerts() {
        Activity a = StandIn.tabs(3);
        // The connection is lost after the tab is built, so the check happens on the Start click.
        StandIn.offline();
        a.findViewById(R.id.start_batch).performClick();
        assertEquals("No connection", StandIn.alert());
    }
}
