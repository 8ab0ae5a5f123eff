/*
 * Robolectric tests that drive the U6 effect dialog the way a user would and then check what it
 * left behind. The checks cover the music stream volume, the values saved in Preferences, the PA1
 * command log kept by Host, the writes under /sys, label text, the auto-dismiss timer and the
 * close button. The second test checks that receivers are registered on show and released on
 * dismiss. It also checks that, after the dialog is shown again, the slider still follows volume
 * broadcasts. setUp saves the device type before each test, and each test builds its dialog only
 * after that.
 */
package com.sylanor.kgxuanfu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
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
import java.util.Arrays;

/** The U6 effect dialog that the floating ball opens on type "U6-2mic". */
@RunWith(RobolectricTestRunner.class)
public class EffectDialogU6Test {
    /**
     * Serves as the dialog's context and as the object whose shadow lists the registered
     * receivers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The exact-list assertion on Host.pamodesetLog further down depends on the log holding
        // only the commands of this test.
        Host.reset();
        // Makes Settings.canDrawOverlays report true for the app under Robolectric.
        ShadowSettings.setCanDrawOverlays(true);
        Preferences.saveDeviceType("U6-2mic");
    }

    @Test
    public void slidersMutesAndAutoDismiss() throws Exception {
        effectDialog_u6 dialog = new effectDialog_u6(app);
        dialog.show();
        Host.idleMain();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Dragging to fraction 1 puts the slider at its right end, so the stream must reach its
        // maximum, and the same number must be saved as the u6 volume.
        Host.drag(Shown.view(R.id.u6music_seekbar1), 1f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), Preferences.getu6_volume());
        Host.drag(Shown.view(R.id.u6music_seekbar2), 0.5f);
        Shown.view(R.id.u6_mute1).performClick();
        Shown.view(R.id.u6_mute1).performClick();
        Host.drag(Shown.view(R.id.u6music_seekbar3), 0f);
        Shown.view(R.id.u6_mute1).performClick();
        Host.drag(Shown.view(R.id.u6music_seekbar4), 1f);
        Host.drag(Shown.view(R.id.u6music_seekbar5), 0f);
        Host.idleMain();
        // The seven entries follow the steps above in order: seekbar2 at 0.5 gives L 13, the two
        // mute clicks give L mute then L 13 again, seekbar3 at 0 gives R mute, the third mute
        // click gives L mute, seekbar4 at 1 gives Treble 8, and seekbar5 at 0 gives Bass -7.
        assertEquals(Arrays.asList("PA1 SpeakerVolumeL 13", "PA1 SpeakerVolumeL mute", "PA1 SpeakerVolumeL 13",
                "PA1 SpeakerVolumeR mute", "PA1 SpeakerVolumeL mute", "PA1 Treble 8", "PA1 Bass -7"), Host.pamodesetLog());
        // Index 3 is the fourth command that wrote under /sys, as collected from the log by
        // Shown.sysWrites.
        assertEquals("echo \"mute\" > /sys/class/rk809/mute_unmute", Shown.sysWrites().get(3));
        // The left level stays saved as 13 even though the last left command sent was a mute,
        // while the right level saved from the 0 drag is 0.
        assertEquals(Arrays.asList(13, 0, 8, -7), Arrays.asList(Preferences.getu6_zousheng(),
                Preferences.getu6_yousheng(), Preferences.getu6_gaoyin(), Preferences.getu6_diyin()));
        assertEquals("-7", ((TextView) Shown.view(R.id.u6_ditext)).getText().toString());

        // idleFor advances the main looper's clock. The dialog is still up at 9900 ms and gone
        // after 100 ms more, which pins the timer at 10 s after the last drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse("closes 10 s after the last touch", dialog.isShowing());

        dialog.show();
        // The close button dismisses at once, with no idling of the looper needed.
        Shown.view(R.id.guanbi_imageView).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The dialog's receivers of this app's Application: its own and its volume observer's. */
    private long receivers() {
        // Matches by class-name prefix so that nested or anonymous receiver classes declared
        // inside either class also count.
        return shadowOf(app).getRegisteredReceivers().stream().map(r -> r.broadcastReceiver.getClass().getName())
                .filter(name -> name.startsWith(effectDialog_u6.class.getName()) || name.startsWith(VolumeChangeMusic.class.getName()))
                .count();
    }

    /** A closed dialog lets its receivers go; shown again, its slider follows the music volume again. */
    @Test
    public void closedDialogLetsItsReceiversGo() throws Exception {
        effectDialog_u6 dialog = new effectDialog_u6(app);
        dialog.show();
        // One receiver comes from the dialog itself and one from its volume observer.
        assertEquals(2, receivers());
        dialog.dismiss();
        assertEquals(0, receivers());

        // Showing the same instance again must register both receivers again.
        dialog.show();
        assertEquals(2, receivers());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set to 5 and then the volume-changed broadcast for STREAM_MUSIC is sent by
        // hand, so the slider has to take its value from that broadcast.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        Host.idleMain();
        // A delta of 0 requires the thumb to sit exactly at 5.
        assertEquals(5f, ((RangeSeekBar) Shown.view(R.id.u6music_seekbar1)).getLeftSeekBar().getProgress(), 0f);
    }
}
