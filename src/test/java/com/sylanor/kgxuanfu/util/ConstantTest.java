/*
 * Tests the static helpers in Constant: mute and unmute of audio streams (with volume kept for
 * U9), a root shell whose state persists between calls, checking for and launching an app by
 * package, and the key broadcast sent to the service app. Each test resets Host and starts from
 * device type U6 unless it changes it.
 */
package com.sylanor.kgxuanfu.util;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The shared helpers in Constant. */
@RunWith(RobolectricTestRunner.class)
public class ConstantTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Preferences.saveDeviceType("U6");
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void silentSwitchMutesAndUnmutes() {
        // On U6 the silent switch mutes and unmutes both the music and alarm streams.
        Constant.silentSwitchOn();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_ALARM));
        Constant.silentSwitchOff();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_ALARM));
    }

    @Test
    public void silentSwitchOnU9SavesAndRestoresTheVolume() {
        Preferences.saveDeviceType("U9");
        // U9 instead takes the music volume to 0, then restores the saved value: 9 goes to 0 and
        // comes back to 9.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        Constant.silentSwitchOn();
        // Calling it a second time must not overwrite the saved 9 with the current 0, or
        // silentSwitchOff would restore 0.
        Constant.silentSwitchOn();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Constant.silentSwitchOff();
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void rootShellKeepsTheDirectory() {
        // execRootCmd runs in a shell that keeps its working directory between calls, so the pwd
        // output, read from the last line, is /tmp.
        Constant.execRootCmd("cd /tmp");
        List<String> out = Constant.execRootCmd("pwd");
        // Returns the shared shell to / so the directory does not leak into other tests.
        Constant.execRootCmd("cd /");
        assertEquals("/tmp", out.get(out.size() - 1));
    }

    @Test
    public void cdInsideAWordLeavesTheDirectory() {
        Constant.execRootCmd("cd /tmp");
        // "abcdef" contains the letters cd; this must not count as a directory change, so pwd
        // still reports /tmp.
        Constant.execRootCmd("echo abcdef");
        List<String> out = Constant.execRootCmd("pwd");
        Constant.execRootCmd("cd /");
        assertEquals("/tmp", out.get(out.size() - 1));
    }

    @Test
    public void appCheckAndOpen() throws Exception {
        assertFalse(Constant.isApplicationAvilible("com.example.tool"));
        Constant.openApp("com.example.tool");
        // With no such package, openApp starts nothing instead of failing.
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName main = new ComponentName("com.example.tool", "com.example.tool.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter gives openApp an activity to resolve, so the same call now starts
        // it.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(Constant.isApplicationAvilible("com.example.tool"));
        Constant.openApp("com.example.tool");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void keyBroadcastGoesToTheServiceApp() {
        Constant.sendBroadcast("BACK");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is inspected, because others may already be in the shadow's
        // list.
        Intent key = sent.get(sent.size() - 1);
        assertEquals("com.sylanor.action.base", key.getAction());
        assertEquals("com.yijiayin.yjyservice", key.getPackage());
        assertEquals("BACK", key.getStringExtra("com.sylanor.action.base_extra"));
    }
}
