/*
 * Robolectric tests that drive the main screen's zone pages through their sliders and mute
 * buttons, then check what reaches Host.pamodesetLog, Preferences and the Constant flags. Each
 * test first sets a device type with Preferences.saveDeviceType and then builds startActivity. It
 * either switches pages with the zone radio buttons or adds the page fragments itself, and calls
 * Host.idleMain so the views and posted work settle before Host.drag moves a RangeSeekBar. The
 * device type must be saved before the activity is built, and a page must be shown before bar can
 * find its views.
 */
package com.sylanor.kgxuanfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaygoo.widget.RangeSeekBar;
import com.sylanor.kgxuanfu.Host;
import com.sylanor.kgxuanfu.R;
import com.sylanor.kgxuanfu.util.Constant;
import com.sylanor.kgxuanfu.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The zone pages 1-4 of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ZonePagesTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from Host.reset so that the exact-list checks on Host.pamodesetLog see
        // only the commands that test produced.
        Host.reset();
        Host.withStandIns();
    }

    /**
     * getView is null until the fragment has created its view, so callers show the page and idle
     * the main looper before looking a slider up.
     */
    private static RangeSeekBar bar(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    @Test
    public void eachPageSendsItsZoneVolumeAndTone() throws Exception {
        // Saved before buildActivity so the screen sets itself up for type "3566".
        Preferences.saveDeviceType("3566");
        startActivity screen = Robolectric.buildActivity(startActivity.class).setup().get();
        // Pages and radio buttons share an index: radios[i] must bring pages[i] to the front.
        Fragment[] pages = {screen.mainActivityFragment, screen.mainActivityFragment2,
                screen.mainActivityFragment3, screen.mainActivityFragment4};
        int[] radios = {R.id.radio_fenqu1, R.id.radio_fenqu2, R.id.radio_fenqu3, R.id.radio_fenqu4};
        List<String> expected = new ArrayList<>();
        for (int n = 1; n <= 4; n++) {
            // Clicking the radio and then idling shows the page before its sliders are dragged.
            screen.findViewById(radios[n - 1]).performClick();
            Host.idleMain();
            Fragment page = pages[n - 1];
            // Drag fraction n / 4 is expected as volume 28 + 9n: 0.25 gives 37, 0.5 gives 46, 0.75
            // gives 55 and 1.0 gives 64, so each quarter of the slider adds 9.
            Host.drag(bar(page, R.id.music_seekbar1), n / 4f);
            // A full drag on seekbar4 is expected as Treble 8 and a zero drag on seekbar5 as Bass
            // -7, the two ends of the tone range.
            Host.drag(bar(page, R.id.music_seekbar4), 1f);
            Host.drag(bar(page, R.id.music_seekbar5), 0f);
            Host.idleMain();
            // Each page adds volume, treble and bass in that order, so the final list also proves
            // the commands came out zone by zone.
            expected.addAll(Arrays.asList("PA" + n + " Volume " + (28 + 9 * n), "PA" + n + " Treble 8", "PA" + n + " Bass -7"));
            // The label shows the sent treble level "8", not the slider fraction.
            assertEquals("8", ((TextView) page.getView().findViewById(R.id.gaoyin_text)).getText().toString());
        }
        // One list across all four loops: 12 entries, three per zone.
        assertEquals(expected, Host.pamodesetLog());
        // The saved zone volumes must equal the sent levels, 37 to 64 in steps of 9.
        assertEquals(Arrays.asList(37, 46, 55, 64), Arrays.asList(Preferences.getfq1ZongYin(),
                Preferences.getfq2ZongYin(), Preferences.getfq3ZongYin(), Preferences.getfq4ZongYin()));
        assertEquals(Arrays.asList(8, -7, 8, -7, 8, -7, 8, -7), Arrays.asList(Preferences.getfq1gaoyin(),
                Preferences.getfq1diyin(), Preferences.getfq2gaoyin(), Preferences.getfq2diyin(),
                Preferences.getfq3gaoyin(), Preferences.getfq3diyin(), Preferences.getfq4gaoyin(), Preferences.getfq4diyin()));
    }

    /** On "U9" pages 1 and 2 show their left/right rows, and page 1's master drives the system streams. */
    @Test
    public void zeroMutesAChannelAndTheMuteButtonRestoresTheSavedLevel() throws Exception {
        // Type "U9" is saved before the activity is built; the two fragments are then added to
        // android.R.id.content with commitNow, so their views exist at once.
        Preferences.saveDeviceType("U9");
        startActivity screen = Robolectric.buildActivity(startActivity.class).setup().get();
        MainActivityFragment page1 = new MainActivityFragment();
        MainActivityFragment2 page2 = new MainActivityFragment2();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page1)
                .add(android.R.id.content, page2).commitNow();
        Host.idleMain();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // On "U9" this master drag goes to the system streams and adds nothing to pamodesetLog, as
        // the final list shows.
        Host.drag(bar(page1, R.id.music_seekbar1), 1f);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The alarm stream gets the music maximum clamped to its own maximum, because the two
        // streams can have different ranges.
        assertEquals(Math.min(max, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM)),
                audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // A half drag on the left row sends level 13. The first mute click sends mute and sets the
        // flag; the second sends the saved 13 again.
        Host.drag(bar(page1, R.id.music_seekbar2), 0.5f);
        page1.mute2.performClick();
        assertTrue(Constant.isZuoshengdaoMute);
        page1.mute2.performClick();
        assertFalse(Constant.isZuoshengdaoMute);
        // Zero on the right row sends mute, not a level, and saves 0.
        Host.drag(bar(page1, R.id.music_seekbar3), 0f);
        // Page 2 follows the same pattern for its right row: 13, then mute, then 13 restored.
        Host.drag(bar(page2, R.id.music_seekbar3), 0.5f);
        page2.mute3.performClick();
        page2.mute3.performClick();
        // Zero on page 2's left row sends mute and sets isZuoshengdaoMute_fq2, the same flag the
        // mute button would set.
        Host.drag(bar(page2, R.id.music_seekbar2), 0f);
        assertTrue(Constant.isYuoshengdaoMute && Constant.isZuoshengdaoMute_fq2);
        // The zero drags save 0 even though the amplifier was sent "mute".
        assertEquals(Arrays.asList(0, 0), Arrays.asList(Preferences.getfq1yousheng(), Preferences.getfq2zousheng()));
        // Eight lines in call order, one for each drag or click on the left/right rows.
        assertEquals(Arrays.asList("PA1 SpeakerVolumeL 13", "PA1 SpeakerVolumeL mute", "PA1 SpeakerVolumeL 13",
                "PA1 SpeakerVolumeR mute", "PA2 SpeakerVolumeR 13", "PA2 SpeakerVolumeR mute", "PA2 SpeakerVolumeR 13",
                "PA2 SpeakerVolumeL mute"), Host.pamodesetLog());
    }
}
