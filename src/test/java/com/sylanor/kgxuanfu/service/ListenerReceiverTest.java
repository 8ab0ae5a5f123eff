/*
 * Checks how the app's manifest receiver reacts to broadcasts: the karaoke on and off actions, the
 * dual-zone open and shut actions, boot completion, and the case where overlay permission is
 * missing. Each test sends a real broadcast and then asserts on the preferences, the static flags
 * and the floating-ball view in the shadow window manager. The ball is held in the static
 * ListenerReceiver.mWinImage, so that field carries over between tests unless tearDown removes its
 * view.
 */
package com.sylanor.kgxuanfu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import com.sylanor.kgxuanfu.Host;
import com.sylanor.kgxuanfu.util.Constant;
import com.sylanor.kgxuanfu.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** System and vendor broadcasts, delivered to the receiver that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class ListenerReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears shared state first; the device type is then set explicitly, because the
        // receiver's behaviour depends on it.
        Host.reset();
        Preferences.saveDeviceType("U6");
    }

    @After
    public void tearDown() {
        // mWinImage is static and outlives a single test, so its view is taken off the window
        // here; otherwise a ball shown in one test would be counted by ballShown in the next.
        if (ListenerReceiver.mWinImage != null) {
            ListenerReceiver.mWinImage.removeWinImage();
        }
    }

    private void broadcast(String action) {
        // The intent carries no component or package, so it reaches whichever receiver in the app
        // declares this action; Host.idleMain is called before returning, ahead of the caller's
        // assertions.
        app.sendBroadcast(new Intent(action));
        Host.idleMain();
    }

    private boolean ballShown() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Requires both the static reference and the view's actual presence among the shadow
        // window manager's views, so a ball that was created but never added counts as not shown.
        return ListenerReceiver.mWinImage != null
                && ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(ListenerReceiver.mWinImage);
    }

    @Test
    public void kgOnShowsTheBallAndKgShutClearsVoice() {
        ShadowSettings.setCanDrawOverlays(true);
        Preferences.saveVoiceOnOff(false);
        broadcast("com.sylanor.audiosource.kg");
        assertTrue(Preferences.getVoiceOnOff());
        assertTrue(ballShown());
        // Turning karaoke on must also start kgAidlService, which is read from the shadow's queue
        // of started services.
        assertEquals(kgAidlService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        broadcast("com.sylanor.audiosource.kgShut");
        assertFalse(Preferences.getVoiceOnOff());
        // Shutting karaoke only clears the voice flag; no activity is launched.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dualZoneOpenAndShut() {
        ShadowSettings.setCanDrawOverlays(true);
        broadcast("com.sylanor.shuangfenqu.open");
        assertTrue(Constant.isOpen);
        broadcast("com.sylanor.shuangfenqu.shut");
        assertFalse(Constant.isOpen);
    }

    @Test
    public void bootShowsTheBallUnlessTurnedOff() {
        ShadowSettings.setCanDrawOverlays(true);
        Preferences.saveZmxfq(false);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // With the zmxfq preference off, boot leaves no ball object at all, not just a hidden one.
        assertNull(ListenerReceiver.mWinImage);

        Preferences.saveZmxfq(true);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(ballShown());
    }

    @Test
    public void withoutOverlayPermissionTheSettingsScreenOpens() {
        ShadowSettings.setCanDrawOverlays(false);
        Preferences.saveVoiceOnOff(false);
        broadcast("com.sylanor.audiosource.kg");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings intent targets this app's own package URI, so the user lands on its overlay
        // toggle.
        assertEquals("package:com.sylanor.kgxuanfu", settings.getDataString());
        // The voice flag is still turned on even though the ball cannot be drawn.
        assertTrue(Preferences.getVoiceOnOff());
        assertNull(ListenerReceiver.mWinImage);
    }
}
