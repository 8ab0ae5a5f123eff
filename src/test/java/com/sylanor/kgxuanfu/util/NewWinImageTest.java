/*
 * Robolectric tests for the floating ball, driven by hand-built MotionEvents on the default
 * screen. One-coordinate touches put the local and screen positions at the same point. The
 * five-coordinate overload separates them to check that dragging follows the finger's screen
 * travel. After a drag or tap, the main looper is idled so that the ball's posted slide to the
 * nearest edge can finish. The effect dialog picked by the saved device type is read back through
 * kgAidlService's static fields. Other windows, such as the menu, are found through the window
 * manager's shadow, and tearDown removes the ball's window.
 */
package com.sylanor.kgxuanfu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sylanor.kgxuanfu.Host;
import com.sylanor.kgxuanfu.R;
import com.sylanor.kgxuanfu.service.kgAidlService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The floating ball on the default 320x470 screen (ball 48 px wide). */
@RunWith(RobolectricTestRunner.class)
public class NewWinImageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test that creates a ball; tearDown checks it for null so that a test that failed
     * before creating one can still tear down.
     */
    private NewWinImage ball;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        if (ball != null) {
            ball.removeWinImage();
        }
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A freshly obtained event has its raw coordinates equal to x and y, so this touch is at
        // the same point in the ball and on the screen.
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        ball.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags from (10, 10) in the ball to (x, y) on the screen and lets the slide to the edge run. */
    private void drag(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Advances the looper clock by 360 ms (18 × 20) so the snap animation runs to the edge
        // before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(18 * 20));
    }

    /** A touch at (x, y) in the ball while the finger is at (rawX, rawY) on the screen. */
    private void touch(int action, float x, float y, float rawX, float rawY) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, rawX, rawY, 0);
        // Shifts only the local coordinates. For example, local (20, 10) with the finger at (20,
        // 300) gives an offset of (0, −290), and the raw point stays at (20, 300).
        event.offsetLocation(x - rawX, y - rawY);
        ball.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        // An 18 ms idle is enough for the tap's posted work to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(18));
    }

    private WindowManager.LayoutParams position() {
        // The ball's window position on screen is kept in its WindowManager layout params.
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists every view currently added to the window manager, including the ball
        // and any menu window.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The RIghtWinImage menu window's entry, or null while no menu window is added. */
    private View menuEntry() {
        for (View window : windows()) {
            // A window counts as the menu when it holds a menu_sound view.
            if (window.findViewById(R.id.menu_sound) != null) {
                return window.findViewById(R.id.menu_sound);
            }
        }
        return null;
    }

    @Test
    public void dragSnapsRightHalfHidesAndTapOpensDialogAndMenu() throws Exception {
        // The device type "3566" makes a tap use kgAidlService.dialog_effect_3566.
        Preferences.saveDeviceType("3566");
        ball = new NewWinImage(app);
        // Creating the ball also starts kgAidlService.
        assertEquals(kgAidlService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(windows().contains(ball));
        Host.idleMain();

        drag(200, 100);
        // x = 200 lies right of the screen's middle (160), so the ball snaps to 320 − 48 = 272. y
        // is 100 − 10 = 90 because the touch began 10 px into the ball.
        assertEquals(320 - 48, position().x);
        assertEquals(90, position().y);
        // Polls with real 20 ms sleeps plus looper idling, for at most 10 s of wall-clock time,
        // until the ball sits at 296 = 320 − 24, half of its 48 px width off the screen.
        long deadline = System.currentTimeMillis() + 10000;
        while (position().x != 320 - 24 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            Host.idleMain();
        }
        assertEquals("half-hidden after 3 s + 2 s", 320 - 24, position().x);

        // A tap on the half-hidden ball opens the dialog, brings the ball fully back to 272, hides
        // its icon and adds the menu window.
        tap();
        assertTrue(kgAidlService.dialog_effect_3566.isShowing());
        assertEquals(320 - 48, position().x);
        View icon = ball.findViewById(R.id.ll_ico);
        assertEquals(View.INVISIBLE, icon.getVisibility());
        // Clicking the menu entry removes the menu window and makes the icon visible again.
        menuEntry().performClick();
        assertNull(menuEntry());
        assertEquals(View.VISIBLE, icon.getVisibility());

        // A second tap toggles the same dialog closed.
        tap();
        assertFalse(kgAidlService.dialog_effect_3566.isShowing());
    }

    /** A drag moves the ball by the finger's travel, so the point touched stays under the finger. */
    @Test
    public void dragKeepsTheTouchedPointUnderTheFinger() throws Exception {
        ball = new NewWinImage(app);
        Host.idleMain();
        // x = 100 is left of 160, so the ball snaps to x = 0, with y = 300 − 10 = 290.
        drag(100, 300);
        assertEquals(0, position().x);
        assertEquals(290, position().y);

        // The finger lands on screen at (20, 300) and moves to (120, 350), a travel of (100, 50).
        // The ball then moves from (0, 290) to (100, 340), even though the local coordinates given
        // differ.
        touch(MotionEvent.ACTION_DOWN, 20, 10, 20, 300);
        touch(MotionEvent.ACTION_MOVE, 120, 60, 120, 350);
        assertEquals(100, position().x);
        assertEquals(340, position().y);
        touch(MotionEvent.ACTION_UP, 20, 10, 120, 350);
    }

    @Test
    public void tapTogglesTheDialogOfTheDeviceType() throws Exception {
        // The device type "U9" selects kgAidlService.dialog_effect.
        Preferences.saveDeviceType("U9");
        ball = new NewWinImage(app);
        Host.idleMain();
        drag(100, 300);
        assertEquals(0, position().x);
        tap();
        assertTrue(kgAidlService.dialog_effect.isShowing());
        // The menu window appears only when the ball is on the right edge.
        assertNull("no menu on the left edge", menuEntry());
        tap();
        assertFalse(kgAidlService.dialog_effect.isShowing());

        // The type is changed after the ball exists, so each tap must read the saved type anew.
        Preferences.saveDeviceType("U6-2mic");
        tap();
        assertTrue(kgAidlService.dialog_effect_u6.isShowing());

        // With the type "U6", a tap neither creates the 3566 dialog nor reopens the U6 dialog
        // dismissed just before.
        Preferences.saveDeviceType("U6");
        kgAidlService.dialog_effect_u6.dismiss();
        tap();
        assertNull(kgAidlService.dialog_effect_3566);
        assertFalse(kgAidlService.dialog_effect_u6.isShowing());
    }
}
