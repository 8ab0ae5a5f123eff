/*
 * Starts the app once under Robolectric the way a panel would. The launcher activity is resolved
 * and set up, the service it asked for is created and started by hand, and the main looper is run
 * idle. The test then prints whether that service bound the launcher and player binders registered
 * by Host. It also lists every shown view with an app resource id and draws the scrolled main
 * content into a PNG named after the device type.
 */
package com.sylanor.kgxuanfu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaygoo.widget.RangeSeekBar;
import com.sylanor.kgxuanfu.activity.startActivity;
import com.sylanor.kgxuanfu.service.kgAidlService;
import com.sylanor.kgxuanfu.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric as the panel would, doing the host's part only.
 * mvn -B test -Dtest=Launch [-Dkg.type=3566] prints the main screen's visible controls and writes
 * target/launch-<type>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lets startup work queued on the app's executor finish first, so device detection cannot
        // overwrite a type forced just below.
        Host.drainExecutor();
        // The empty default means no type is forced, and whatever startup saved is kept.
        String type = System.getProperty("kg.type", "");
        if (!type.isEmpty()) {
            Preferences.saveDeviceType(type);
        }
        Host host = Host.withStandIns();
        // The panel's serial ports, empty until the bus sends something.
        File ports = new File(System.getProperty("serialport.dir"));
        ports.mkdirs();
        new File(ports, "ttyS0").createNewFile();
        new File(ports, "ttyS3").createNewFile();
        // Grants the overlay permission so the floating ball window can be added.
        ShadowSettings.setCanDrawOverlays(true);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Fills in the component from the package manager's match for the launcher intent, so the
        // activity is built from the same intent a home screen would send.
        launcher.setComponent(app.getPackageManager().resolveActivity(launcher, 0).getComponentInfo().getComponentName());
        startActivity activity = Robolectric.buildActivity(startActivity.class, launcher).setup().get();
        // Robolectric records startService instead of running it; the recorded intent is used to
        // create the service by hand, and null means the activity started none.
        Intent service = shadowOf(app).getNextStartedService();
        kgAidlService running = null;
        if (service != null) {
            running = Robolectric.buildService(kgAidlService.class, service).create().startCommand(0, 1).get();
        }
        Host.idleMain();

        System.out.println("device type: " + Preferences.getDeviceType());
        System.out.println("service started: " + (running != null)
                + ", launcher bound: " + (running != null && running.getAudiosourceapi() != null)
                + ", player bound: " + (running != null && running.getmusicplayer() != null)
                + ", launcher audio source: " + host.audioSource.getAudioSource()
                + ", double zone: " + host.audioSource.isDoubleZoneOpen()
                + ", player state: " + host.musicPlayer.getCurrentSatenew());
        View root = activity.getWindow().getDecorView();
        print(root, activity.getResources());

        // The whole scrolled content, not only what fits on the 320x470 screen.
        View content = activity.findViewById(R.id.main_bg);
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        File png = new File("target", "launch-" + Preferences.getDeviceType() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, Resources resources) {
        // A view that is not shown is itself invisible or has an invisible ancestor, so its whole
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Only ids whose top byte is 0x7f, the package id Android gives an app's own resources,
        // get a line; this skips framework views and ids that getResourceEntryName might not
        // resolve.
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
            StringBuilder line = new StringBuilder(resources.getResourceEntryName(view.getId()))
                    .append(' ').append(view.getClass().getSimpleName());
            if (view instanceof TextView) {
                line.append(" text=\"").append(((TextView) view).getText()).append('"');
            }
            if (view instanceof CompoundButton) {
                line.append(" checked=").append(((CompoundButton) view).isChecked());
            }
            if (view instanceof RangeSeekBar) {
                line.append(" progress=").append(((RangeSeekBar) view).getLeftSeekBar().getProgress());
            }
            if (!view.isEnabled()) {
                line.append(" disabled");
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), resources);
            }
        }
    }
}
