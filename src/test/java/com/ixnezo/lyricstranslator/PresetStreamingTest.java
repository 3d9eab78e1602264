/*
 * Robolectric tests of the preset songs and the streaming screen. Tapping a preset in
 * SongsPresetActivity or the PRESET tab gives a ytapi.com video address.
 * LyricsDisplayStreamingActivity plays that video beside the lyrics, stores the black background
 * choice and the paused position, and hands video errors to the tabs. The Edit Preset dialog is
 * used to add, rename, remove and save presets, and the saved JSON is read back and compared with
 * MyApplication.presetSongs. The presets are reloaded before each test because tests change the
 * static list.
 */
package com.ixnezo.lyricstranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;
import com.ixnezo.lyricstranslator.picksongs.PickSongsTabsActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Preset songs: streaming one from SongsPresetActivity or the PRESET tab, the streaming screen, editing presets. */
@RunWith(RobolectricTestRunner.class)
public class PresetStreamingTest {

    /**
     * The Robolectric application, used for preferences and for loading presets.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void web() throws Exception {
        StandIn.start();
    }

    @Before
    public void presets() {
        // Reloads the four presets into the static list, since tests add, rename or remove
        // entries.
        MyApplication.loadPresetSongs(app);
    }

    /**
     * Builds the intent for the streaming screen with the video URL set directly on the song.
     */
    private static Intent streaming(String videoUrl) {
        SongData song = new SongData("Night Changes", "odNightChgs", "A sample line", SongDataTypeEnum.STREAMING_PRESET);
        song.setVideoUrl(videoUrl);
        return new Intent(RuntimeEnvironment.getApplication(), LyricsDisplayStreamingActivity.class).putExtra("songData", song);
    }

    private static String videoUri(LyricsDisplayStreamingActivity a) {
        // The shadow reports the URI that the video view was given.
        return shadowOf((VideoView) a.findViewById(R.id.video_player_view)).getVideoURIString();
    }

    /** Edit Preset's dialog: sets the title field, then presses the button. */
    private static void editPreset(String title, int button) {
        // The newest alert dialog must be Edit Preset, as its title check confirms.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Edit Preset", shadowOf(dialog).getTitle().toString());
        // The title field is the first child of the dialog's view; passing null leaves the field
        // as it is.
        if (title != null) ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(title);
        dialog.getButton(button).performClick();
        // Runs the work the button posted before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest file that Save JSON wrote, read back in the Gson form of MyApplication.loadPresetSongs. */
    private static List<SongData> savedJson() throws Exception {
        // Only files named presetList_en_ followed by an 8-digit date and a 6-digit time match;
        // sorting the names puts the latest stamp last.
        File[] files = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.matches("presetList_en_\\d{8}_\\d{6}\\.txt"));
        Arrays.sort(files);
        String json = new String(Files.readAllBytes(files[files.length - 1].toPath()), StandardCharsets.UTF_8);
        // The file must hold neither videoUrl nor sourceType; parsing with
        // excludeFieldsWithoutExposeAnnotation reads only the @Expose fields.
        assertFalse(json, json.contains("videoUrl") || json.contains("sourceType"));
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .fromJson(json, new TypeToken<ArrayList<SongData>>() {}.getType());
    }

