/*
 * Drives the main screen through Robolectric. Each test resets the app's static state, saves any
 * device type or switch preference it needs, and builds startActivity with the launcher and player
 * binders registered once per test. Assertions read what the screen caused outside itself: the
 * launcher's audio source, saved preferences, the amplifier command log, bytes in the serial port
 * files, sendbuffer broadcasts recorded by the shadow Application and the views held by the shadow
 * window manager. Frames from the kg module arrive through Host.kgFrame, either as a broadcast or
 * on an open port.
 */
package com.sylanor.kgxuanfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jaygoo.widget.RangeSeekBar;
import com.sylanor.kgxuanfu.Host;
import com.sylanor.kgxuanfu.R;
import com.sylanor.kgxuanfu.kgxuanfuinfo;
import com.sylanor.kgxuanfu.service.ListenerReceiver;
import com.sylanor.kgxuanfu.util.AndroidportUtil;
import com.sylanor.kgxuanfu.util.Constant;
import com.sylanor.kgxuanfu.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Declaring this action unbindable makes the launcher binding fail while the player stays
     * bindable.
     */
    private static final String LAUNCHER_ACTION = "com.sylanor.tv.launcher.ACTION.audiosource";
    /**
     * Broadcast whose byte-array extra buffer carries a frame for the serial port; sentFrames
     * filters on this action.
     */
    private static final String SENDBUFFER = "com.sylanor.serialport.sendbuffer";

    private Application app;
    /**
     * Created at most once per test, so a relaunch reuses the same registered binders and whatever
     * they recorded.
     */
    private Host host;
    private ActivityController<startActivity> controller;
    private startActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the main screen from the launcher with the launcher app (and player) installed. */
    private startActivity launch() {
        if (host == null) {
            host = Host.withStandIns();
        }
        // setup runs create, start, postCreate, resume and visible, so the screen is fully shown
        // before the looper is idled.
        controller = Robolectric.buildActivity(startActivity.class).setup();
        Host.idleMain();
        // Broadcasts sent during startup are discarded, so sentFrames sees only what the test's
        // own actions send.
        shadowOf(app).clearBroadcastIntents();
        return activity = controller.get();
    }

    /** The screen as it is once a kg module has answered (the module detection sets the flag). */
    private startActivity launchWithKg() {
        Constant.contantsKG = true;
        return launch();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** The non-empty frames sent so far as sendbuffer broadcasts, in hex. */
    private List<String> sentFrames() {
        List<String> frames = new ArrayList<>();
        // The shadow keeps broadcasts in the order they were sent, so the list compares directly
        // with an expected sequence.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            byte[] buffer = intent.getByteArrayExtra("buffer");
            if (SENDBUFFER.equals(intent.getAction()) && buffer != null && buffer.length > 0) {
                frames.add(hex(buffer));
            }
        }
        return frames;
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF makes bytes above 0x7F print as two digits: (byte) 0xFA gives FA,
            // not a sign-extended value.
            s.append(String.format("%02X", b & 0xFF));
        }
        return s.toString();
    }

    private void assertImage(int resId, int viewId) {
        ImageView image = view(viewId);
        // Compares the resource id Robolectric recorded for the drawable, so a selector and a
        // plain image are told apart.
        assertEquals(resId, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private void assertPanel(boolean enabled) {
        // The panel counts as locked when right_layout is gone and all four sliders are disabled,
        // and as unlocked when it is visible and they are enabled.
        assertEquals(enabled ? View.VISIBLE : View.GONE, view(R.id.right_layout).getVisibility());
        for (int id : new int[]{R.id.music_seekbar6, R.id.music_seekbar7, R.id.music_seekbar8, R.id.music_seekbar9}) {
            assertEquals(enabled, view(id).isEnabled());
        }
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(WindowManager.class);
        // The views the shadow window manager currently holds, so adding or removing the ball
        // window shows up here.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    @Test
    public void launchShowsTheMainScreenControls() {
        launch();
        for (int id : new int[]{R.id.switch_kg, R.id.switch_autoplay, R.id.xfq_switch, R.id.music_seekbar6,
                R.id.music_seekbar9, R.id.mute1, R.id.page_radio, R.id.myviewpager}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals("U6", Preferences.getDeviceType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_radio).getVisibility());
        // "U6" is none of the types the screen names: no zone pages, radios 3/4 stay hidden.
        assertEquals(0, ((ViewPager) view(R.id.myviewpager)).getAdapter().getCount());
        assertEquals(View.GONE, view(R.id.radio_fenqu3).getVisibility());
        assertEquals(View.GONE, view(R.id.radio_fenqu4).getVisibility());
    }

    /** The four-zone panel pages its zones; radios, pages and the zone title follow each other. */
    @Test
    public void fourZonePanelSyncsRadiosPagesAndZoneTitle() {
        Preferences.saveDeviceType("3566");
        launch();
        ViewPager pager = view(R.id.myviewpager);
        TextView title = view(R.id.currentfq_text);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.radio_fenqu3).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.radio_fenqu4).getVisibility());

        view(R.id.radio_fenqu3).performClick();
        // Radio three selects page index 2, because pages count from zero.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(app.getString(R.string.fenqu3), title.getText().toString());

        // Moving the pager directly checks the other direction: a page change updates the checked
        // radio and the title.
        pager.setCurrentItem(1);
        assertTrue(((RadioButton) view(R.id.radio_fenqu2)).isChecked());
        assertEquals(app.getString(R.string.fenqu2), title.getText().toString());
        pager.setCurrentItem(3);
        assertTrue(((RadioButton) view(R.id.radio_fenqu4)).isChecked());
        assertEquals(app.getString(R.string.fenqu4), title.getText().toString());
    }

    /** The karaoke switch asks the launcher for source 1/4 and locks/unlocks the effect panel. */
    @Test
    public void karaokeSwitchSetsTheLauncherSourceAndThePanel() throws Exception {
        launchWithKg();
        Switch kg = view(R.id.switch_kg);
        assertEquals(View.VISIBLE, kg.getVisibility());
        assertTrue(kg.isChecked());
        // Cleared so the last check sees only what the two clicks did.
        Host.clearPamodesetLog();

        kg.performClick();
        // The first click turns karaoke off, because launchWithKg starts with the switch checked.
        assertEquals(1, host.audioSource.getAudioSource());
        assertFalse(Preferences.getVoiceOnOff());
        assertPanel(false);

        kg.performClick();
        assertEquals(4, host.audioSource.getAudioSource());
        assertTrue(Preferences.getVoiceOnOff());
        assertPanel(true);
        // With the launcher present, no amplifier channel command is sent.
        assertTrue(Host.pamodesetLog().isEmpty());
    }

    /** A destroyed screen takes its callback back from the launcher and lets the binding go. */
    @Test
    public void destroyedScreenStopsFollowingTheLauncher() throws Exception {
        launch();
        Preferences.saveVoiceOnOff(true);
        controller.pause().stop().destroy();
        // The launcher changes its source after destroy; the voice setting saved just before it
        // stays true.
        host.audioSource.setAudioSource(1);
        assertTrue(Preferences.getVoiceOnOff());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    /** Without the launcher app (bindService fails) the karaoke switch sets the amplifier channel itself. */
    @Test
    public void karaokeSwitchWithoutLauncherSwitchesTheAmplifierChannel() throws Exception {
        shadowOf(app).declareActionUnbindable(LAUNCHER_ACTION);
        launchWithKg();
        Switch kg = view(R.id.switch_kg);
        Host.clearPamodesetLog();

        kg.performClick();
        // Without the launcher, off selects channel 4 and on selects channel 1, the reverse of the
        // launcher sources 1 and 4 used in the test with the launcher.
        assertEquals(List.of("PA1 Channel 4"), Host.pamodesetLog());
        assertFalse(Preferences.getVoiceOnOff());
        assertPanel(false);

        Host.clearPamodesetLog();
        kg.performClick();
        assertEquals(List.of("PA1 Channel 1"), Host.pamodesetLog());
        assertTrue(Preferences.getVoiceOnOff());
        assertPanel(true);
    }

    /** Karaoke off survives a relaunch and leaves the effect panel locked: a drag sends nothing. */
    @Test
    public void karaokeOffIsKeptOnRelaunchAndLocksTheEffects() throws Exception {
        launchWithKg();
        ((Switch) view(R.id.switch_kg)).performClick();
        // launch builds a new controller but keeps host, so the new screen starts from the off
        // state saved in preferences.
        controller.pause().stop().destroy();

        launch();
        assertFalse(((Switch) view(R.id.switch_kg)).isChecked());
        assertPanel(false);
        // The mute button and the guide-voice switch stop taking clicks as well as the sliders.
        assertFalse(view(R.id.mute1).isClickable());
        assertFalse(view(R.id.switch_autoplay).isClickable());
        Host.drag(view(R.id.music_seekbar7), 0.5f);
        // launch discarded the earlier broadcasts, so any frame here could only come from the
        // drag.
        assertTrue(sentFrames().isEmpty());
    }

    /** The guide-voice switch writes FA 00 CC/CD <last value> check FE to the open port. */
    @Test
    public void guideVoiceSwitchWritesItsFrameToThePort() throws Exception {
        launchWithKg();
        // With the app's serial helper open, frames go to the ttyS0 file rather than out as
        // sendbuffer broadcasts, as the final empty check shows.
        kgxuanfuinfo.mAndroidportUtil = new AndroidportUtil();
        assertTrue(kgxuanfuinfo.mAndroidportUtil.openCOM());
        Switch autoplay = view(R.id.switch_autoplay);
        assertTrue(autoplay.isChecked());

        Host.drag(view(R.id.music_seekbar7), 0.5f);
        autoplay.performClick();
        // Waits for work queued on the app's executor, so the port file is complete and in click
        // order before it is read.
        Host.drainExecutor();
        assertFalse(Preferences.getSwitchOnOff());
        autoplay.performClick();
        Host.drainExecutor();
        assertTrue(Preferences.getSwitchOnOff());
        // Traced in order: the slider's C5 frame from the half drag, then CD for switching off and
        // CC for switching on, both carrying the same value 10.
        assertEquals("FA00C510BFFE" + "FA00CD10C7FE" + "FA00CC10C6FE", hex(Host.portOut("ttyS0")));
        assertTrue(sentFrames().isEmpty());
    }

    /** Releasing a mic effect slider sends its function and value; the mute button sends B2. */
    @Test
    public void micEffectSlidersAndMuteSendFrames() {
        launchWithKg();
        // The mute click comes first, so B2 leads the expected frames.
        view(R.id.mute1).performClick();
        Host.drag(view(R.id.music_seekbar6), 0.25f);
        Host.drag(view(R.id.music_seekbar8), 0.75f);
        Host.drag(view(R.id.music_seekbar9), 1f);
        // The mute button keeps the image set by the click through three drags and changes only
        // once music_seekbar7 is dragged.
        assertImage(R.mipmap.tv_btn_unmute_03, R.id.mute1);
        Host.drag(view(R.id.music_seekbar7), 0.5f);
        assertImage(R.drawable.unmute_selector, R.id.mute1);
        // The order follows the actions: B2 for mute, then music_seekbar6, 8, 9 and 7, each frame
        // carrying its function code and the value the drag produced.
        assertEquals(List.of("FA00B200ACFE", "FA00CB05C5FE", "FA00C70FC1FE", "FA00C914C3FE", "FA00C510BFFE"),
                sentFrames());
    }

    /** The kg module's FB frames show the kg controls and set mute, effects and mic status. */
    @Test
    public void kgModuleFramesUpdateTheScreen() throws Exception {
        Preferences.saveDeviceType("3566");
        // Saved off first, so the later FE frame visibly turns the guide-voice switch on.
        Preferences.saveSwitchOnOff(false);
        launch();
        kgxuanfuinfo.mAndroidportUtil = new AndroidportUtil(); // as the service opens it: frames come on ttyS3
        assertTrue(kgxuanfuinfo.mAndroidportUtil.openCOM());
        Switch kg = view(R.id.switch_kg);
        assertEquals(View.GONE, kg.getVisibility());

        // An FC frame with 1 in its fourth byte marks the module present, shows the switch and
        // turns mute on; with 0 in that byte, mute goes off.
        Host.kgFrame(0xFB, 0, 0, 1, 0, 0, 0, 0xFC);
        assertTrue(Constant.contantsKG);
        assertEquals(View.VISIBLE, kg.getVisibility());
        assertImage(R.drawable.mute_selector, R.id.mute1);
        assertTrue(Preferences.getjingyin());
        Host.kgFrame(0xFB, 0, 0, 0, 0, 0, 0, 0xFC);
        assertImage(R.drawable.unmute_selector, R.id.mute1);
        assertFalse(Preferences.getjingyin());

        assertFalse(((Switch) view(R.id.switch_autoplay)).isChecked());
        // In an FE frame, bytes 1 to 4 set music_seekbar7, 8, 9 and 6 in that order along with
        // their saved values; with byte 5 at 1, the guide-voice switch ends up checked.
        Host.kgFrame(0xFB, 20, 5, 6, 7, 1, 0, 0xFE);
        int[] bars = {R.id.music_seekbar7, R.id.music_seekbar8, R.id.music_seekbar9, R.id.music_seekbar6};
        int[] values = {20, 5, 6, 7};
        for (int i = 0; i < 4; i++) {
            assertEquals(values[i], ((RangeSeekBar) view(bars[i])).getLeftSeekBar().getProgress(), 0f);
        }
        assertEquals(List.of(20, 5, 6, 7), List.of(Preferences.gethuatong(), Preferences.getgaoyin(),
                Preferences.getdiyin(), Preferences.gethunxiang()));
        assertTrue(((Switch) view(R.id.switch_autoplay)).isChecked());

        int on = R.mipmap.microphone2, off = R.mipmap.microphone;
        // Each row is the mic byte, then the expected state of mic 1 and mic 2: 1 lights mic 1, 2
        // lights mic 2, 3 lights both and 0 lights neither.
        int[][] mics = {{1, on, off}, {2, off, on}, {3, on, on}, {0, off, off}};
        for (int[] mic : mics) {
            Host.kgFrame(0xFB, mic[0], 0, 0, 0, 0, 0, 0xFD);
            assertImage(mic[1], R.id.mic1_img);
            assertImage(mic[2], R.id.mic2_img);
            assertEquals(app.getString(mic[1] == on ? R.string.huatong_kai : R.string.huatong_guan),
                    ((TextView) view(R.id.huatong1)).getText().toString());
            assertEquals(app.getString(mic[2] == on ? R.string.huatong_kai : R.string.huatong_guan),
                    ((TextView) view(R.id.huatong2)).getText().toString());
        }
    }

    /** Only the four-zone screen listens, and only to FB frames of 8 bytes or more. */
    @Test
    public void kgFramesAreIgnoredOnOtherTypesAndWhenMalformed() throws Exception {
        launch();
        // On the default U6 screen, even a well-formed frame changes nothing.
        Host.kgFrame(0xFB, 0, 0, 1, 0, 0, 0, 0xFC);
        assertFalse(Constant.contantsKG);
        assertEquals(View.GONE, view(R.id.switch_kg).getVisibility());
        controller.pause().stop().destroy();

        Preferences.saveDeviceType("3566");
        launch();
        // One frame is a byte short; the next has full length but starts with FA.
        Host.kgFrame(0xFB, 0, 0, 1, 0, 0, 0xFC);
        Host.kgFrame(0xFA, 0, 0, 1, 0, 0, 0, 0xFC);
        assertFalse(Constant.contantsKG);
        assertEquals(View.GONE, view(R.id.switch_kg).getVisibility());
    }

    /** The floating-ball switch removes and adds the ball's overlay window and saves the choice. */
    @Test
    public void floatingBallSwitchRemovesAndAddsTheBall() {
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        Switch ball = view(R.id.xfq_switch);
        // Captured before the click, because the field is cleared when the ball is removed.
        View window = ListenerReceiver.mWinImage;
        assertTrue(ball.isChecked());
        assertTrue(windows().contains(window));

        ball.performClick();
        assertNull(ListenerReceiver.mWinImage);
        assertFalse(windows().contains(window));
        assertFalse(Preferences.getZmxfq());

        ball.performClick();
        assertNotNull(ListenerReceiver.mWinImage);
        // A new window is added rather than the old one, so the check uses the field's current
        // value.
        assertTrue(windows().contains(ListenerReceiver.mWinImage));
        assertTrue(Preferences.getZmxfq());
    }

    /** Without the overlay permission the choice is saved but no ball is added. */
    @Test
    public void floatingBallNeedsTheOverlayPermission() {
        // Saved off first, so the click turns the choice on.
        Preferences.saveZmxfq(false);
        launch();
        view(R.id.xfq_switch).performClick();
        assertTrue(Preferences.getZmxfq());
        assertNull(ListenerReceiver.mWinImage);
    }
}
