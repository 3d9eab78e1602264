package com.ixnezo.lyricstranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.lyricstranslator.models.SongData;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The Streaming tab: search through the grabber API, getlinkyoutube and convert2mp3, then stream a result. */
@RunWith(RobolectricTestRunner.class)
public class StreamingSearchTest {

    @BeforeClass
    public static void web() throws Exception {
        StandIn.start();
    }

    private static Activity search(String title, String artist, boolean lowQuality) {
        Activity a = StandIn.tabs(0);
        ((TextView) a.findViewById(R.id.inputTitle)).setText(title);
        ((TextView) a.findViewById(R.id.inputArtist)).setText(artist);
        // performClick toggles the box, so calling it on a box that is already checked would
        // uncheck it.
        if (lowQuality) a.findViewById(R.id.low_quality).performClick();
        a.findViewById(R.id.search_streaming).performClick();
        return a;
    }

    private static ListView results(Activity a) throws InterruptedException {
        ListView list = (ListView) a.findViewById(R.id.list_streaming);
        // Waits up to 30 seconds through StandIn.waitFor, which fails the test on timeout.
        StandIn.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void grabberApiListsTwoOrMoreVideosWithFilteredTitles() throws Exception {
        ListView list = results(search("Little Things", "One Direction", false));
        assertEquals(2, list.getAdapter().getCount());
        String first = list.getAdapter().getItem(0).toString();
        assertTrue(first, first.startsWith("Little Things - One Direction"));
        assertFalse(first, first.matches("(?i).*(official|lyrics|video).*"));
        // without the X-Mashape-Key header the API fails, and the tab logs that error
        assertFalse(ShadowLog.getLogsForTag("Tracker").toString().contains("GrabberSearchMashapeService"));
    }

    @Test
    public void oneMatchFallsThroughToConvert2mp3AndLowQualityStreams144p() throws Exception {
        ListView list = results(search("Voice of Truth", "casting crowns", true));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Voice of Truth - Casting Crowns"));
        assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("errore searchAndPrintResultsWithGetLink"));

        // Clicking the only row starts another activity, whose intent carries the chosen SongData
        // under "songData".
        list.performItemClick(null, 0, 0);
        SongData song = (SongData) StandIn.nextActivity().getSerializableExtra("songData");
        assertTrue(song.getVideoUrl(), song.getVideoUrl().matches(
                "http://(www\\.getlinkyoutube\\.com|www\\.genyoutube\\.net|keepvid\\.com)/download/ccVoiceTrut/144p\\.mp4"));
        // Reopening the tab checks that the low quality choice was kept.
        assertTrue(((CheckBox) StandIn.tabs(0).findViewById(R.id.low_quality)).isChecked());
    }

    @Test
    public void emptyTitleNothingFoundAndNoConnectionAlerts() throws Exception {
        search("", "One Direction", false);
        assertEquals("Insert a title", StandIn.alert());
        search("Nothing Like This", "Nobody", false);
        StandIn.waitFor(() -> "Sorry, there are problems with the services".equals(StandIn.alert()));
        // The alert is checked right after the click, with no waiting, so it has to appear before
        // any background work runs.
        StandIn.offline();
        search("Little Things", "One Direction", false);
        assertEquals("No connection", StandIn.alert());
    }

    @Test
    public void unreachableSitesEndInTheServicesAlert() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so every proxied connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            StandIn.proxy(closed.getLocalPort());
        }
        try {
            search("Little Things", "One Direction", false);
            StandIn.waitFor(() -> "Sorry, there are problems with the services".equals(StandIn.alert()));
        } finally {
            StandIn.proxy(port);
        }
    }
}
