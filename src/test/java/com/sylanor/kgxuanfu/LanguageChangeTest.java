package com.sylanor.kgxuanfu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.Configuration;

import com.sylanor.kgxuanfu.service.kgAidlService;
import com.sylanor.kgxuanfu.util.Preferences;
import com.sylanor.kgxuanfu.util.effectDialog_3566;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageChangeTest {
    private kgxuanfuinfo app;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = (kgxuanfuinfo) RuntimeEnvironment.getApplication();
    }

    /** The system tells the Application of the new language, as a change in the settings would. */
    private void changeLanguage() {
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(Locale.FRENCH);
        app.onConfigurationChanged(config);
    }

    /** On the four-zone panel an existing effect dialog is replaced by a new one. */
    @Test
    public void languageChangeRebuildsTheOpenTypesDialog() {
        Preferences.saveDeviceType("3566");
        effectDialog_3566 before = new effectDialog_3566(app);
        kgAidlService.dialog_effect_3566 = before;
        changeLanguage();
        assertNotNull(kgAidlService.dialog_effect_3566);
        assertNotSame(before, kgAidlService.dialog_effect_3566);
    }

    /** No dialog yet stays none; a type without a dialog of its own leaves it untouched. */
    @Test
    public void languageChangeLeavesOtherDialogsAlone() {
        Preferences.saveDeviceType("3566");
        changeLanguage();
        assertNull(kgAidlService.dialog_effect_3566);

        Preferences.saveDeviceType("U6");
        effectDialog_3566 dialog = new effectDialog_3566(app);
        kgAidlService.dialog_effect_3566 = dialog;
        changeLanguage();
        assertSame(dialog, kgAidlService.dialog_effect_3566);
    }
}
