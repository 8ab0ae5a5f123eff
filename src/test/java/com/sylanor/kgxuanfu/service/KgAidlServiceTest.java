/*
 * Robolectric tests for kgAidlService as seen through its IMyKgInterface binder: the zone, tone
 * and mic setters with their getters, the kg and sound switches, dialog toggling, service
 * start-up, and frames arriving from the kg module. Results are read in three places:
 * Host.pamodesetLog for amplifier commands, Host.portOut for bytes written to a named serial port,
 * and SENDBUFFER broadcasts when the serial-port app is installed. Port frames go through
 * kgxuanfuinfo.mExecutor, so tests call Host.drainExecutor before comparing bytes. Host.idleMain
 * runs main-looper work such as service connections and dialog display.
 */
package com.sylanor.kgxuanfu.service;

import static com.sylanor.kgxuanfu.Host.bytes;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.sylanor.kgxuanfu.Host;
import com.sylanor.kgxuanfu.IMyKgInterface;
import com.sylanor.kgxuanfu.activity.startActivity;
import com.sylanor.kgxuanfu.kgxuanfuinfo;
import com.sylanor.kgxuanfu.util.Constant;
import com.sylanor.kgxuanfu.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class KgAidlServiceTest {
    /**
     * Action of the broadcasts whose "buffer" extra carries a frame when the port is left to
     * another app.
     */
    private static final String SENDBUFFER = "com.sylanor.serialport.sendbuffer";
    private Application app;
    /**
     * The object returned by Host.withStandIns; its audioSource is what these tests use as the
     * launcher's side of the audio-source link.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        host = Host.withStandIns();
    }

    /** Another app binds the service; the launcher and player connections are delivered. */
    private IMyKgInterface bind() {
        // create runs onCreate; the idle that follows delivers the service's pending bindings
        // before any binder call is made.
        kgAidlService service = Robolectric.buildService(kgAidlService.class).create().get();
        Host.idleMain();
        // onBind returns the binder a client would get, wrapped as the client interface.
        return IMyKgInterface.Stub.asInterface(service.onBind(new Intent()));
    }

    /**
     * Collects the buffer of every sendbuffer broadcast, in send order; other broadcasts are
     * skipped.
     */
    private List<byte[]> sentBuffers() {
        List<byte[]> out = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (SENDBUFFER.equals(intent.getAction())) {
                out.add(intent.getByteArrayExtra("buffer"));
            }
        }
        return out;
    }

    /**
     * Registering this package name is what makes the service leave the port to that app, as
     * startLeavesThePortToTheSerialPortApp checks.
     */
    private void installSerialPortApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.sylanor.serialportapi";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    // Kg on/off switches the launcher's audio source and the saved kg state.
    @Test
    public void kgOnAndOffGoThroughTheLauncher() throws Exception {
        // Starting at source 2 shows that closekg sets 1 and openkg sets 4 whatever the previous
        // value was.
        host.audioSource.setAudioSource(2);
        IMyKgInterface api = bind();
        api.closekg();
        assertEquals(1, host.audioSource.getAudioSource());
        assertFalse(api.iskgpattern());
        api.openkg();
        assertEquals(4, host.audioSource.getAudioSource());
        assertTrue(api.iskgpattern());
        // With the launcher reachable, no amplifier command is sent.
        assertEquals(asList(), Host.pamodesetLog());
    }

    // Without the launcher the amplifier's channel is switched instead.
    @Test
    public void kgOnAndOffWithoutTheLauncherSwitchTheAmplifierChannel() throws Exception {
        // Makes the launcher binding fail, so the service falls back to the amplifier.
        shadowOf(app).declareActionUnbindable("com.sylanor.tv.launcher.ACTION.audiosource");
        IMyKgInterface api = bind();
        api.closekg();
        assertFalse(api.iskgpattern());
        api.openkg();
        assertTrue(api.iskgpattern());
        // In call order: closekg logs Channel 4 and openkg logs Channel 1.
        assertEquals(asList("PA1 Channel 4", "PA1 Channel 1"), Host.pamodesetLog());
    }

    // Without the launcher a status query from the bus is still answered on the port.
    @Test
    public void statusQueryIsAnsweredWithoutTheLauncher() throws Exception {
        shadowOf(app).declareActionUnbindable("com.sylanor.tv.launcher.ACTION.audiosource");
        bind();
        // Room 5 and group 2 are saved after binding but before the query arrives; the same two
        // values appear in the query bytes.
        Preferences.saveRoomid(5);
        Preferences.saveGroupid(2);
        byte[] query = bytes(0xFA, 5, 0x90, 2, 0x8F, 0xFE);
        Host.portIn("ttyS0", query);
        // The reply arrives asynchronously, so the test polls up to five seconds for six bytes
        // instead of draining the executor.
        long deadline = System.currentTimeMillis() + 5000;
        while (Host.portOut("ttyS0").length < 6 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Only the first six bytes are compared, and they must match the query exactly.
        assertArrayEquals(query, Arrays.copyOf(Host.portOut("ttyS0"), 6));
    }

    // Sound on/off sends the kg module's guide-voice frames and saves the switch.
    @Test
    public void soundOnAndOffSendGuideVoiceFrames() throws Exception {
        IMyKgInterface api = bind();
        api.closesound();
        assertFalse(api.isSound());
        api.opensound();
        assertTrue(api.isSound());
        // Two frames in call order, closesound's first, after the executor has written them.
        Host.drainExecutor();
        assertArrayEquals(bytes(0xFA, 0, 0xCD, 0, 0xC7, 0xFE, 0xFA, 0, 0xCC, 0, 0xC6, 0xFE), Host.portOut("ttyS0"));
    }

    // Zone L/R and tone 0-100 become amplifier levels, are saved and read back as 0-100.
    @Test
    public void zoneLevelsGoToTheAmplifierAndReadBack() throws Exception {
        IMyKgInterface api = bind();
        // Setters take 0-100. On a left/right channel 50 becomes level 13 and 100 becomes 26;
        // treble 100 becomes 8 and bass 0 becomes -7. A channel at 0 sends mute, not a level.
        api.setLeftvolume1(50);
        api.setRightvolume2(100);
        api.setgaovolume1(100);
        api.setdivolume3(0);
        api.setRightvolume1(0);
        // Mutes zone 2's left without sending a level and sets isZuoshengdaoMute_fq2.
        api.setLeftMute2();
        assertEquals(asList("PA1 SpeakerVolumeL 13", "PA2 SpeakerVolumeR 26", "PA1 Treble 8", "PA3 Bass -7",
                "PA1 SpeakerVolumeR mute", "PA2 SpeakerVolumeL mute"), Host.pamodesetLog());
        // Preferences keep the amplifier levels, and the getters turn them back into 0-100: 13
        // gives 50, 26 and 8 give 100, -7 and 0 give 0.
        assertEquals(13, Preferences.getfq1zousheng());
        assertEquals(-7, Preferences.getfq3diyin());
        assertEquals(0, Preferences.getfq1yousheng());
        assertTrue(Constant.isYuoshengdaoMute);
        assertTrue(Constant.isZuoshengdaoMute_fq2);
        // Zone 1's left was set to 50, not muted, so its flag stays clear.
        assertFalse(Constant.isZuoshengdaoMute);
        assertEquals(50, api.getLeftvolume1());
        assertEquals(100, api.getRightvolume2());
        assertEquals(100, api.getgaovolume1());
        assertEquals(0, api.getdivolume3());
        assertEquals(0, api.getRightvolume1());
    }

    // Mic volume, treble, bass, echo and mic mute go out as kg-module frames on the port.
    @Test
    public void micEffectsSendFrames() throws Exception {
        IMyKgInterface api = bind();
        // One six-byte frame per call, in call order, each starting 0xFA and ending 0xFE.
        // setMutehuatong adds the fifth frame. The FE test reads the mic value 16 back as 50,
        // matching the 16 sent here for 50.
        api.sethuatongvolume(50);
        api.setgaovolume(50);
        api.setdivolume(100);
        api.sethunvolume(25);
        api.setMutehuatong();
        // The frames are written from the executor, so it is drained before the port is read.
        Host.drainExecutor();
        assertArrayEquals(bytes(0xFA, 0, 0xC5, 16, 0xBF, 0xFE, 0xFA, 0, 0xC7, 10, 0xC1, 0xFE,
                0xFA, 0, 0xC9, 20, 0xC3, 0xFE, 0xFA, 0, 0xCB, 5, 0xC5, 0xFE,
                0xFA, 0, 0xB2, 5, 0xAC, 0xFE), Host.portOut("ttyS0"));
    }

    // Zone volumes 0-100 to PA levels and back; the minimum lock-mutes the zone,
    // writes level 1 and still reads back as 0.
    @Test
    public void paVolumeLockMutesAtTheMinimum() throws Exception {
        IMyKgInterface api = bind();
        // 50 sends Volume 46 on the 1-64 scale and reads back as 50.
        api.setPA1volume(50);
        assertEquals(50, api.getPA1volume());
        api.setPA1volume(0);
        api.setPA2volume(0);
        api.setPA3volume(0);
        api.setPA4volume(0);
        // All four ismute flags are set by the zero calls, and the getter answers 0 while a zone's
        // flag is set.
        assertTrue(Constant.ismute1 && Constant.ismute2 && Constant.ismute3 && Constant.ismute4);
        assertEquals(1, Preferences.getfq4ZongYin());
        assertEquals(asList(0, 0, 0, 0), asList(api.getPA1volume(), api.getPA2volume(), api.getPA3volume(),
                api.getPA4volume()));
        // 100 sends Volume 64 and clears ismute3, so the getter returns to the saved level.
        api.setPA3volume(100);
        assertFalse(Constant.ismute3);
        assertEquals(100, api.getPA3volume());
        assertEquals(asList("PA1 Volume 46", "PA1 Volume 1", "PA2 Volume 1", "PA3 Volume 1", "PA4 Volume 1",
                "PA3 Volume 64"), Host.pamodesetLog());
    }

    // Rule: values outside 0-100 change nothing; read-back of an in-between level is stable.
    @Test
    public void valuesOutsideTheScaleAreIgnoredAndReadBackIsStable() throws Exception {
        IMyKgInterface api = bind();
        // Every value here is just outside 0-100 on one side or the other.
        api.setLeftvolume1(101);
        api.setRightvolume2(-1);
        api.setgaovolume2(-1);
        api.setdivolume4(101);
        api.setPA1volume(101);
        api.setPA4volume(-1);
        api.sethuatongvolume(101);
        api.setgaovolume(-1);
        api.setdivolume(101);
        api.sethunvolume(-1);
        // Drained first so that any queued frame would show up in the port check.
        Host.drainExecutor();
        assertEquals(asList(), Host.pamodesetLog());
        assertEquals(0, Host.portOut("ttyS0").length);
        // The saved values are still the untouched defaults, 13 and 50.
        assertEquals(13, Preferences.getfq1zousheng());
        assertEquals(50, Preferences.getfq1ZongYin());
        // 33 -> level 9 of 26 -> 34; written again it stays level 9.
        api.setLeftvolume1(33);
        api.setLeftvolume1(api.getLeftvolume1());
        // Treble 33 becomes -2; reading it back and writing it again gives -2 once more.
        api.setgaovolume2(33);
        api.setgaovolume2(api.getgaovolume2());
        assertEquals(asList("PA1 SpeakerVolumeL 9", "PA1 SpeakerVolumeL 9", "PA2 Treble -2", "PA2 Treble -2"),
                Host.pamodesetLog());
    }

    // The showdialog call toggles the device type's dialog; the 3566 has no L/R channels to set.
    @Test
    public void showdialogTogglesThe3566Dialog() throws Exception {
        Preferences.saveDeviceType("3566");
        ShadowSettings.setCanDrawOverlays(true);
        // isQuerying is reached through the class, so this value is in place when the service is
        // created.
        kgAidlService.isQuerying = true; // a query already runs: none is queued here
        IMyKgInterface api = bind();
        Host.clearPamodesetLog();
        // Each call flips the dialog's visibility; idling lets show and dismiss take effect.
        api.showdialog();
        Host.idleMain();
        assertTrue(kgAidlService.dialog_effect_3566.isShowing());
        api.showdialog();
        Host.idleMain();
        assertFalse(kgAidlService.dialog_effect_3566.isShowing());
        // On 3566 these left/right calls send nothing to the amplifier.
        api.setLeftvolume1(50);
        api.setRightMute1();
        assertEquals(asList(), Host.pamodesetLog());
    }

    // The start on a 3566 panel opens ttyS3, binds launcher and player, restores the amplifier,
    // goes foreground and queries the kg module until it answers (FC frame).
    @Test
    public void startOn3566RestoresTheAmplifierAndQueriesTheKgModule() throws Exception {
        Preferences.saveDeviceType("3566");
        // Saved zone 1 tone and volume, zone 4 at its minimum, and voice switched off: start-up is
        // checked against these values.
        Preferences.savefq1gaoyin(3);
        Preferences.savefq1diyin(-2);
        Preferences.savefq1ZongYin(40);
        Preferences.savefq4ZongYin(1);
        Preferences.saveVoiceOnOff(false);
        // Source 4 is what turns voice back on, as getVoiceOnOff shows after start.
        host.audioSource.setAudioSource(4);
        CountDownLatch gate = new CountDownLatch(1); // holds the query loop until the module answers
        // Occupies the executor with a task that waits on gate. The finally block opens gate even
        // if an assertion fails, so the final drain cannot block.
        kgxuanfuinfo.mExecutor.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            ServiceController<kgAidlService> controller =
                    Robolectric.buildService(kgAidlService.class).create().startCommand(0, 1);
            Host.idleMain();
            assertNotNull(kgxuanfuinfo.mAndroidportUtil);
            // Two bound connections: launcher and player.
            assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
            assertTrue(Preferences.getVoiceOnOff());
            List<String> log = Host.pamodesetLog();
            // Three commands for each of the four zones. Only some are checked, because their
            // order is not pinned. Unsaved values come out as defaults such as Treble 0 and Volume
            // 50.
            assertEquals(12, log.size());
            assertTrue(log.containsAll(asList("PA1 Treble 3", "PA1 Bass -2", "PA1 Volume 40", "PA2 Treble 0",
                    "PA3 Volume 50", "PA4 Volume 1")));
            // Zone 4's saved volume of 1 brings back its mute flag on start; zone 1's 40 does not.
            assertTrue(Constant.ismute4);
            assertFalse(Constant.ismute1);
            Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
            assertEquals("my_channel_01_yjy", notification.getChannelId());
            // Still set, because the query loop is held behind gate.
            assertTrue(kgAidlService.isQuerying);
            // A 0 in the fourth byte clears jingyin; the FC frame in
            // kgFramesUpdateMutePrefsEffectsAndMicStatus sets it with 1.
            Host.kgFrame(0xFB, 0, 0x20, 0, 0, 0, 0, 0xFC); // the kg module answers on ttyS3
            assertFalse(Preferences.getjingyin());
            // This mic frame is queued on the executor behind the blocked task.
            IMyKgInterface.Stub.asInterface(controller.get().onBind(new Intent())).sethuatongvolume(50);
        } finally {
            gate.countDown();
        }
        Host.drainExecutor();
        // Once gate opens and the executor drains, the loop has seen the answer and stops.
        assertFalse(kgAidlService.isQuerying);
        // ttyS3, the port used on 3566, holds just the mic frame.
        assertArrayEquals(bytes(0xFA, 0, 0xC5, 16, 0xBF, 0xFE), Host.portOut("ttyS3"));
    }

    // With the serial-port app installed the port is left to it and frames go out as
    // sendbuffer broadcasts.
    @Test
    public void startLeavesThePortToTheSerialPortApp() throws Exception {
        installSerialPortApp();
        IMyKgInterface api = bind();
        // No port utility is created while the serial-port app is present.
        assertNull(kgxuanfuinfo.mAndroidportUtil);
        api.sethuatongvolume(50);
        // The frame that would go to ttyS0 is broadcast instead, and ttyS0 stays empty.
        assertArrayEquals(bytes(0xFA, 0, 0xC5, 16, 0xBF, 0xFE), sentBuffers().get(0));
        assertEquals(0, Host.portOut("ttyS0").length);
    }

    // The kg module's FC, FE and FD frames reach the service's receiver and its API's flags.
    @Test
    public void kgFramesUpdateMutePrefsEffectsAndMicStatus() throws Exception {
        Preferences.saveDeviceType("3566");
        installSerialPortApp();
        kgAidlService.isQuerying = true; // a query already runs: none is queued here
        IMyKgInterface api = bind();
        // isKgdevice stays false until the first FC frame arrives.
        assertFalse(api.isKgdevice());
        Host.kgFrame(0xFB, 0, 0x20, 0, 0, 0, 0, 0xFC);
        assertFalse(Preferences.getjingyin());
        assertTrue(api.isKgdevice());
        Host.drainExecutor();
        assertEquals(9, sentBuffers().size()); // the init sequence (its frames are the code's empty ones)
        // The four values of an FE frame are saved in place; the getters scale them to 0-100: 16
        // and 10 give 50, 12 gives 60.
        Host.kgFrame(0xFB, 16, 10, 5, 12, 0, 0, 0xFE);
        assertEquals(asList(16, 10, 5, 12), asList(Preferences.gethuatong(), Preferences.getgaoyin(),
                Preferences.getdiyin(), Preferences.gethunxiang()));
        assertFalse(api.isSound());
        assertEquals(50, api.gethuatongvolume());
        assertEquals(50, api.getgaovolume());
        assertEquals(60, api.gethunvolume());
        // The first value of an FD frame becomes Constant.huatongStatus.
        Host.kgFrame(0xFB, 3, 0, 0, 0, 0, 0, 0xFD);
        assertEquals(3, Constant.huatongStatus);
        // A later FC frame with 1 in the fourth byte sets jingyin, and the unchanged broadcast
        // count shows the init sequence is not queued again.
        Host.kgFrame(0xFB, 0, 0x20, 1, 0, 0, 0, 0xFC);
        assertTrue(Preferences.getjingyin());
        Host.drainExecutor();
        assertEquals(9, sentBuffers().size()); // the init sequence runs once
    }

    // The launcher's audio-source callback reaches the service.
    @Test
    public void launcherCallbacksReachTheService() throws Exception {
        bind();
        // Source 2 turns voice off and 4 turns it on; setDoubleZoneOpen is copied into
        // Constant.isOpen in both directions.
        host.audioSource.setAudioSource(2);
        assertFalse(Preferences.getVoiceOnOff());
        host.audioSource.setAudioSource(4);
        assertTrue(Preferences.getVoiceOnOff());
        host.audioSource.setDoubleZoneOpen(true);
        assertTrue(Constant.isOpen);
        host.audioSource.setDoubleZoneOpen(false);
        assertFalse(Constant.isOpen);
    }

    // The launcher's callback reaches the main screen's own callback too.
    @Test
    public void launcherCallbacksReachTheMainScreen() throws Exception {
        Robolectric.buildActivity(startActivity.class).setup();
        Host.idleMain();
        // Voice is turned off first, so the later true can only come from the callback.
        Preferences.saveVoiceOnOff(false);
        host.audioSource.setAudioSource(4);
        assertTrue(Preferences.getVoiceOnOff());
        host.audioSource.setDoubleZoneOpen(true);
        assertTrue(Constant.isOpen);
    }
}
