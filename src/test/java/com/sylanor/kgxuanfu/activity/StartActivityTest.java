package com.sylanor.kgxuanfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.sylanor.kgxuanfu.Host;
import com.sylanor.kgxuanfu.R;
import com.sylanor.kgxuanfu.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.withStandIns();
    }

    @Test
    public void launchShowsTheMainScreenControls() {
        startActivity activity = Robolectric.buildActivity(startActivity.class).setup().get();
        for (int id : new int[]{R.id.switch_kg, R.id.switch_autoplay, R.id.xfq_switch, R.id.music_seekbar6,
                R.id.music_seekbar9, R.id.mute1, R.id.page_radio, R.id.myviewpager}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals("U6", Preferences.getDeviceType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_radio).getVisibility());
    }
}
