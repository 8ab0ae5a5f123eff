/*
 * Runs the U9 effect dialog, which opens two panels, one for each zone. It checks the zone volume,
 * speaker, treble and bass sliders, the mute button, the mic effects, the switches, closing each
 * panel on its own, and dismissal after idling. A second test checks that, with karaoke off, the
 * mic effect sliders of both the U9 and the 3566 dialogs are disabled and send no frames until the
 * switch is turned back on. Zone commands come from Host's pamodeset log and port frames from
 * Shown.frames.
 */
package com.sylanor.kgxuanfu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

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
import java.util.List;

/** The two-panel U9 effect dialog that the floating ball opens on type "U9". */
@RunWith(RobolectricTestRunner.class)
public class EffectDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.reset();
        ShadowSettings.setCanDrawOverlays(true);
        Preferences.saveDeviceType("U9");
    }

    @Test
    public void bothPanelsDriveZonesMicEffectsSwitchesAndClose() throws Exception {
        Constant.contantsKG = true; // a kg module has answered (the flag its first frame sets)
        effectDialog dialog = new effectDialog(app);
        dialog.show();
        Host.idleMain();
        assertTrue(dialog.isShowing());
        Host.clearPamodesetLog(); // building it checks switch_kg, whose listener sends "PA1 Channel 1"

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Host.drag(Shown.view(R.id.music_seekbar1), 1f);
        // The zone 1 volume slider at its right end sets the music stream to its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Host.drag(Shown.view(R.id.music_seekbar1_fq2), 0.5f);
        Host.drag(Shown.view(R.id.music_seekbar2), 0.5f);
        // The first click mutes the left speaker and the second restores its previous value of 13,
        // which gives the "mute" and "13" entries in the log.
        Shown.view(R.id.mute2).performClick();
        Shown.view(R.id.mute2).performClick();
        // A speaker slider at its left end sends mute rather than 0, and sets the zone 2
        // right-channel mute flag while saving 0.
        Host.drag(Shown.view(R.id.music_seekbar3_fq2), 0f);
        Host.drag(Shown.view(R.id.music_seekbar4), 1f);
        Host.drag(Shown.view(R.id.music_seekbar5_fq2), 0f);
        assertEquals(Arrays.asList("PA2 Volume 46", "PA1 SpeakerVolumeL 13", "PA1 SpeakerVolumeL mute",
                "PA1 SpeakerVolumeL 13", "PA2 SpeakerVolumeR mute", "PA1 Treble 8", "PA2 Bass -7"), Host.pamodesetLog());
        assertTrue(Constant.isYuoshengdaoMute_fq2);
        assertEquals(Arrays.asList(46, 13, 0, 8, -7), Arrays.asList(Preferences.getfq2ZongYin(),
                Preferences.getfq1zousheng(), Preferences.getfq2yousheng(), Preferences.getfq1gaoyin(), Preferences.getfq2diyin()));

        for (int id : new int[]{R.id.music_seekbar6, R.id.music_seekbar7, R.id.music_seekbar8, R.id.music_seekbar9}) {
            Host.drag(Shown.view(id), 0.5f);
        }
        Shown.view(R.id.switch_autoplay).performClick();
        assertFalse(Preferences.getSwitchOnOff());
        Shown.view(R.id.switch_kg).performClick();
        assertFalse(Preferences.getVoiceOnOff());
        assertFalse(Shown.view(R.id.music_seekbar9).isEnabled());
        // Entry 7 comes right after the seven zone commands above: karaoke off switches the
        // channel.
        assertEquals("PA1 Channel 4", Host.pamodesetLog().get(7));
        Host.drainExecutor();
        List<String> frames = Shown.frames();
        assertEquals(Arrays.asList("FA00CB0AC5FE", "FA00C510BFFE", "FA00C70AC1FE", "FA00C90AC3FE", "FA00CD0AC7FE"),
                frames.subList(frames.size() - 5, frames.size()));

        // Each panel has its own close button; closing one leaves the other showing.
        Shown.view(R.id.guanbi_imageView).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("the other panel stays open", 1, Shown.showing());
        Shown.view(R.id.guanbi_imageView_fq2).performClick();
        assertEquals(0, Shown.showing());
        dialog.show();
        // After reopening, ten idle seconds dismiss the dialog, and no panel is left showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, Shown.showing());
    }

    /** With karaoke off the mic effect sliders of both dialogs are disabled and send nothing. */
    @Test
    public void effectPanelIsDisabledWhileKaraokeIsOff() throws Exception {
        Constant.contantsKG = true;
        Preferences.saveVoiceOnOff(false);
        effectDialog u9 = new effectDialog(app);
        u9.show();
        Host.idleMain();
        // The drag on the disabled slider is attempted, and it still sends no frames.
        Host.drag(Shown.view(R.id.music_seekbar6), 0.5f);
        assertFalse(Shown.view(R.id.music_seekbar6).isEnabled());
        assertFalse(Shown.view(R.id.switch_autoplay).isClickable());
        Shown.view(R.id.switch_kg).performClick();
        Host.drag(Shown.view(R.id.music_seekbar6), 0.5f);
        u9.dismiss();

        Preferences.saveDeviceType("3566");
        Preferences.saveVoiceOnOff(false);
        effectDialog_3566 dialog = new effectDialog_3566(app);
        dialog.show();
        Host.idleMain();
        assertFalse(Shown.view(R.id.music_seekbar9).isEnabled());
        // On 3566 the bass row is hidden while karaoke is off.
        assertEquals(View.GONE, Shown.view(R.id.diyin).getVisibility());
        Host.drag(Shown.view(R.id.music_seekbar9), 0.5f);
        Shown.view(R.id.switch_kg).performClick();
        // Turning the switch back on saves the voice flag, and the slider becomes enabled after
        // the main looper is idled.
        assertTrue(Preferences.getVoiceOnOff());
        Host.idleMain();
        Host.drag(Shown.view(R.id.music_seekbar9), 1f);
        Host.drainExecutor();
        List<String> frames = Shown.frames();
        // Frames starting with FA00CC and FA00A0 are dropped before comparing, so the list checks
        // only the slider frames.
        frames.removeIf(frame -> frame.startsWith("FA00CC") || frame.startsWith("FA00A0"));
        // Only two frames are left: the CB frame, and a C9 frame from the slider dragged to its
        // right end, whose group byte is 0x14.
        assertEquals(Arrays.asList("FA00CB0AC5FE", "FA00C914C3FE"), frames);
    }
}
