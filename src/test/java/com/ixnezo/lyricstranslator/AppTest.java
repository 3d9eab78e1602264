/*
 * Robolectric tests of the app's entry flow. They cover the tutorial screen's OK button, its
 * two-frame animation and the preset songs it loads, and the move to the song tabs when the
 * tutorial layout runs out of memory. They also cover the tab activity's labels, fragment swapping
 * and back navigation. Each test drives an activity through Robolectric, runs pending main-looper
 * work with idle(), and reads the intents started next through StandIn. The tests share
 * MyApplication's static preset list and last tab position, so the first test empties the list
 * before building the tutorial.
 */
package com.ixnezo.lyricstranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.lyricstranslator.picksongs.PickSongsTabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void tutorialShowsOkAndAnimationAndLoadsPresets() throws Exception {
        // presetSongs is static and other tests may have filled it, so it is emptied first; the
        // later list check then shows that building the tutorial loaded the four presets.
        MyApplication.presetSongs.clear();
        TutorialActivity a = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Lets work posted to the main thread during setup run before the checks read view state.
        shadowOf(Looper.getMainLooper()).idle();
        View ok = a.findViewById(R.id.okButton);
        assertTrue(ok.isShown());
        AnimationDrawable anim = (AnimationDrawable) ((ImageView) a.findViewById(R.id.tutorial_image)).getDrawable();
        assertEquals(2, anim.getNumberOfFrames());
        assertTrue(anim.isRunning());
        // Building the tutorial stores "en" as the language_from default preference.
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(a).getString("language_from", null));
        assertEquals("[Little Things, Night Changes, Story of My Life, What Makes You Beautiful]",
                MyApplication.presetSongs.toString());
        assertEquals("Sample words for a little song\nwritten for this app alone\nnothing more to sing",
                MyApplication.presetSongs.get(0).getLyrics());

        // A tap and a long press on the same button go to different screens: the tap opens the
        // preset list, the long press opens the tabs.
        ok.performClick();
        assertEquals(SongsPresetActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
        ok.performLongClick();
        assertEquals(PickSongsTabsActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
    }

    /** A tutorial whose layout runs out of memory. */
    public static class LowMemoryTutorial extends TutorialActivity {
        /**
         * Throwing from setContentView makes onCreate fail while inflating the layout, the case
         * the next test expects the tutorial to survive.
         */
        @Override
        public void setContentView(int layoutResID) {
            throw new OutOfMemoryError("layout");
        }
    }

    @Test
    public void tutorialOutOfMemoryOpensTheTabs() throws Exception {
        // setup() would let the error through; the test passes only if the tutorial handles it and
        // starts the tabs instead.
        Robolectric.buildActivity(LowMemoryTutorial.class).setup();
        assertEquals(PickSongsTabsActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
    }

    @Test
    public void tabsShowTheLastTabAndSwapFragmentsAndBackLeaves() throws Exception {
        // StandIn.tabs(2) gives the tab activity opened at index 2, the PRESET tab, as the
        // selected-index check below confirms.
        PickSongsTabsActivity a = StandIn.tabs(2);
        ActionBar bar = a.getActionBar();
        assertEquals(4, bar.getTabCount());
        // The labels are joined with '|' so one assertion checks all four and their order,
        // including the leading space kept in " MP3".
        assertEquals("Streaming| MP3|PRESET|Batch", bar.getTabAt(0).getText() + "|" + bar.getTabAt(1).getText() + "|"
                + bar.getTabAt(2).getText() + "|" + bar.getTabAt(3).getText());
        assertEquals(2, bar.getSelectedNavigationIndex());
        assertNotNull(a.findViewById(R.id.list_preset_songs));

        // Choosing the MP3 tab replaces the preset fragment, so the preset list leaves the view
        // tree and index 1 is recorded in lastTabPosition.
        bar.selectTab(bar.getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.findViewById(R.id.list_local_songs));
        assertEquals(null, a.findViewById(R.id.list_preset_songs));
        assertEquals(1, MyApplication.lastTabPosition);

        a.onBackPressed(); // the MP3 list is shown: the tabs open again
        assertEquals(PickSongsTabsActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
        // The second back press returns to the tutorial and finishes the tab activity.
        a.onBackPressed();
        Intent back = StandIn.nextActivity();
        assertEquals(TutorialActivity.class.getName(), back.getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so no other flag may be added to
        // this intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        assertTrue(a.isFinishing());
    }
}
