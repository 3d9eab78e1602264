/*
 * Robolectric tests of songs on the device. They cover the music player's broadcasts handed to
 * LyricsServiceForPossibleNotifications, the notification it posts or removes, and lyrics read
 * from an MP3's ID3 tag or found on AZLyrics. They also cover the MP3 tab and the settings screen
 * with its share entry. Before the class, two small MP3 files are written to the temp folder, one
 * carrying lyrics in an ID3v2.4 tag, and the Media provider serves them as the device's music.
 * Before each test, a MusicService is created and bound by component name, so code that binds to
 * it receives this instance, and the tagged file gets media info for the shadow player.
 */
package com.ixnezo.lyricstranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.other.ShareApp;
import com.ixnezo.lyricstranslator.picksongs.PickSongsTabsActivity;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Songs on the phone: the player's broadcasts, the notification service, lyrics search and display, MP3 tab, settings. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    /**
     * The Robolectric application, whose shadow sends broadcasts and records the services and
     * activities that are started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in phone() for each test; tests read its player field.
     */
    private MusicService music;
    /**
     * Paths of the two MP3 files, static so the Media provider can return them in the _data
     * column; set once in songs().
     */
    private static String tagged;
    private static String plain;

    /** The phone's music: song 1 has lyrics in its ID3 tag, song 2 none. */
    public static class Media extends ContentProvider {
        /**
         * Builds a cursor holding only the requested columns, in the requested order, by mapping
         * each column name to its index in the fixed list _id, title, artist, _data; a name
         * outside that list gives index -1 and throws ArrayIndexOutOfBoundsException.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            String[][] songs = { { "1", "Little Things", "One Direction", tagged }, { "2", "Lifesong", "Casting Crowns", plain } };
            for (String[] song : songs) {
                // When selection args are given, args[0] is matched against the song id, so args
                // {"2"} keeps only Lifesong's row; with no args both rows are returned.
                if (args != null && !args[0].equals(song[0])) continue;
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = song[Arrays.asList("_id", "title", "artist", "_data").indexOf(columns[i])];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Writes change nothing and return null or 0; the tests only read from this provider.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @BeforeClass
    public static void songs() throws Exception {
        StandIn.start();
        // Both files go to the JVM temp folder, and their paths also serve as the _data column.
        File dir = new File(System.getProperty("java.io.tmpdir"));
        plain = new File(dir, "lifesong.mp3").getPath();
        try (FileOutputStream out = new FileOutputStream(plain)) {
            // 20 frames of 417 bytes make an 8340-byte file that Mp3File can open as MPEG audio.
            for (int i = 0; i < 20; i++) {
                byte[] frame = new byte[417]; // MPEG-1 layer III, 128 kbit/s, 44.1 kHz, silent
                frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = 0x64;
                out.write(frame);
            }
        }
        // The plain file is reopened, given an ID3v2.4 tag holding lyrics and saved under a second
        // name, so the two files differ only in that tag.
        Mp3File mp3 = new Mp3File(plain);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setLyrics("Lyrics saved in the file");
        mp3.setId3v2Tag(tag);
        tagged = new File(dir, "littlethings.mp3").getPath();
        mp3.save(tagged);
    }

    @Before
    public void phone() {
        // The provider is registered under the authority "media", which MediaStore content URIs
        // use, so the app's queries for device music reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        music = Robolectric.buildService(MusicService.class).create().get();
        // Binding to MusicService by this component name now returns the instance created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.onBind(null));
        // Gives the tagged file a 1000 ms duration and no preparation delay, so the shadow player
        // knows the file when MusicService plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tagged), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The music player's broadcast, and the service run as Android would start it. */
    private Intent broadcast(String action, long id, String track, String artist, boolean playing) {
        // Clearing first makes getNextStartedService below return the service started by this
        // broadcast, not one queued earlier.
        shadowOf(app).clearStartedServices();
        // The id matches the _id column of Media, so id 1 resolves to the tagged file and id 2 to
        // the plain one.
        app.sendBroadcast(new Intent(action).putExtra("id", id).putExtra("track", track).putExtra("artist", artist)
                .putExtra("playing", playing));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        // The receiver must start the service with exactly this action.
        assertEquals(BuildConfig.action_lyrics_service_ext, service.getAction());
        // The service is built from that intent and given one start command, with flags 0 and
        // start id 1.
        Robolectric.buildService(LyricsServiceForPossibleNotifications.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the activity the service opened, or null when it opened none.
        return shadowOf(app).getNextStartedActivity();
    }

    private Notification notification() {
        // Null when no notification with this id is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(LyricsServiceForPossibleNotifications.NOTIFICATION_ID);
    }

    private static SongData song(Intent intent) {
        // The song is passed to the next screen under the "songData" extra.
        return (SongData) intent.getSerializableExtra("songData");
    }

    @Test
    public void newSongStopsThePlayerNotifiesAndOpensTheTagLyrics() throws Exception {
        // Notifications are switched on here; the next test leaves the preference unset and
        // expects none.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications", true).commit();
        // Set to true in the tests that expect the service to open a screen; the search test sets
        // it false.
        NowPlaying.isLyTransInUse = true;
        // Playing through the app's own service switches internalPlayerMode on, so the broadcast
        // below can show that player being released.
        music.play(tagged);
        assertTrue(MyApplication.internalPlayerMode);

        Intent shown = broadcast("com.android.music.metachanged", 1, "Little Things", "One Direction", true);
        // When an outside player reports a new song, the service's player is released.
        assertNull(music.player);
        // The notification's content intent is a PendingIntent; its saved intent names the search
        // list.
        assertEquals(LyricsSongListActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(LyricsDisplayActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("One Direction - Little Things", song(shown).getTitle());
        // The lyrics come from the ID3 tag, so the display screen opens without a search.
        assertEquals("Lyrics saved in the file", song(shown).getLyrics());

        // A paused state broadcast opens no screen and removes the notification.
        assertNull(broadcast("com.android.music.playstatechanged", 1, "Little Things", "One Direction", false));
        assertNull(notification());
    }

    @Test
    public void songWithoutTagLyricsOpensTheSearchAndNoNotificationWhenOff() throws Exception {
        NowPlaying.isLyTransInUse = true;
        // Id 2 resolves to the file without tag lyrics, so the search list opens instead of the
        // display screen.
        Intent shown = broadcast("com.android.music.metachanged", 2, "Lifesong", "Casting Crowns", true);
        // No notification appears because the notifications preference was never set to true.
        assertNull(notification());
        assertEquals(LyricsSongListActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Lifesong|Casting Crowns", song(shown).getTitle() + "|" + song(shown).getArtist());
    }

    @Test
    public void lyricsSearchListsAzLyricsAndOpensTheParsedLyrics() throws Exception {
        // Set to false before the broadcast; the test then builds the list activity itself,
        // without extras.
        NowPlaying.isLyTransInUse = false;
        broadcast("com.android.music.metachanged", 1, "Little Things", "One Direction", true);
        Activity a = Robolectric.buildActivity(LyricsSongListActivity.class).setup().get(); // as the notification opens it
        ListView list = (ListView) a.findViewById(R.id.list_lyrics);
        // The search result arrives later than setup, so the test waits until the adapter is set.
        StandIn.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Each result shows the upper-case artist, a space and line break, then the title.
        assertEquals("ONE DIRECTION \n Little Things", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Intent shown = StandIn.nextActivity();
        assertEquals(LyricsDisplayActivity.class.getName(), shown.getComponent().getClassName());
        // The parsed lyrics start with the dashed artist and title lines, followed by the verses
        // from the page.
        assertTrue(song(shown).getLyrics(), song(shown).getLyrics().startsWith("- ONE DIRECTION -\n- Little Things -\n"));
        assertTrue(song(shown).getLyrics().contains("Sample words for a little song"));

        // A title with no matching result, with a null video id, lyrics and source type.
        SongData unknown = new SongData("No Such Song", null, null, null);
        a = Robolectric.buildActivity(LyricsSongListActivity.class, new Intent(app, LyricsSongListActivity.class)
                .putExtra("songData", unknown)).setup().get();
        ListView none = (ListView) a.findViewById(R.id.list_lyrics);
        StandIn.waitFor(() -> none.getAdapter() != null);
        // An empty search still sets an adapter, whose first item is this message.
        assertEquals("Nothing found", none.getAdapter().getItem(0));

        StandIn.offline();
        // Offline, building the activity raises the alert at once, with no wait.
        Robolectric.buildActivity(LyricsSongListActivity.class, new Intent().putExtra("songData", unknown)).setup();
        assertEquals("No connection", StandIn.alert());
    }

    @Test
    public void mp3TabOpensTheTagLyricsWhosePlayButtonPlaysTheFile() throws Exception {
        // Reset so the later check shows that the play button switched it on.
        MyApplication.internalPlayerMode = false;
        PickSongsTabsActivity tabs = StandIn.tabs(1);
        ListView list = (ListView) tabs.findViewById(R.id.list_local_songs);
        assertEquals("One Direction - Little Things", list.getAdapter().getItem(0).toString());
        // Position 1 is Lifesong, which has no tag lyrics, so the tap opens the search list.
        list.performItemClick(null, 1, 0);
        assertEquals(LyricsSongListActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
        // Position 0 has tag lyrics and opens the display screen directly.
        list.performItemClick(null, 0, 0);

        Activity display = Robolectric.buildActivity(LyricsDisplayActivity.class, StandIn.nextActivity()).setup().get();
        assertEquals("Lyrics saved in the file", ((TextView) display.findViewById(R.id.lyricsBox)).getText().toString());
        // The play button plays the displayed file through MusicService, whose player must be
        // playing once the looper has run.
        display.findViewById(R.id.musicPlayerBtm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(music.player.isPlaying());
        assertTrue(MyApplication.internalPlayerMode);
    }

    @Test
    public void settingsSwitchNotificationsAndShareTheApp() throws Exception {
        // The system settings action, limited to the app's package, must resolve to PrefsActivity.
        Intent settings = new Intent("android.intent.action.APPLICATION_PREFERENCES").setPackage(app.getPackageName());
        assertEquals(PrefsActivity.class.getName(), app.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
        PreferenceActivity prefs = Robolectric.buildActivity(PrefsActivity.class, settings).setup().get();
        // Item 0 is the notifications switch, and a click turns it on.
        prefs.getListView().performItemClick(null, 0, 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notifications", false));

        // Item 1 starts ShareApp, which in turn wraps a text intent in a chooser.
        prefs.getListView().performItemClick(null, 1, 0);
        Intent share = StandIn.nextActivity();
        assertEquals(ShareApp.class.getName(), share.getComponent().getClassName());
        Robolectric.buildActivity(ShareApp.class, share).setup();
        Intent chooser = StandIn.nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the app's Play Store link.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
    }
}
