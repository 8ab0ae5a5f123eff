/*
 * Adds one zone page fragment over the main screen for a chosen device type and drags its bars
 * with Host.drag. Each test then checks where those drags land: the music stream, saved
 * preferences, the amplifier command log and the writes that Shown.sysWrites reports.
 */
package com.sylanor.kgxuanfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaygoo.widget.RangeSeekBar;
import com.sylanor.kgxuanfu.Host;
import com.sylanor.kgxuanfu.R;
import com.sylanor.kgxuanfu.util.Constant;
import com.sylanor.kgxuanfu.util.Preferences;
import com.sylanor.kgxuanfu.util.Shown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The U6 page and the four-zone page, which only hidden types select, hosted in the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HostedPagesTest {
    private ActivityController<startActivity> screen;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.withStandIns();
    }

    /**
     * The type is saved before the screen is built, so both the screen and the page read it while
     * being created.
     */
    private <F extends Fragment> F host(String type, F page) {
        Preferences.saveDeviceType(type);
        screen = Robolectric.buildActivity(startActivity.class).setup();
        // commitNow creates the page's view at once, so bar can look up the seek bars right after
        // host returns.
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        Host.idleMain();
        return page;
    }

    private static RangeSeekBar bar(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    @Test
    public void u6PageDrivesMusicStreamAmplifierAndCodecMute() throws Exception {
        MainActivityFragmentU6 page = host("U6-2mic", new MainActivityFragmentU6());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Host.drag(bar(page, R.id.u6music_seekbar1), 1f);
        // A full-width drag puts the music stream at its maximum and saves that same level.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(max, Preferences.getu6_volume());
        Host.drag(bar(page, R.id.u6music_seekbar2), 0.5f);
        page.getView().findViewById(R.id.u6_mute1).performClick();
        page.getView().findViewById(R.id.u6_mute1).performClick();
        Host.drag(bar(page, R.id.u6music_seekbar3), 0f);
        page.getView().findViewById(R.id.u6_mute1).performClick();
        Host.drag(bar(page, R.id.u6music_seekbar4), 1f);
        Host.drag(bar(page, R.id.u6music_seekbar5), 0f);
        // Trace of the expected log: seekbar1 adds no line and seekbar2 at half sets L to 13. The
        // next two clicks mute L and then restore it, and seekbar3 at zero mutes R. The third
        // click mutes L again, and seekbar4 and seekbar5 at the two ends give treble 8 and bass
        // -7.
        assertEquals(Arrays.asList("PA1 SpeakerVolumeL 13", "PA1 SpeakerVolumeL mute", "PA1 SpeakerVolumeL 13",
                "PA1 SpeakerVolumeR mute", "PA1 SpeakerVolumeL mute", "PA1 Treble 8", "PA1 Bass -7"), Host.pamodesetLog());
        String unmute = "echo  \"unmute\" > /sys/class/rk809/mute_unmute";
        // Three unmute writes followed by one mute write, compared literally, including the double
        // space in the unmute line.
        assertEquals(Arrays.asList(unmute, unmute, unmute, "echo \"mute\" > /sys/class/rk809/mute_unmute"),
                Shown.sysWrites());
        assertTrue(Constant.isZuoshengdaoMute && Constant.isYuoshengdaoMute);
        assertEquals(0, Preferences.getu6_yousheng());
        assertEquals("8", ((TextView) page.getView().findViewById(R.id.u6_gaotext)).getText().toString());
    }

    /** onPause's unregisterReceiver drops the listener; onResume sets it again. */
    @Test
    public void u6VolumeBarFollowsTheSystemVolumeAfterAPause() {
        MainActivityFragmentU6 page = host("U6-2mic", new MainActivityFragmentU6());
        screen.pause().resume();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The level is changed first and the broadcast only names the stream, so the bar has to
        // take the new level from the system.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        Host.idleMain();
        assertEquals(3f, bar(page, R.id.u6music_seekbar1).getLeftSeekBar().getProgress(), 0f);
    }

    @Test
    public void fourZonePageSendsEachZoneVolume() throws Exception {
        MainActivityFragment_3566 page = host("3566", new MainActivityFragment_3566());
        int[] bars = {R.id.music_seekbar1, R.id.music_seekbar2, R.id.music_seekbar3, R.id.music_seekbar4};
        for (int n = 1; n <= 4; n++) {
            // Bar n goes to n quarters of its width, from one quarter up to the full width.
            Host.drag(bar(page, bars[n - 1]), n / 4f);
        }
        // One command per zone, PA1 to PA4 in bar order, with each value higher as the drag
        // fraction grows; the same values are saved per zone.
        assertEquals(Arrays.asList("PA1 Volume 37", "PA2 Volume 46", "PA3 Volume 55", "PA4 Volume 64"), Host.pamodesetLog());
        assertEquals(Arrays.asList(37, 46, 55, 64), Arrays.asList(Preferences.getfq1ZongYin(),
                Preferences.getfq2ZongYin(), Preferences.getfq3ZongYin(), Preferences.getfq4ZongYin()));
        assertEquals(View.GONE, page.getView().findViewById(R.id.layout5).getVisibility());
    }
}
