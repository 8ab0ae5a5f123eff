package com.sylanor.kgxuanfu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
