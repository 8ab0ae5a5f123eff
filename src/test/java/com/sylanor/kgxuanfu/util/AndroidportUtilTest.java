/*
 * Tests AndroidportUtil, the serial helper: opening the port chosen by the saved device type, a
 * reader that turns 8-byte frames from 0xFB to 0xFC into "getbuffer" broadcasts carrying a size
 * extra, and writes that reach the port once Host's executor has been drained. Each test opens the
 * helper through open(), feeds bytes through Host.portIn, waits in send() until the listener has
 * counted them, and then polls the broadcasts with awaitSizes. The cases cover frames split across
 * reads, long reads that hold many frames, bytes that do not start a frame, and a port that is
 * missing.
 */
package com.sylanor.kgxuanfu.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sylanor.kgxuanfu.Host;
import com.sylanor.kgxuanfu.kgxuanfuinfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The serial helper's port, reader (FB frames to getbuffer broadcasts) and writes. */
@RunWith(RobolectricTestRunner.class)
public class AndroidportUtilTest {
    /**
     * The frame that the reader is expected to broadcast: 0xFB, six bytes, then 0xFC, eight bytes
     * in all.
     */
    private static final byte[] FRAME = {(byte) 0xFB, 1, 2, 3, 4, 5, 6, (byte) 0xFC};
    /**
     * Running count of bytes passed to the data listener, updated from the reader's thread.
     */
    private final AtomicInteger read = new AtomicInteger();
    /**
     * The emulated port file that send() writes into; it is set by open().
     */
    private String port;

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /** Opens the helper as kgAidlService does: the app's static points at it before openCOM. */
    private AndroidportUtil open(String type, String portName) {
        Preferences.saveDeviceType(type);
        port = portName;
        kgxuanfuinfo.mAndroidportUtil = new AndroidportUtil();
        assertTrue(kgxuanfuinfo.mAndroidportUtil.openCOM());
        // The listener only counts bytes, so the tests can check what the reader does
        // independently of any parser.
        kgxuanfuinfo.mAndroidportUtil.setOnDataReceiverListener((bytes, size) -> read.addAndGet(size));
        return kgxuanfuinfo.mAndroidportUtil;
    }

    /** Bytes from the line, returning once the reader has read them. */
    private void send(byte... bytes) throws Exception {
        // The target is fixed before writing, so bytes that are read quickly are still counted
        // toward it.
        int total = read.get() + bytes.length;
        Host.portIn(port, bytes);
        long deadline = System.currentTimeMillis() + 5000;
        while (read.get() < total) {
            assertTrue("reader stopped reading", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
    }

    /** The size extras of the getbuffer broadcasts, once there are at least n. */
    private static List<Integer> awaitSizes(int n) throws Exception {
        // Polls for up to five seconds; if fewer than n broadcasts appear, it returns the partial
        // list, so the following assertEquals fails with what was actually seen.
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            List<Integer> sizes = new ArrayList<>();
            for (Intent intent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
                if ("com.sylanor.serialport.getbuffer".equals(intent.getAction())) {
                    sizes.add(intent.getIntExtra("size", -1));
                }
            }
            if (sizes.size() >= n || System.currentTimeMillis() > deadline) {
                return sizes;
            }
            Thread.sleep(5);
        }
    }

    @Test
    public void readerBroadcastsFramesAndWritesGoOut() throws Exception {
        AndroidportUtil util = open("U6", "ttyS0");
        send(FRAME);
        assertEquals(Arrays.asList(8), awaitSizes(1));
        // The 6-byte payload is an RS-485-style frame; sendCMDNoThread reports success, but the
        // bytes appear on the port only after the executor has run.
        assertTrue(util.sendCMDNoThread(new byte[]{(byte) 0xFA, 0, (byte) 0xCC, 0, (byte) 0xC6, (byte) 0xFE}));
        Host.drainExecutor();
        assertArrayEquals(new byte[]{(byte) 0xFA, 0, (byte) 0xCC, 0, (byte) 0xC6, (byte) 0xFE}, Host.portOut("ttyS0"));
    }

    @Test
    public void portFollowsTheDeviceTypeAndAMissingPortFailsToOpen() throws Exception {
        // Device type U9 moves the helper from ttyS0 to ttyS3, for reads as well as writes.
        AndroidportUtil util = open("U9", "ttyS3");
        send(FRAME);
        assertEquals(Arrays.asList(8), awaitSizes(1));
        util.sendCMDNoThread(new byte[]{1, 2});
        Host.drainExecutor();
        assertArrayEquals(new byte[]{1, 2}, Host.portOut("ttyS3"));
        assertEquals(0, Host.portOut("ttyS0").length);
        util.closeCOM();

        // Once the emulated ttyS0 file is removed, opening for U6 must return false.
        assertTrue(new File(Host.portDir(), "ttyS0").delete());
        Preferences.saveDeviceType("U6");
        assertFalse(new AndroidportUtil().openCOM());
    }

    @Test
    public void frameSplitAcrossReadsIsBroadcastWholeAndTheReaderLivesOn() throws Exception {
        open("U6", "ttyS0");
        send(Arrays.copyOfRange(FRAME, 0, 4));
        send(Arrays.copyOfRange(FRAME, 4, 8));
        // A whole frame sent after the split one checks that the reader kept running after joining
        // the halves.
        send(FRAME);
        assertEquals(Arrays.asList(8, 8), awaitSizes(2));
    }

    @Test
    public void everyFrameOfLongReadsIsBroadcastAndTheReaderLivesOn() throws Exception {
        open("U6", "ttyS0");
        // 100 copies of the frame back to back, 800 bytes, sent three times, must give 300
        // broadcasts, one for each frame and none lost at read boundaries.
        byte[] frames = new byte[100 * FRAME.length];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = FRAME[i % FRAME.length];
        }
        for (int i = 0; i < 3; i++) {
            send(frames);
        }
        assertEquals(300, awaitSizes(300).size());
    }

    @Test
    public void bytesNotStartingAFrameAreDropped() throws Exception {
        open("U6", "ttyS0");
        // An RS-485 command starts with 0xFA, not 0xFB, so it is dropped and only the FB frame
        // after it is broadcast.
        send(new byte[]{(byte) 0xFA, 5, 0x0C, 2, 0x0B, (byte) 0xFE});  // an RS-485 command on the same line
        send(FRAME);
        assertEquals(Arrays.asList(8), awaitSizes(1));
    }
}
