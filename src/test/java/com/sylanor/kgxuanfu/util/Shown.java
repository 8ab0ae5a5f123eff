package com.sylanor.kgxuanfu.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Test help for the zone pages and effect dialogs. */
public final class Shown {
    private Shown() {
    }

    /** The view with this id in the dialogs showing now. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view != null) {
                return (T) view;
            }
        }
        throw new AssertionError("no showing dialog holds view " + id);
    }

    /** How many of the dialogs shown in this test are showing now. */
    public static int showing() {
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog.isShowing() ? 1 : 0;
        }
        return showing;
    }

    /** The root commands that wrote under /sys, in order, from the line execRootCmd logs for each. */
    public static List<String> sysWrites() {
        List<String> writes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains("> /sys/")) {
                writes.add(item.msg.substring(item.msg.indexOf("echo")));
            }
        }
        return writes;
    }

    /** The kg-module frames sent as sendbuffer broadcasts so far (hex, empty ones left out). */
    public static List<String> frames() {
        List<String> frames = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            byte[] buffer = intent.getByteArrayExtra("buffer");
            if ("com.sylanor.serialport.sendbuffer".equals(intent.getAction()) && buffer != null && buffer.length > 0) {
                StringBuilder hex = new StringBuilder();
                for (byte b : buffer) {
                    hex.append(String.format("%02X", b));
                }
                frames.add(hex.toString());
            }
        }
        return frames;
    }
}
