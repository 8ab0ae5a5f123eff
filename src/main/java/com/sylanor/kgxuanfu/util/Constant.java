/*
 * Holds app-wide values and helpers that are used through static access. These are broadcast
 * action strings, device type identifiers that other code compares with
 * Preferences.getDeviceType(), mutable flags such as isOpen that ListenerReceiver sets, volume
 * limits and amplifier frame bytes. Most static methods reach the system through
 * kgxuanfuinfo.getInstance() to send a broadcast to one package, mute or unmute audio, and launch
 * or look up an app. execRootCmd instead runs commands in a root shell. Each mutable field holds
 * one value shared by every caller.
 */
package com.sylanor.kgxuanfu.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.sylanor.kgxuanfu.kgxuanfuinfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Constant {
    public static final String Kgopenaction = "com.sylanor.kg.open"; //语音开启时发送的广播
    public static final String Kgshutaction = "com.sylanor.kg.shut"; //语音关闭时发送的广播
    public static final String isNotkg = "com.sylanor.kg.isNotkg";
    public static final String isyeskg = "com.sylanor.kg.isyeskg";
    public static final String DEVICE_double = "YJYSFQ7INCH";
    public static final String ACTION_CHANG_TO_BLUETOOTH = "com.sylanor.audiosource.bluetooth";
    public static final String ACTION_CHANG_TO_LOCAL = "com.sylanor.audiosource.local";
    public static final String ACTION_CHANG_TO_AUX = "com.sylanor.audiosource.aux";
    public static final String ACTION_CHANG_TO_BLUETOOTH_new = "com.sylanor.audiosource.bluetoothnew";
    public static final String ACTION_CHANG_TO_LOCAL_new = "com.sylanor.audiosource.localnew";
    public static final String ACTION_CHANG_TO_AUX_new = "com.sylanor.audiosource.auxnew";
    public static final String DEVICE_86D = "86D";
    public static final String DEVICE_86E = "86E";
    public static final String DEVICE_DFZTYK = "DFZTYK";
    public static final String DEVICE_168 = "168";
    public static final String DEVICE_80 = "80";
    public static final String DEVICE_U8 = "U8";
    public static final String DEVICE_U9 = "U9";
    public static final String DEVICE_U6 = "U6";
    public static final String DEVICE_188 = "188";
    public static final String I5 = "I5";
    public static final String mainboard_3566 = "3566";
    public static final String rk3128 = "rk3128";
    public static final String U62mic = "U6-2mic";
    /**
     * Boxed Boolean that ListenerReceiver sets true and false on the shuangfenqu open and shut
     * broadcasts.
     */
    public static Boolean isOpen = false;
    public static boolean contantsKG = false;
    public static int huatongStatus = 0;
    public static boolean isZuoshengdaoMute = false; //左声道一静音
    public static boolean isYuoshengdaoMute = false; // 右声道一静音

    public static boolean isZuoshengdaoMute_fq2 = false; //左声道二静音
    public static boolean isYuoshengdaoMute_fq2 = false; // 右声道二静音

    public static boolean isZuoshengdaoMute_fq3 = false; //左声道三静音
    public static boolean isYuoshengdaoMute_fq3 = false; // 右声道三静音

    public static boolean isZuoshengdaoMute_fq4 = false; //左声道四静音
    public static boolean isYuoshengdaoMute_fq4 = false; // 右声道四静音
    public static boolean ismute1 = false; //左右声道一总静音
    public static boolean ismute2 = false; //左右声道二总静音
    public static boolean ismute3 = false; //左右声道三总静音
    public static boolean ismute4 = false; //左右声道四总静音
    public static int max_volume = 64;
    public static int min_volume = 28;
    public static int max_volume_LR = 26; //左右声道最大音量
    public static int max_volume_gd = 8; //功放最大音量
    public static int min_volume_gd = -7; //功放最小音量
    public static int max_volume_hx = 20;
    public static int max_volume_ht = 32;
    public static int max_volume_htgd = 20;
    /**
     * Music volume that silentSwitchOn saves on U9 and silentSwitchOff restores; 5 is restored if
     * nothing has been saved yet.
     */
    static int currentvolume = 5;
    public static byte FUN_START = (byte) 0xFA;//功放的FUN_START位
    public static byte FUN_END = (byte) 0xFE;//功放的FUN_END位
    public static byte FUN_KEY_01 = 0; //功放的 控制位
    public static byte FUN_KEY_53 = 0x53; //功放的 控制位
    /**
     * Sends one fixed action with the given text as its extra. setPackage limits delivery to a
     * single named package, so other receivers of the action do not get it.
     */
    public static void sendBroadcast(String str) {
        Intent intent = new Intent();
        intent.setAction("com.sylanor.action.base");
        intent.putExtra("com.sylanor.action.base_extra", str);
        intent.setPackage("com.yijiayin.yjyservice");
        kgxuanfuinfo.getInstance().sendBroadcast(intent);
    }

    /**
     * The muting path depends on API level and device type. From Android M, U9 zeroes the alarm
     * and music volumes after saving a nonzero music level, other types use ADJUST_MUTE, and older
     * versions switch the ringer to silent. Exceptions are printed and swallowed.
     */
    public static void silentSwitchOn() {
        try {
            AudioManager mAudioManager;
            mAudioManager = (AudioManager) kgxuanfuinfo.getInstance().getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Preferences.getDeviceType().equals(DEVICE_U9)) {
                        // Saving only a nonzero level stops a second call made while already muted
                        // from overwriting the saved value with 0.
                        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                            currentvolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, AudioManager.FLAG_SHOW_UI);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                    } else {
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI);
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI);
                    }
                } else {
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void silentSwitchOff() {
        try {
            AudioManager mAudioManager;
            mAudioManager = (AudioManager) kgxuanfuinfo.getInstance().getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On U9 the volume is restored only if music is currently at 0; otherwise the
                    // current level is just recorded. Example: muting at 12 saves 12 and sets 0,
                    // and unmuting then sees 0 and restores 12. If the user raised the volume to 7
                    // in between, 7 is recorded and nothing changes.
                    if (Preferences.getDeviceType().equals(DEVICE_U9)) {
                        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                            currentvolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        } else {
                            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentvolume, AudioManager.FLAG_SHOW_UI);
                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentvolume, AudioManager.FLAG_SHOW_UI);
                        }
                    } else {
                        // ADJUST_UNMUTE undoes the ADJUST_MUTE that silentSwitchOn applies on
                        // other device types.
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);
                    }
                } else {
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Any exception while looking up or starting the launch intent is only printed, so the caller
     * is not told whether the app opened.
     */
    public static void openApp(String packageName) {
        try {
            Log.i("Constant", "Try to open app: " + packageName);
            Intent toLaunch = kgxuanfuinfo.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
            kgxuanfuinfo.getInstance().startActivity(toLaunch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断某app是否安装
     *
     * @param packageName 包名
     * @return 是否安装
     */
    public static boolean isApplicationAvilible(String packageName) {
        // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so those
        // count as installed. Any other failure counts as not installed.
        PackageManager packageManager = kgxuanfuinfo.getInstance().getPackageManager();
        try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Working directory carried between execRootCmd calls. Each new root shell first changes into
     * it, so a cd in one call affects the next.
     */
    static String curPwd = "/";

    /**
     * 执行root指令
     *
     * @param command 要执行的命令
     * @return 执行的命令及其输出
     */
    public static ArrayList<String> execRootCmd(String command) {
        // Starts su, changes to curPwd, runs the command, then sends exit so the output stream
        // ends and the read loop can finish. The returned list is never null: its first entry
        // echoes the command and the rest are stdout lines. If su cannot start, the list is empty.
        ArrayList<String> resultList = new ArrayList<String>();
        DataOutputStream dos = null;
        DataInputStream dis = null;
        try {
            Process p = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(p.getOutputStream());
            dis = new DataInputStream(p.getInputStream());
            // Error output is dropped in the shell, as nothing reads it and a full pipe would block.
            dos.writeBytes("exec 2>/dev/null\n");

            dos.writeBytes("cd " + curPwd + "\n");
            dos.flush();
            resultList.add("执行命令： " + command);
            Log.e("", "执行命令： " + command);
            // 记住cd切换到的目录
            int cdIndex = (" " + command).indexOf(" cd ");
            // Takes everything after a "cd " at the start or after a space as the new directory. It
            // is recorded before the command runs.
            if (-1 != cdIndex) {
                // Example: for "cd /data", cdIndex is 0 in the padded string, so copying starts at
                // index 3 of the command and curPwd becomes "/data". For "ls; cd /sdcard", cdIndex
                // is 4 and copying starts at 7, which gives "/sdcard".
                char[] commandChars = command.toCharArray();
                char[] dirChars = new char[command.length() - (cdIndex + 3)];
                System.arraycopy(commandChars, cdIndex + 3, dirChars, 0, command.length() - (cdIndex + 3));
                curPwd = new String(dirChars);
            }
            // 执行命令
            dos.writeBytes(command + "\n");
            dos.flush();

            // Without this exit the shell would keep waiting for input and readLine would never
            // return null.
            dos.writeBytes("exit\n");
            dos.flush();
            String line = null;
            while ((line = dis.readLine()) != null) {
                resultList.add(line);
            }
            // Waiting only after all output is read keeps the shell from blocking on a full stdout
            // pipe.
            p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dos != null)
                    dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (dis != null)
                    dis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultList;
    }
}
