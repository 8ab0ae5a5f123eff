/*
 * Runs the 3566 effect dialog under Robolectric with overlays allowed. It checks the four zone
 * tabs, each with its own volume, bass and treble, the mic effect sliders, the autoplay and
 * karaoke switches, the frames written to the port, and the dialog's own dismissal after a period
 * of inactivity. Zone commands are read from Host's pamodeset log and port frames from
 * Shown.frames, both recorded while the dialog's handlers run.
 */
package com.sylanor.kgxuanfu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.jaygoo.widget.RangeSeekBar;
import com.sylanor.kgxuanfu.Host;
import com.sylanor.kgxuanfu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 3566 effect dialog that the floating ball opens on type "3566". */
@RunWith(RobolectricTestRunner.class)
public class EffectDialog3566Test {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.reset();
        ShadowSettings.setCanDrawOverlays(true);
        Preferences.saveDeviceType("3566");
    }

    @Test
    public void zoneTabsMicEffectsSwitchesAndAutoDismiss() throws Exception {
        effectDialog_3566 dialog = new effectDialog_3566(app);
        dialog.show();
        Host.idleMain();
        // The kg module answers (a mute-status frame): the karaoke controls appear.
        Host.kgFrame(0xFB, 0, 0, 0, 0, 0, 0, 0xFC);
        // The karaoke mixing controls stay hidden until the kg module has answered.
        assertEquals(View.VISIBLE, Shown.view(R.id.hunxiang).getVisibility());
        Host.clearPamodesetLog(); // show() checks switch_kg, whose listener sends "PA1 Channel 1"

        int[] tabs = {R.id.text_fq1, R.id.text_fq2, R.id.text_fq3, R.id.text_fq4};
        List<String> expected = new ArrayList<>();
        // Each tab keeps its own values: dragging volume to n/4 sends Volume 28 + 9n (tab 2 at
        // half gives 46), bass at the left end sends -7, and treble at the right end sends 8.
        for (int n = 1; n <= 4; n++) {
            Shown.view(tabs[n - 1]).performClick();
            Host.drag(Shown.view(R.id.music_seekbar1), n / 4f);
            Host.drag(Shown.view(R.id.music_seekbar1_fq2), 0f);
            Host.drag(Shown.view(R.id.music_seekbar2), 1f);
            Host.idleMain();
            expected.addAll(Arrays.asList("PA" + n + " Volume " + (28 + 9 * n), "PA" + n + " Bass -7", "PA" + n + " Treble 8"));
        }
        assertEquals(expected, Host.pamodesetLog());
        // Zone 2's saved volume, bass and treble are 46, -7 and 8, from the second pass of the
        // loop.
        assertEquals(Arrays.asList(46, -7, 8), Arrays.asList(Preferences.getfq2ZongYin(), Preferences.getfq2diyin(),
                Preferences.getfq2gaoyin()));
        Shown.view(R.id.text_fq1).performClick();
        // Returning to tab 1 restores its slider to 37, the value from the first pass, and the
        // label next to it reads "9".
        assertEquals(37f, ((RangeSeekBar) Shown.view(R.id.music_seekbar1)).getLeftSeekBar().getProgress(), 0f);
        assertEquals("9", ((TextView) Shown.view(R.id.text_value1)).getText().toString());

        for (int id : new int[]{R.id.music_seekbar6, R.id.music_seekbar7, R.id.music_seekbar8, R.id.music_seekbar9}) {
            Host.drag(Shown.view(id), 0.5f);
        }
        ((Switch) Shown.view(R.id.switch_autoplay)).performClick();
        assertFalse(Preferences.getSwitchOnOff());
        ((Switch) Shown.view(R.id.switch_kg)).performClick();
        assertFalse(Preferences.getVoiceOnOff());
        // Turning karaoke off disables the mic effect sliders and logs "PA1 Channel 4" right after
        // the twelve zone commands.
        assertFalse(Shown.view(R.id.music_seekbar6).isEnabled());
        assertEquals("PA1 Channel 4", Host.pamodesetLog().get(expected.size()));
        Host.drainExecutor();
        List<String> frames = Shown.frames();
        frames.removeIf("FA00A0209AFE"::equals); // the status query show() queues
        // Each frame is written as hex; for example, FA00CB0AC5FE is room 00, function CB and
        // group 0A, with checksum 0xFA + 0x00 + 0xCB = 0x1C5, whose low byte is C5.
        assertEquals(Arrays.asList("FA00CB0AC5FE", "FA00C510BFFE", "FA00C70AC1FE", "FA00C90AC3FE", "FA00CD0AC7FE"),
                frames.subList(frames.size() - 5, frames.size()));

        // After ten idle seconds the dialog dismisses itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(dialog.isShowing());
    }
}
