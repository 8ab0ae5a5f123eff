/*
 * Drives kgAidlService's RS-485 parser by writing raw bytes into the port that Host emulates, then
 * asserts on audio volumes, mute state, player state, saved room and group, broadcasts, launched
 * activities and replies written back to the port. setUp wraps the service's parser in a listener
 * that counts every byte it has handled, and bus() waits on that count, so each assertion runs
 * only after the parser has seen the whole burst. Commands are 6-byte frames, and some are
 * followed by a length and text. The tests cover room learning, room and group filtering, checksum
 * and end-byte checks, skipping of garbage bytes, and commands whose payload arrives in more than
 * one read.
 */
package com.sylanor.kgxuanfu.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.sylanor.kgxuanfu.Host;
import com.sylanor.kgxuanfu.kgxuanfuinfo;
import com.sylanor.kgxuanfu.util.OnDataReceiverListener;
import com.sylanor.kgxuanfu.util.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** RS-485 commands arriving on the serial port, parsed by kgAidlService. */
@RunWith(RobolectricTestRunner.class)
public class RS485Test {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Running total of bytes the parser has handled; it is updated from the port reader's thread,
     * which is why an atomic is used.
     */
    private final AtomicInteger parsed = new AtomicInteger();
    private Host host;
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Preferences.saveDeviceType("U6");  // port ttyS0; no query loop
        host = Host.withStandIns();
        // Robolectric builds, creates and starts the service so it opens the port and sets up its
        // parser before the listener is swapped.
        kgAidlService service = Robolectric.buildService(kgAidlService.class).create().startCommand(0, 1).get();
        Host.idleMain();
        // The service's parser stays the listener; the count tells when it has handled the bytes.
        OnDataReceiverListener parser = service.dataReceiverListener_485_YJY;
        // The wrapper forwards to the parser before adding to the count, so once the count reaches
        // a target, the parser has returned from those bytes.
        kgxuanfuinfo.mAndroidportUtil.setOnDataReceiverListener((bytes, size) -> {
            parser.onDataReceiver(bytes, size);
            parsed.addAndGet(size);
        });
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /** A 6-byte command: FA room function group checksum FE. */
    private static byte[] frame(int room, int function, int group) {
        // The checksum is the low byte of 0xFA + room + function; the group is not included. For
        // example, frame(5, 0x0C, 2) gives 0xFA + 5 + 0x0C = 0x10B, so the checksum byte is 0x0B.
        return new byte[]{(byte) 0xFA, (byte) room, (byte) function, (byte) group,
                (byte) (0xFA + room + function), (byte) 0xFE};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** The parts arrive as one burst on the bus; returns once the service has handled them. */
    private void bus(byte[]... parts) throws Exception {
        byte[] bytes = concat(parts);
        // The target is taken before the bytes are written, so a reader that is already fast still
        // meets it.
        int total = parsed.get() + bytes.length;
        Host.portIn("ttyS0", bytes);
        long deadline = System.currentTimeMillis() + 5000;
        while (parsed.get() < total) {
            // Fails the test after five seconds instead of hanging if the parser never handles the
            // bytes.
            assertTrue("bytes not read", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
        // Main-thread work that the parser posted (volume, player, broadcasts) runs here, before
        // the caller asserts.
        Host.idleMain();
    }

    private String playingTitle() throws Exception {
        return new JSONObject(host.musicPlayer.getPlayingMusic()).getString("title");
    }

    private List<String> broadcasts(String action) {
        List<String> extras = new ArrayList<>();
        // Iterates over a copy of the shadow's broadcast list and keeps, for each matching action,
        // the target package and the string extra, joined as "package:extra".
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                extras.add(intent.getPackage() + ":" + intent.getStringExtra("com.sylanor.action.base_extra"));
            }
        }
        return extras;
    }

    @Test
    public void busLearnsTheRoomAndDrivesVolumeAndPlayerWithReplies() throws Exception {
        // Function 0x53 sets the room and group the device answers to, here room 5 and group 2.
        bus(frame(5, 0x53, 2));
        assertEquals(5, Preferences.getRoomid());
        assertEquals(2, Preferences.getGroupid());

        bus(frame(5, 0x0C, 2), frame(5, 0x13, 2));
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        // Four player commands leave the player in state 1 and mode 3, playing "Song 1-2".
        bus(frame(5, 0x26, 2), frame(5, 0x21, 2), frame(5, 0x22, 2), frame(5, 0x3A, 2));
        assertEquals(1, host.musicPlayer.fresh.state);
        assertEquals(3, host.musicPlayer.fresh.mode);
        assertEquals("Song 1-2", playingTitle());
        // The reply is written through the executor, so it reaches the port only after it has been
        // drained.
        Host.drainExecutor();
        // The reply to 0x3A echoes the request frame, followed by the UTF-8 title of the song now
        // playing.
        assertArrayEquals(concat(frame(5, 0x3A, 2), "Song 1-2".getBytes(UTF_8)), Host.portOut("ttyS0"));
    }

    @Test
    public void busKeysDigitsSilenceAndAppOpening() throws Exception {
        ComponentName player = new ComponentName("com.sylanor.musicplayer", "com.sylanor.musicplayer.Main");
        // The player is registered with a launcher activity, so that function 0x93 has an app to
        // resolve and open.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, launcher);

        // Key functions become key-name broadcasts to the service app: 0x40 BACK, 0x67 the digit
        // 7, and 0x9A DPAD_DOWN, in arrival order.
        bus(frame(0, 0x40, 0), frame(0, 0x67, 0), frame(0, 0x9A, 0));
        assertEquals(Arrays.asList("com.yijiayin.yjyservice:BACK", "com.yijiayin.yjyservice:7",
                "com.yijiayin.yjyservice:DPAD_DOWN"), broadcasts("com.sylanor.action.base"));

        bus(frame(0, 0x43, 0));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        bus(frame(0, 0x9F, 0));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        bus(frame(0, 0x93, 0));
        assertEquals(player, shadowOf(app).getNextStartedActivity().getComponent());
        // Opening the player also sends exactly one audiosource.local broadcast.
        assertEquals(1, broadcasts("com.sylanor.audiosource.local").size());
    }

    @Test
    public void checksumAndEndByteGuardEachFrame() throws Exception {
        byte[] badSum = frame(0, 0x26, 0);
        // Changing the checksum or the end byte must cause each bad frame to be dropped, while the
        // valid frame after them is still parsed.
        badSum[4]++;
        byte[] badEnd = frame(0, 0x26, 0);
        badEnd[5] = 0;
        bus(badSum, badEnd, frame(0, 0x09, 0));
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, host.musicPlayer.fresh.state);
    }

