/*
 * Tests how type "3566" handles a zone volume dragged to the bottom of its slider, in three
 * controls: the four main-screen zone pages, the four-zone page MainActivityFragment_3566 and the
 * effectDialog_3566 window. All three send and save level 1 for the minimum. Only the four-zone
 * page and the dialog also write lock-mute commands, which the test reads from Shown.sysWrites.
 * The log is cleared between sections, so each expected list covers one control.
 */
package com.sylanor.kgxuanfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.jaygoo.widget.RangeSeekBar;
import com.sylanor.kgxuanfu.Host;
import com.sylanor.kgxuanfu.R;
import com.sylanor.kgxuanfu.util.Constant;
import com.sylanor.kgxuanfu.util.Preferences;
import com.sylanor.kgxuanfu.util.Shown;
import com.sylanor.kgxuanfu.util.effectDialog_3566;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

/** Zone rules on type "3566": a zone volume at its minimum goes out (and is saved) as 1. */
@RunWith(RobolectricTestRunner.class)
public class ZoneRulesTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.withStandIns();
        // Overlay drawing is granted in advance because the effect dialog is later shown on the
        // application context.
        ShadowSettings.setCanDrawOverlays(true);
        // The type is stored before any screen is built so every control takes its "3566" path.
        Preferences.saveDeviceType("3566");
    }

    private static RangeSeekBar bar(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    @Test
    public void minimumIsSentAsOneAndTheFourZoneControlsLockMute() throws Exception {
        startActivity screen = Robolectric.buildActivity(startActivity.class).setup().get();
        Fragment[] pages = {screen.mainActivityFragment, screen.mainActivityFragment2,
                screen.mainActivityFragment3, screen.mainActivityFragment4};
        int[] radios = {R.id.radio_fenqu1, R.id.radio_fenqu2, R.id.radio_fenqu3, R.id.radio_fenqu4};
        // Each zone page is brought up by its radio and idled before its master slider is dragged
        // to 0.
        for (int n = 0; n < 4; n++) {
            screen.findViewById(radios[n]).performClick();
            Host.idleMain();
            Host.drag(bar(pages[n], R.id.music_seekbar1), 0f);
        }
        // One "Volume 1" per zone, in zone order, with nothing sent as 0.
        assertEquals(Arrays.asList("PA1 Volume 1", "PA2 Volume 1", "PA3 Volume 1", "PA4 Volume 1"), Host.pamodesetLog());
        assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(Preferences.getfq1ZongYin(),
                Preferences.getfq2ZongYin(), Preferences.getfq3ZongYin(), Preferences.getfq4ZongYin()));
        // The main-screen pages record the minimum as 1 but write no lock to sysfs.
        assertTrue("the pages send no lock-mute", Shown.sysWrites().isEmpty());

        // The four-zone page: the minimum locks the zone's speaker once, leaving it unlocks.
        Host.clearPamodesetLog();
        // Added directly and committed at once so its sliders can be found. Its seekbar2 controls
        // zone 2, as the "PA2" lines show.
        MainActivityFragment_3566 fourZones = new MainActivityFragment_3566();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fourZones).commitNow();
        Host.idleMain();
        // The first zero sets ismute2 and writes spk2's lock.
        Host.drag(bar(fourZones, R.id.music_seekbar2), 0f);
        assertTrue(Constant.ismute2);
        // A second zero still sends Volume 1 but, going by sysWrites, does not lock again; moving
        // to full sends 64 and unlocks.
        Host.drag(bar(fourZones, R.id.music_seekbar2), 0f);
        Host.drag(bar(fourZones, R.id.music_seekbar2), 1f);
        assertFalse(Constant.ismute2);
        assertEquals(Arrays.asList("PA2 Volume 1", "PA2 Volume 1", "PA2 Volume 64"), Host.pamodesetLog());

        // The 3566 effect dialog on zone tab 3.
        effectDialog_3566 dialog = new effectDialog_3566(RuntimeEnvironment.getApplication());
        dialog.show();
        Host.idleMain();
        Host.clearPamodesetLog();
        // Tab text_fq3 points the dialog's seekbar1 at zone 3, so its drags go out as PA3.
        Shown.view(R.id.text_fq3).performClick();
        Host.drag(Shown.view(R.id.music_seekbar1), 0f);
        // Repeating the minimum resends Volume 1 without a second lock write.
        Host.drag(Shown.view(R.id.music_seekbar1), 0f);
        assertTrue(Constant.ismute3);
        // A half drag gives 46, the same level 0.5 gives on the main pages.
        Host.drag(Shown.view(R.id.music_seekbar1), 0.5f);
        assertEquals(Arrays.asList("PA3 Volume 1", "PA3 Volume 1", "PA3 Volume 46"), Host.pamodesetLog());
        // A lock and then an unlock, first for speaker 2 and then for speaker 3: each zone locks
        // once at its minimum and unlocks when its level leaves the minimum.
        assertEquals(Arrays.asList("echo 1 > /sys/class/rk809_mute/spk2_lock_mute", "echo 0 > /sys/class/rk809_mute/spk2_lock_mute",
                "echo 1 > /sys/class/rk809_mute/spk3_lock_mute", "echo 0 > /sys/class/rk809_mute/spk3_lock_mute"),
                Shown.sysWrites());
    }
}
