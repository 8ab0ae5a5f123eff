/*
 * Handles broadcasts that turn voice on or off, set the shared Constant.isOpen flag, or arrive at
 * boot or media mount. It creates the floating NewWinImage at most once per process, because the
 * static field is checked for null before each creation. Before it looks at the action, it sends
 * the user to the overlay-permission screen whenever that permission is missing.
 */
package com.sylanor.kgxuanfu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.sylanor.kgxuanfu.util.Constant;
import com.sylanor.kgxuanfu.util.NewWinImage;
import com.sylanor.kgxuanfu.util.Preferences;

public class ListenerReceiver extends BroadcastReceiver {
    public static NewWinImage mWinImage;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!Settings.canDrawOverlays(context)) {
            Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(permissionIntent);
        }
        // The permission prompt above runs even for intents that carry no action.
        if (action == null) return;
        if (action.equals("com.sylanor.audiosource.kg")) {
            Preferences.saveVoiceOnOff(true);

            if (Settings.canDrawOverlays(context)){
                // Creation needs the stored Preferences.getZmxfq flag and skips one device model
                // and one brand; unlike the boot path, this path also requires overlay permission.
                if (mWinImage == null && Preferences.getZmxfq() && !(Build.MODEL.equals("T8PAD")) && !Build.BRAND.equals("huiju")) {
                    mWinImage = new NewWinImage(context);
                }
            }

        } else if (action.equals("com.sylanor.audiosource.kgShut")) {
            Preferences.saveVoiceOnOff(false);
        } else if (action.equals("com.sylanor.shuangfenqu.open")) {
            Constant.isOpen = true;
        } else if (action.equals("com.sylanor.shuangfenqu.shut")) {
            Constant.isOpen = false;
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            Log.i("ListenerReceiver", "开机自动启动");
            if (mWinImage == null && Preferences.getZmxfq() && !(Build.MODEL.equals("T8PAD")) && !Build.BRAND.equals("huiju")) {
                mWinImage = new NewWinImage(context);
            }
        }
    }
}