    @Test
    public void roomAndGroupFilterAndRelearning() throws Exception {
        bus(frame(5, 0x53, 2));
        // After room 5 and group 2 have been learned, all three frames are ignored: one for
        // another room, one for the right room but another group, and one with room 0 but another
        // group.
        bus(frame(6, 0x26, 2), frame(5, 0x26, 3), frame(0, 0x26, 3));
        assertEquals(0, host.musicPlayer.fresh.state);
        // Accepted here: the learned room and group, room 0 with the learned group, and room 0
        // with group 0.
        bus(frame(5, 0x01, 2));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        bus(frame(0, 0x02, 2));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        bus(frame(0, 0x03, 0));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A 0x53 addressed to another room is still obeyed and replaces the learned room and
        // group.
        bus(frame(7, 0x53, 1));
        assertEquals(7, Preferences.getRoomid());
        assertEquals(1, Preferences.getGroupid());
    }

    @Test
    public void garbageBeforeAFrameIsSkipped() throws Exception {
        // Leading bytes, including a stray 0xFE, are skipped until a frame starts.
        bus(new byte[]{0x01, 0x02, (byte) 0xFE}, frame(0, 0x05, 0));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void variableLengthCommandsWaitForTheirBytes() throws Exception {
        // For another room the whole command is skipped, even a frame inside its text.
        bus(frame(9, 0x3D, 9), new byte[]{0, 6}, frame(0, 0x26, 0), frame(0, 0x07, 0));
        // The two bytes {0, 6} give a six-byte payload, which here is itself a 0x26 frame; it is
        // skipped along with the command, so only the volume frame after it has an effect.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, host.musicPlayer.fresh.state);

        bus(frame(0, 0x3D, 0), new byte[]{0, 4}, "Ja".getBytes(UTF_8));
        // Only two of the four announced text bytes have arrived, so the list name is not set yet.
        assertNull(host.musicPlayer.fresh.songList);
        bus("zz".getBytes(UTF_8));
        // Once the rest of the text arrives in a later read, the command completes as "Jazz".
        assertEquals("Jazz", host.musicPlayer.fresh.songList);

        bus(frame(0, 0x3C, 0));
        assertEquals("Jazz 1", playingTitle());
        bus(new byte[]{0, 2});
        // The two bytes {0, 2} sent after 0x3C move playback from "Jazz 1" to "Song 1-3".
        assertEquals("Song 1-3", playingTitle());
    }
}