    private static void assertSameSongs(List<SongData> expected, List<SongData> actual) {
        // Songs are compared in list order by their title, video id and lyrics joined into one
        // string.
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).getTitle() + expected.get(i).getVideoId() + expected.get(i).getLyrics(),
                    actual.get(i).getTitle() + actual.get(i).getVideoId() + actual.get(i).getLyrics());
        }
    }

    @Test
    public void presetTapStreamsTheYtapiVideoBesideItsLyrics() throws Exception {
        SongsPresetActivity a = Robolectric.buildActivity(SongsPresetActivity.class).setup().get();
        assertEquals("The Best of\nOne Direction", ((TextView) a.findViewById(R.id.bestOf)).getText().toString());
        ListView list = (ListView) a.findViewById(R.id.list_preset_songs);
        // All four presets are listed, and the refresh button stays hidden while online.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.refresh).getVisibility());

        // Position 1 is Night Changes, whose video id odNightChgs appears in the address checked
        // below.
        list.performItemClick(null, 1, 0);
        LyricsDisplayStreamingActivity s = Robolectric.buildActivity(LyricsDisplayStreamingActivity.class,
                StandIn.nextActivity()).setup().get();
        // The address played is under /download/ with a 240p MP4 name, unlike the /api/ page
        // address that YtapiStreamingProvider builds.
        assertEquals("http://ytapi.com/download/odNightChgs/240p.mp4", videoUri(s));
        assertEquals("A sample line about the night\nanother line for the test\nthe night is over",
                ((TextView) s.findViewById(R.id.lyricsBox)).getText().toString());
        // The activity title is the song title.
        assertEquals("Night Changes", s.getTitle().toString());
    }

    @Test
    public void presetThatNoProviderKnowsAndNoConnectionAlert() throws Exception {
        // A single preset whose video id the test expects no provider to know.
        MyApplication.presetSongs = new ArrayList<SongData>(Arrays.asList(
                new SongData("Unknown", "noSuchVideo", "", SongDataTypeEnum.STREAMING_PRESET)));
        SongsPresetActivity a = Robolectric.buildActivity(SongsPresetActivity.class).setup().get();
        ((ListView) a.findViewById(R.id.list_preset_songs)).performItemClick(null, 0, 0);
        // The failure alert comes after the lookup, so the test waits for it, and no screen is
        // opened.
        StandIn.waitFor(() -> "Sorry, there are problems with the services".equals(StandIn.alert()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Offline, the preset screen alerts, shows the refresh button and sets no adapter on the
        // list.
        StandIn.offline();
        a = Robolectric.buildActivity(SongsPresetActivity.class).setup().get();
        assertEquals("No connection", StandIn.alert());
        assertEquals(View.VISIBLE, a.findViewById(R.id.refresh).getVisibility());
        assertNull(((ListView) a.findViewById(R.id.list_preset_songs)).getAdapter());
    }

    @Test
    public void blackBackgroundIsStoredAndRestored() {
        LyricsDisplayStreamingActivity a = Robolectric.buildActivity(LyricsDisplayStreamingActivity.class,
                streaming("http://ytapi.com/a.mp4")).setup().get();
        View root = a.findViewById(R.id.root);
        // The default background is the background_display drawable.
        assertEquals(R.drawable.background_display, shadowOf(root.getBackground()).getCreatedFromResId());
        // The checkbox choice is stored in the black_background preference, which the next screen
        // reads when it is created.
        a.findViewById(R.id.blackCheckbox).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("black_background", false));

        a = Robolectric.buildActivity(LyricsDisplayStreamingActivity.class, streaming("http://ytapi.com/a.mp4")).setup().get();
        assertEquals(Color.BLACK, ((ColorDrawable) a.findViewById(R.id.root).getBackground()).getColor());
        // Unchecking the box brings the drawable back.
        a.findViewById(R.id.blackCheckbox).performClick();
        assertEquals(R.drawable.background_display, shadowOf(a.findViewById(R.id.root).getBackground()).getCreatedFromResId());
    }

    @Test
    public void pauseStoresThePositionForTheSameVideoOnly() {
        ActivityController<LyricsDisplayStreamingActivity> c = Robolectric.buildActivity(LyricsDisplayStreamingActivity.class,
                streaming("http://ytapi.com/a.mp4")).setup();
        ((VideoView) c.get().findViewById(R.id.video_player_view)).seekTo(42000);
        c.pause();

        LyricsDisplayStreamingActivity same = Robolectric.buildActivity(LyricsDisplayStreamingActivity.class,
                streaming("http://ytapi.com/a.mp4")).setup().get();
        // The same URL resumes at the stored 42000 ms.
        assertEquals(42000, ((VideoView) same.findViewById(R.id.video_player_view)).getCurrentPosition());
        LyricsDisplayStreamingActivity other = Robolectric.buildActivity(LyricsDisplayStreamingActivity.class,
                streaming("http://ytapi.com/b.mp4")).setup().get();
        // A different URL starts at 0, so the stored position applies only to its own video.
        assertEquals(0, ((VideoView) other.findViewById(R.id.video_player_view)).getCurrentPosition());
    }

    @Test
    public void pauseWithoutStopPlaysTheVideoAgainOnResume() {
        ActivityController<LyricsDisplayStreamingActivity> c = Robolectric.buildActivity(LyricsDisplayStreamingActivity.class,
                streaming("http://ytapi.com/a.mp4")).setup();
        // Pause is followed by resume with no stop in between.
        c.pause().resume();
        ShadowVideoView video = shadowOf((VideoView) c.get().findViewById(R.id.video_player_view));
        assertEquals(ShadowVideoView.RESUME, video.getPrevVideoState()); // the player that onPause released opens again
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void videoErrorOpensTheTabsWithTheirErrorAlert() throws Exception {
        LyricsDisplayStreamingActivity a = Robolectric.buildActivity(LyricsDisplayStreamingActivity.class,
                streaming("http://ytapi.com/a.mp4")).setup().get();
        // onError must return true, marking the error as handled, and it must open the tabs.
        assertTrue(shadowOf((VideoView) a.findViewById(R.id.video_player_view)).getOnErrorListener().onError(null, 1, -1004));
        Intent tabs = StandIn.nextActivity();
        assertEquals(PickSongsTabsActivity.class.getName(), tabs.getComponent().getClassName());
        // Sets the tab the tabs activity opens at before it is built from the error intent.
        MyApplication.lastTabPosition = 2;
        Robolectric.buildActivity(PickSongsTabsActivity.class, tabs).setup();
        // The error alert shows when the tabs start from that intent.
        assertEquals("Sorry. There was an error. Try again", StandIn.alert());
    }

    @Test
    public void streamingScreenAddsAPresetAndSavesTheSortedJson() throws Exception {
        LyricsDisplayStreamingActivity a = Robolectric.buildActivity(LyricsDisplayStreamingActivity.class,
                streaming("http://ytapi.com/a.mp4")).setup().get();
        // A long press on the player button opens Edit Preset for the song being played.
        a.findViewById(R.id.musicPlayerBtm).performLongClick();
        // The spaces around the typed title are trimmed, and the new preset, carrying the playing
        // song's video id, is added at the end of the list.
        editPreset("  A New Preset ", AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, MyApplication.presetSongs.size());
        assertEquals("A New Preset", MyApplication.presetSongs.get(4).getTitle());
        assertEquals("odNightChgs", MyApplication.presetSongs.get(4).getVideoId());

        a.findViewById(R.id.musicPlayerBtm).performLongClick();
        // The neutral button saves, and the list is sorted by title, which puts "A New Preset"
        // first.
        editPreset(null, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("A New Preset", MyApplication.presetSongs.get(0).getTitle()); // sorted by title
        // The saved file matches the list in order and content.
        assertSameSongs(MyApplication.presetSongs, savedJson());
    }

    @Test
    public void presetTabStreamsEditsRemovesAndSaves() throws Exception {
        PickSongsTabsActivity a = StandIn.tabs(2);
        ListView list = (ListView) a.findViewById(R.id.list_preset_songs);
        // Position 3 is What Makes You Beautiful, and the tap starts streaming with its ytapi
        // download address.
        list.performItemClick(null, 3, 0);
        SongData song = (SongData) StandIn.nextActivity().getSerializableExtra("songData");
        assertEquals("http://ytapi.com/download/odBeautiful/240p.mp4", song.getVideoUrl());

        // A long press on item 0 opens Edit Preset for Little Things.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Renaming with the positive button moves the preset to the end of the list, as the order
        // below shows.
        editPreset("Little Things (edited)", AlertDialog.BUTTON_POSITIVE);
        assertEquals("[Night Changes, Story of My Life, What Makes You Beautiful, Little Things (edited)]",
                MyApplication.presetSongs.toString());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        // The negative button removes item 1, Night Changes.
        editPreset(null, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[Story of My Life, What Makes You Beautiful, Little Things (edited)]", MyApplication.presetSongs.toString());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        // The neutral button on item 2 saves the list, and the file must match the edited list.
        editPreset(null, AlertDialog.BUTTON_NEUTRAL);
        assertSameSongs(MyApplication.presetSongs, savedJson());
    }
}
