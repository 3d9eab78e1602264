package com.ixnezo.lyricstranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;

import java.io.File;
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
        MyApplication.presetSongs = new ArrayList<SongData>(Arrays.asList(new SongData("Zz", "x", "", SongDataTypeEnum.STREAMING_PRESET)));
        Activity a = StandIn.tabs(3);
        Spinner spinner = (Spinner) a.findViewById(R.id.my_spinner);
        assertEquals(2, spinner.getCount());
        int castingCrowns = spinner.getItemAtPosition(0).equals("Casting Crowns") ? 0 : 1;
        assertEquals("One Direction", spinner.getItemAtPosition(1 - castingCrowns));
        spinner.setSelection(castingCrowns);

        a.findViewById(R.id.start_batch).performClick();
        TextView output = (TextView) a.findViewById(R.id.output);
        StandIn.waitFor(() -> output.getText().toString().startsWith("["));
        assertEquals("[lifesong]", output.getText().toString()); // the one title that AZLyrics lacks
        assertEquals("[Voice of truth, Zz]", MyApplication.presetSongs.toString());
        SongData found = MyApplication.presetSongs.get(0);
        assertEquals("ccVoiceTrut", found.getVideoId());
        assertTrue(found.getLyrics(), found.getLyrics().startsWith("- CASTING CROWNS -\n- Voice of Truth -\n\t\n"));
        assertTrue(found.getLyrics(), found.getLyrics().contains("Sample verse one for the batch"));

        File le = new File(Environment.getExternalStorageDirectory(), "LE");
        assertTrue(!le.exists());
        a.findViewById(R.id.savePreset).performClick();
        String saved = StandIn.alert();
        assertTrue(saved, saved.matches("Salvato file: presetList_Casting Crowns_\\d{8}_\\d{6}\\.txt"));
        String json = new String(Files.readAllBytes(new File(le, saved.substring(14)).toPath()), "UTF-8");
        assertTrue(json, json.startsWith("[{\"title\":\"Voice of truth\",\"videoId\":\"ccVoiceTrut\",\"lyrics\":\"- CASTING CROWNS -"));

        a.findViewById(R.id.clearPreset).performClick();
        assertTrue(MyApplication.presetSongs.isEmpty());
        assertEquals("Tutto cancellato!", StandIn.alert());
    }

    @Test
    public void startWithoutConnectionAlerts() {
        Activity a = StandIn.tabs(3);
        StandIn.offline();
        a.findViewById(R.id.start_batch).performClick();
        assertEquals("No connection", StandIn.alert());
    }
}
