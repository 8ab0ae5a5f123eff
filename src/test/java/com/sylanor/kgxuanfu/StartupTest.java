package com.sylanor.kgxuanfu;

import static org.junit.Assert.assertEquals;

import com.sylanor.kgxuanfu.util.Constant;
import com.sylanor.kgxuanfu.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start of the app and its device detection (default 320x470 screen, no vendor files). */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /** A launch of the app as Android starts it again, on the prefs saved so far. */
    private static void launch() throws Exception {
        RuntimeEnvironment.getApplication().onCreate();
        Host.drainExecutor();
    }

    @Test
    public void launchWithoutVendorFilesSavesU6() throws Exception {
        launch();
        assertEquals("U6", Preferences.getDeviceType());
        assertEquals("", Preferences.getDeviceMode());
        assertEquals(26, Constant.max_volume_LR);
    }

    @Test
    public void storedTypeAndModeSkipDetectionElseItRunsAgain() throws Exception {
        Preferences.saveDeviceType("rk3128");
        Preferences.saveDeviceMode("panel");
        launch();
        assertEquals("rk3128", Preferences.getDeviceType());
        assertEquals(31, Constant.max_volume_LR);

        // A type without a mode is detected again, as on a first launch.
        Preferences.saveDeviceType("3566");
        Preferences.saveDeviceMode("");
        launch();
        assertEquals("U6", Preferences.getDeviceType());
    }

    @Test
    public void storedType3566KeepsItsVolumeLimit() throws Exception {
        Preferences.saveDeviceType("3566");
        Preferences.saveDeviceMode("panel");
        launch();
        assertEquals(31, Constant.max_volume_LR);
    }
}
