package com.sylanor.kgxuanfu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jaygoo.widget.RangeSeekBar;
import com.sylanor.kgxuanfu.service.ListenerReceiver;
import com.sylanor.kgxuanfu.service.kgAidlService;
import com.sylanor.kgxuanfu.util.AndroidportUtil;
import com.sylanor.kgxuanfu.util.Constant;
import com.sylanor.kgxuanfu.util.Preferences;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.AudioSourceStandIn;
import standin.MusicPlayerStandIn;

/**
 * The host's part for the start and the tests: the other apps' binders registered for the intents
 * that the app builds, the executor drained, the amplifier log and the serial port files.
 */
public final class Host {
    public final AudioSourceStandIn audioSource = new AudioSourceStandIn();
    public final MusicPlayerStandIn musicPlayer = new MusicPlayerStandIn();

    private Host() {
    }

    /** Registers both stand-ins as the panel's launcher and music player would be installed. */
    public static Host withStandIns() {
        Host host = new Host();
        Application app = RuntimeEnvironment.getApplication();
        Intent audio = new Intent("com.sylanor.tv.launcher.ACTION.audiosource").setPackage("");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(audio,
                new ComponentName("launcher", "audiosource"), host.audioSource);
        Intent player = new Intent("com.sylanor.musicplayer.ACTION.musicplayerAidl")
                .setPackage("com.sylanor.musicplayer");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(player,
                new ComponentName("com.sylanor.musicplayer", "musicplayer"), host.musicPlayer);
        return host;
    }

    /**
     * kgxuanfuinfo keeps the first Application of the JVM; each Robolectric test has its own, so
     * the start of a test points the app's helpers at the current one.
     */
    public static void useCurrentApplication() throws Exception {
        Field instance = kgxuanfuinfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, RuntimeEnvironment.getApplication());
    }

    /**
     * The start of every test: the app's static state back to how a fresh process has it, the
     * amplifier log emptied and the serial ports (ttyS0, ttyS3) present and empty.
     */
    public static void reset() throws Exception {
        // Android ran this test's kgxuanfuinfo.onCreate before the app's helpers pointed at it, so
        // its detection may have saved into the previous Application: it runs again if so.
        drainExecutor();
        useCurrentApplication();
        if (Preferences.getDeviceType().isEmpty()) {
            RuntimeEnvironment.getApplication().onCreate();
            drainExecutor();
        }
        if (kgxuanfuinfo.mAndroidportUtil != null) {
            kgxuanfuinfo.mAndroidportUtil.closeCOM();
            kgxuanfuinfo.mAndroidportUtil = null;
        }
        Constant.isOpen = false;
        Constant.contantsKG = false;
        Constant.huatongStatus = 0;
        Constant.isZuoshengdaoMute = Constant.isYuoshengdaoMute = false;
        Constant.isZuoshengdaoMute_fq2 = Constant.isYuoshengdaoMute_fq2 = false;
        Constant.isZuoshengdaoMute_fq3 = Constant.isYuoshengdaoMute_fq3 = false;
        Constant.isZuoshengdaoMute_fq4 = Constant.isYuoshengdaoMute_fq4 = false;
        Constant.ismute1 = Constant.ismute2 = Constant.ismute3 = Constant.ismute4 = false;
        Constant.max_volume_LR = 26;
        ListenerReceiver.mWinImage = null;
        kgAidlService.dialog_effect = null;
        kgAidlService.dialog_effect_3566 = null;
        kgAidlService.dialog_effect_u6 = null;
        kgAidlService.isQuerying = false;
        clearPamodesetLog();
        File ports = portDir();
        ports.mkdirs();
        for (String name : new String[]{"ttyS0", "ttyS3"}) {
            new FileOutputStream(new File(ports, name)).close();
            new File(ports, name + ".out").delete();
        }
    }

    /** Drags a bar as a finger would: down, move to the fraction of its width, up. */
    public static void drag(RangeSeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float x = fraction * bar.getWidth();
        float y = bar.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? 0 : x, y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    public static File portDir() {
        return new File(System.getProperty("serialport.dir"));
    }

    /** Bytes arriving on a serial port (ttyS0 or ttyS3) from the bus. */
    public static void portIn(String name, byte... bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(portDir(), name), true)) {
            out.write(bytes);
        }
    }

    /**
     * An 8-byte frame from the kg module, returning once the receivers have had it. With the app's
     * serial helper open the bytes arrive on its port and its reader broadcasts them; otherwise the
     * serial-port app broadcasts them.
     */
    public static void kgFrame(int... values) throws Exception {
        byte[] frame = bytes(values);
        Application app = RuntimeEnvironment.getApplication();
        Intent getbuffer = new Intent("com.sylanor.serialport.getbuffer");
        if (kgxuanfuinfo.mAndroidportUtil == null) {
            app.sendBroadcast(getbuffer.putExtra("buffer", frame));
            idleMain();
            return;
        }
        // Registered after the app's receivers, so it has the broadcast after them.
        AtomicInteger delivered = new AtomicInteger();
        BroadcastReceiver counter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                delivered.incrementAndGet();
            }
        };
        app.registerReceiver(counter, new IntentFilter(getbuffer.getAction()));
        Field port = AndroidportUtil.class.getDeclaredField("mDeviceName");
        port.setAccessible(true);
        portIn(new File((String) port.get(kgxuanfuinfo.mAndroidportUtil)).getName(), frame);
        long deadline = System.currentTimeMillis() + 5000;
        try {
            while (delivered.get() == 0) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("no getbuffer broadcast from the port's reader");
                }
                Thread.sleep(5);
                idleMain();
            }
        } finally {
            app.unregisterReceiver(counter);
        }
    }

    /** Bytes written as unsigned values, such as 0xFA. */
    public static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** Everything the app has written to a serial port so far. */
    public static byte[] portOut(String name) throws Exception {
        File out = new File(portDir(), name + ".out");
        return out.exists() ? Files.readAllBytes(out.toPath()) : new byte[0];
    }

    /** Waits for every task queued on the app's executor so far. */
    public static void drainExecutor() throws Exception {
        kgxuanfuinfo.mExecutor.submit(() -> { }).get(30, TimeUnit.SECONDS);
    }

    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pamodeset stand-in's log (PAMODESET_LOG), one command a line. */
    public static List<String> pamodesetLog() throws Exception {
        String path = System.getenv("PAMODESET_LOG");
        File log = path == null ? null : new File(path);
        if (log == null || !log.exists()) {
            return Collections.emptyList();
        }
        return Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
    }

    public static void clearPamodesetLog() {
        String path = System.getenv("PAMODESET_LOG");
        if (path != null) {
            new File(path).delete();
        }
    }
}
