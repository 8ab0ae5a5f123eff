/*
 * Runs as an Android bound service that exposes a Binder API for karaoke audio control, and also
 * decodes remote-control frames that arrive over a serial line. The Binder methods either ask a
 * bound audio-source service to switch source or run pamodeset root commands for each amplifier
 * zone. They then store the raw values in Preferences and broadcast a UI refresh. Microphone-side
 * settings go out instead as six-byte frames through sendBroadcast(byte[]). Incoming serial bytes
 * collect in one shared buffer, and analysisbytedata, regetbyte and resetbyte parse them frame by
 * frame to drive the bound music player, AudioManager streams and key broadcasts. onCreate must
 * run before anything else, because it opens the port, creates the handler, starts both service
 * bindings and replays the stored settings.
 */
package com.sylanor.kgxuanfu.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylanor.kgxuanfu.IMyKgInterface;
import com.sylanor.kgxuanfu.R;
import com.sylanor.kgxuanfu.kgxuanfuinfo;
import com.sylanor.kgxuanfu.util.AndroidportUtil;
import com.sylanor.kgxuanfu.util.Constant;
import com.sylanor.kgxuanfu.util.MusicInfo;
import com.sylanor.kgxuanfu.util.NewWinImage;
import com.sylanor.kgxuanfu.util.OnDataReceiverListener;
import com.sylanor.kgxuanfu.util.Preferences;
import com.sylanor.kgxuanfu.util.effectDialog;
import com.sylanor.kgxuanfu.util.effectDialog_3566;
import com.sylanor.kgxuanfu.util.effectDialog_u6;
import com.sylanor.musicplayer.IMusicplayerInterface;
import com.sylanor.tv.launcher.audioSourceApi;
import com.sylanor.tv.launcher.audioSourceCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Its static fields (the three dialogs and isQuerying) belong to the class, not to one instance,
 * so a service that is destroyed and recreated still sees the dialogs and the query flag left by
 * the previous instance.
 */
public class kgAidlService extends Service {

    /**
     * Frame delimiters for the outgoing six-byte instructions: every frame the Binder methods
     * build starts with beginVal and ends with endVal.
     */
    private byte beginVal = (byte) 0xfa;
    private byte endVal = (byte) 0xfe;
    /**
     * Used as a mask when check is computed. Because this byte widens to the int -1, the AND keeps
     * every bit, so the (byte) cast on the result is what actually keeps the low 8 bits.
     */
    private byte checkEnd = (byte) 0xff;
    /**
     * functionCode, volumeValue, check and instruction are scratch state shared by every
     * frame-building Binder method. Those methods are synchronized on the Binder stub, so two
     * callers cannot interleave their writes. volumeValue also carries over between calls, so
     * opensound, closesound and setMutehuatong resend whatever level the last volume call left
     * there.
     */
    private byte functionCode;
    private byte volumeValue;
    private byte check;//校验和
    private byte[] instruction;

    /**
     * Static so the flag survives service recreation. initAllVolumeData sets it when a polling
     * loop starts, and the loop clears it when it ends, so at most one loop polls at a time.
     */
    public static boolean isQuerying = false;//是否正在循环执行查询命令

    /**
     * Action on which the separate serial-port app delivers received bytes; changeSources reads
     * them from the extra named by buffername.
     */
    String GETBUFFER_ACTION = "com.sylanor.serialport.getbuffer";//获取485数据广播
    String buffername = "buffer";

    /**
     * Static dialog instances reused across calls and across service instances. showdialogRunnable
     * creates each one on first use and toggles whether it is visible.
     */
    public static effectDialog dialog_effect;//显示设置声音界面
    public static effectDialog_3566 dialog_effect_3566;//显示设置声音界面
    public static effectDialog_u6 dialog_effect_u6;//显示设置声音界面
    /**
     * Created in onCreate, so it is bound to the thread that ran onCreate. Binder calls arrive on
     * binder threads and use it to run dialog work on that thread instead.
     */
    Handler mhandler;

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same stub, so all clients share this service's scratch fields
        // and preferences.
        return sBinder;
    }

    //发送485广播
    private void sendBroadcast(byte[] hex) {
        // When the port was opened directly, the bytes go straight out. Otherwise (onCreate found
        // the serial-port app, or openCOM failed) they are handed to that app through a broadcast
        // that carries them in the "buffer" extra.
        if (kgxuanfuinfo.mAndroidportUtil != null) {
            kgxuanfuinfo.mAndroidportUtil.sendCMDNoThread(hex);
        } else {
            Intent intent = new Intent("com.sylanor.serialport.sendbuffer");
            intent.putExtra("buffer", hex);
            // This call resolves to Context.sendBroadcast(Intent), not to the byte[] overload this
            // method defines.
            sendBroadcast(intent);
        }
    }

    /**
     * Each method runs on a binder thread. Setters reject input outside 0-100, scale it to the
     * hardware range, apply it, persist the scaled value and broadcast
     * com.sylanor.effect.updateui. Getters undo the scaling on the persisted value, so the 0-100
     * value a caller sets may not read back exactly.
     */
    private IMyKgInterface.Stub sBinder = new IMyKgInterface.Stub() {
        @Override
        public void openkg() throws RemoteException {//切换到空格宝源
            // getAudiosourceapi also starts a bind when none exists. Binding is asynchronous, so
            // until onServiceConnected has run this returns null and the pamodeset fallback below
            // is used.
            if (getAudiosourceapi() != null) {
                try {
                    // Source 4 is the value that audioSourceChange and onServiceConnected both
                    // treat as karaoke mode on, so the callback will store the same voice flag
                    // this method sets.
                    getAudiosourceapi().setAudioSource(4);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // Without the audio-source service the zones are switched directly. PA2 follows
                // PA1 only when Constant.isOpen (the double-zone flag from the callback) is false
                // and the stored device type passes the check.
                Constant.execRootCmd("pamodeset PA1 Channel 1");
                if (!Constant.isOpen && Preferences.getDeviceType().equals("")) {
                    Constant.execRootCmd("pamodeset PA2 Channel 1");
                }
            }
            // Stored whichever path ran, so iskgpattern reports the requested state even if the
            // remote call threw and was only logged.
            Preferences.saveVoiceOnOff(true);
            Intent intent = new Intent("");
            sendBroadcast(intent);
        }

        @Override
        public void closekg() throws RemoteException {//切换到原音源
            if (getAudiosourceapi() != null) {
                try {
                    // Source 1 is stored as karaoke off by the callback, like every value other
                    // than 4.
                    getAudiosourceapi().setAudioSource(1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // Same fallback as openkg, with a different channel argument for each zone.
                Constant.execRootCmd("pamodeset PA1 Channel 4");
                if (!Constant.isOpen && Preferences.getDeviceType().equals("")) {
                    Constant.execRootCmd("pamodeset PA2 Channel 4");
                }
            }
            Preferences.saveVoiceOnOff(false);
            Intent intent = new Intent("");
            sendBroadcast(intent);
        }

        @Override
        public synchronized void opensound() throws RemoteException {//打开静音开关
            // Builds the frame [begin, address 0, code, volumeValue, check, end]. The check sums
            // only the header, the 0 address and the code, so volumeValue is not part of it. For
            // example, 0xFA + 0xCC = 0x1C6, and the byte cast keeps 0xC6.
            functionCode = (byte) 0xcc;
            // The switch state is saved before sending. A later 0xFE status frame from the device
            // overwrites it through the receiver.
            Preferences.saveSwitchOnOff(true);
            check = (byte) ((beginVal + functionCode + 0) & checkEnd);
            instruction = new byte[]{beginVal, 0, functionCode, volumeValue, check, endVal};
            sendBroadcast(instruction);
            // The second send is queued on kgxuanfuinfo.mExecutor and sleeps 200 ms there, so the
            // binder thread returns at once.
            kgxuanfuinfo.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendBroadcast(new byte[]{});
                }
            });
        }

        @Override
        public synchronized void closesound() throws RemoteException {//关闭静音开关
            // Same frame layout as opensound, with code 0xCD: 0xFA + 0xCD = 0x1C7, so the check
            // byte is 0xC7.
            functionCode = (byte) 0xcd;
            Preferences.saveSwitchOnOff(false);
            check = (byte) ((beginVal + functionCode + 0) & checkEnd);
            instruction = new byte[]{beginVal, 0, functionCode, volumeValue, check, endVal};
            sendBroadcast(instruction);
            kgxuanfuinfo.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendBroadcast(new byte[]{});
                }
            });
        }

        @Override
        public void setLeftvolume1(int volume) throws RemoteException {//设置分区一设置左声道
            // Out-of-range requests return silently, with no log line, no preference change and no
            // broadcast.
            if (volume < 0 || volume > 100) {
                return;
            }
            Log.i("aidl控制分区一左声道", volume + "");
            // On the 3566 device type nothing happens apart from the log line; the left and right
            // channel levels are only applied for other types.
            if (!Preferences.getDeviceType().equals("3566")) {
                // Zero is persisted as 0 instead of a scaled value, and initAllVolumeData looks
                // for exactly 0 at the next start to re-apply the mute.
                if (volume == 0) {
                    setLeftMute1();
                    Preferences.savefq1zousheng(0);
                } else {
                    // Scales to 0..max_volume_LR with rounding. For example, if max_volume_LR were
                    // 127, volume 50 gives round(63.5) = 64. The scaled value, not the 0-100
                    // input, is what gets persisted.
                    int volume_value = Math.round((float) volume * Constant.max_volume_LR / 100);
                    Constant.execRootCmd("pamodeset PA1 SpeakerVolumeL " + volume_value);
                    Preferences.savefq1zousheng(volume_value);
                    // Clears the flag that setLeftMute1 sets, because a non-zero level has just
                    // been written over the mute.
                    Constant.isZuoshengdaoMute = false;
                    Intent intent_menu = new Intent("com.sylanor.effect.updateui");
                    sendBroadcast(intent_menu);
                }
            }
        }

        @Override
        public void setLeftvolume2(int volume) throws RemoteException {//设置分区二设置左声道
            if (volume < 0 || volume > 100) {
                return;
            }
            // Same flow as setLeftvolume1, but it drives PA2 and uses the zone-two preference and
            // the _fq2 mute flag.
            if (!Preferences.getDeviceType().equals("3566")) {
                if (volume == 0) {
                    setLeftMute2();
                    Preferences.savefq2zousheng(0);
                } else {
                    int volume_value = Math.round((float) volume * Constant.max_volume_LR / 100);
                    Constant.execRootCmd("pamodeset PA2 SpeakerVolumeL " + volume_value);
                    Preferences.savefq2zousheng(volume_value);
                    Constant.isZuoshengdaoMute_fq2 = false;
                    Intent intent_menu = new Intent("com.sylanor.effect.updateui");
                    sendBroadcast(intent_menu);
                }
            }
        }

        @Override
        public void setRightvolume1(int volume) throws RemoteException {//设置分区一设置右声道0-100
            // This logs before the range check, unlike the left channel, so rejected values still
            // appear in the log.
            Log.i("aidl控制分区一右声道", volume + "");
            if (volume < 0 || volume > 100) {
                return;
            }
            if (!Preferences.getDeviceType().equals("3566")) {
                // Zero mutes through setRightMute1 and stores 0, the value initAllVolumeData
                // checks for at start.
                if (volume == 0) {
                    setRightMute1();
                    Preferences.savefq1yousheng(0);
                } else {
                    // Same rounding as the left channel. The persisted value is the scaled level
                    // that getRightvolume1 later converts back.
                    int volume_value = Math.round((float) volume * Constant.max_volume_LR / 100);
                    Constant.execRootCmd("pamodeset PA1 SpeakerVolumeR " + volume_value);
                    Preferences.savefq1yousheng(volume_value);
                    Constant.isYuoshengdaoMute = false;
                    Intent intent_menu = new Intent("com.sylanor.effect.updateui");
                    sendBroadcast(intent_menu);
                }
            }
        }

        @Override
        public void setRightvolume2(int volume) throws RemoteException {//设置分区二设置右声道
            if (volume < 0 || volume > 100) {
                return;
            }
            // Zone-two right channel: same rules as zone one, with PA2, the fq2 preference and
            // isYuoshengdaoMute_fq2.
            if (!Preferences.getDeviceType().equals("3566")) {
                if (volume == 0) {
                    setRightMute2();
                    Preferences.savefq2yousheng(0);
                } else {
                    int volume_value = Math.round((float) volume * Constant.max_volume_LR / 100);
                    Constant.execRootCmd("pamodeset PA2 SpeakerVolumeR " + volume_value);
                    Preferences.savefq2yousheng(volume_value);
                    Constant.isYuoshengdaoMute_fq2 = false;
                    Intent intent_menu = new Intent("com.sylanor.effect.updateui");
                    sendBroadcast(intent_menu);
                }
            }
        }

        @Override
        public void setLeftMute1() throws RemoteException {//设置左声道静音
            // Mutes in hardware and sets the in-memory flag but leaves the stored level unchanged;
            // only the volume setters store 0. As with the setters, nothing happens on the 3566
            // type.
            if (!Preferences.getDeviceType().equals("3566")) {
                Constant.execRootCmd("pamodeset PA1 SpeakerVolumeL mute");
                Constant.isZuoshengdaoMute = true;
                Intent intent_menu = new Intent("com.sylanor.effect.updateui");
                sendBroadcast(intent_menu);
            }
        }

        @Override
        public void setRightMute1() throws RemoteException {//设置右声道静音
            if (!Preferences.getDeviceType().equals("3566")) {
                // Only this flag records the mute; the stored right-channel level still holds the
                // last non-zero value.
                Constant.execRootCmd("pamodeset PA1 SpeakerVolumeR mute");
                Constant.isYuoshengdaoMute = true;
                Intent intent_menu = new Intent("com.sylanor.effect.updateui");
                sendBroadcast(intent_menu);
            }
        }

        @Override
        public void setLeftMute2() throws RemoteException {//设置左声道静音
            if (!Preferences.getDeviceType().equals("3566")) {
                // Zone-two mute writes PA2 and the _fq2 flag, the same flag setLeftvolume2 clears.
                Constant.execRootCmd("pamodeset PA2 SpeakerVolumeL mute");
                Constant.isZuoshengdaoMute_fq2 = true;
                Intent intent_menu = new Intent("com.sylanor.effect.updateui");
                sendBroadcast(intent_menu);
            }
        }

        @Override
        public void setRightMute2() throws RemoteException {//设置右声道静音
            if (!Preferences.getDeviceType().equals("3566")) {
                // Same as setRightMute1, on PA2 with the zone-two flag.
                Constant.execRootCmd("pamodeset PA2 SpeakerVolumeR mute");
                Constant.isYuoshengdaoMute_fq2 = true;
                Intent intent_menu = new Intent("com.sylanor.effect.updateui");
                sendBroadcast(intent_menu);
            }
        }

        @Override
        public void setgaovolume1(int volume) throws RemoteException {//设置分区一高音
            if (volume < 0 || volume > 100) {
                return;
            }
            // Maps 0-100 linearly onto min_volume_gd..max_volume_gd. For example, with a range of
            // -12..12, volume 50 gives round(12.0) + (-12) = 0 and volume 100 gives 12. Unlike the
            // channel setters, this runs for every device type, 3566 included.
            int volume_value = Math.round((float) volume * (Constant.max_volume_gd - Constant.min_volume_gd) / 100) + Constant.min_volume_gd;
            Constant.execRootCmd("pamodeset PA1 Treble " + volume_value);
            Preferences.savefq1gaoyin(volume_value);
            Intent intent_menu = new Intent("com.sylanor.effect.updateui");
            sendBroadcast(intent_menu);
        }

        @Override
        public void setgaovolume2(int volume) throws RemoteException {//设置分区二高音
            if (volume < 0 || volume > 100) {
                return;
            }
            int volume_value = Math.round((float) volume * (Constant.max_volume_gd - Constant.min_volume_gd) / 100) + Constant.min_volume_gd;
            // Same mapping on PA2; the stored value is in hardware units and is shifted back by
            // getgaovolume2.
            Constant.execRootCmd("pamodeset PA2 Treble " + volume_value);
            Preferences.savefq2gaoyin(volume_value);
            Intent intent_menu = new Intent("com.sylanor.effect.updateui");
            sendBroadcast(intent_menu);
        }

        @Override
        public void setdivolume1(int volume) throws RemoteException {//设置分区一低音
            if (volume < 0 || volume > 100) {
                return;
            }
            // Bass uses the same min_volume_gd..max_volume_gd range as treble, so both getters
            // share one inverse formula.
            int volume_value = Math.round((float) volume * (Constant.max_volume_gd - Constant.min_volume_gd) / 100) + Constant.min_volume_gd;
            Constant.execRootCmd("pamodeset PA1 Bass " + volume_value);
            Preferences.savefq1diyin(volume_value);
            Intent intent_menu = new Intent("com.sylanor.effect.updateui");
            sendBroadcast(intent_menu);
        }

        @Override
        public void setdivolume2(int volume) throws RemoteException {//设置分区二低音
            if (volume < 0 || volume > 100) {
                return;
            }
            int volume_value = Math.round((float) volume * (Constant.max_volume_gd - Constant.min_volume_gd) / 100) + Constant.min_volume_gd;
            // Zone-two bass: same mapping, sent to PA2 and stored under fq2diyin.
            Constant.execRootCmd("pamodeset PA2 Bass " + volume_value);
            Preferences.savefq2diyin(volume_value);
            Intent intent_menu = new Intent("com.sylanor.effect.updateui");
            sendBroadcast(intent_menu);
        }

        @Override
        public synchronized void sethuatongvolume(int volume) throws RemoteException {//设置话筒音量
            if (volume < 0 || volume > 100) {
                return;
            }
            // Scales to 0..max_volume_ht and narrows it to a byte that rides in the volumeValue
            // slot. The check still covers only header, address and code: 0xFA + 0xC5 = 0x1BF, so
            // the check byte is 0xBF.
            int level = Math.round((float) volume * Constant.max_volume_ht / 100);
            functionCode = (byte) 0xc5;
            volumeValue = Integer.valueOf(level).byteValue();
            check = (byte) ((beginVal + functionCode + 0) & checkEnd);
            instruction = new byte[]{beginVal, 0, functionCode, volumeValue, check, endVal};
            sendBroadcast(instruction);
            // This follow-up waits 500 ms, longer than the 200 ms used by the switch methods.
            // Neither wait blocks the caller.
            kgxuanfuinfo.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendBroadcast(new byte[]{});
                }
            });
        }

        @Override
        public synchronized void setMutehuatong() throws RemoteException {//设置话筒静音
            // No level argument, so the frame carries the volumeValue left by the last volume
            // call. For code 0xB2 the check is 0xFA + 0xB2 = 0x1AC, whose low byte is 0xAC.
            functionCode = (byte) 0xb2;
            check = (byte) ((beginVal + functionCode + 0) & checkEnd);
            instruction = new byte[]{beginVal, 0, functionCode, volumeValue, check, endVal};
            sendBroadcast(instruction);
            kgxuanfuinfo.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendBroadcast(new byte[]{});
                }
            });
        }

        @Override
        public synchronized void setgaovolume(int volume) throws RemoteException {//设置高音音量
            if (volume < 0 || volume > 100) {
                return;
            }
            // Treble and bass share max_volume_htgd; only the function code (0xC7 here, 0xC9 for
            // bass) picks the target. Check: 0xFA + 0xC7 = 0x1C1, so 0xC1.
            int level = Math.round((float) volume * Constant.max_volume_htgd / 100);
            functionCode = (byte) 0xc7;
            volumeValue = Integer.valueOf(level).byteValue();
            check = (byte) ((beginVal + functionCode + 0) & checkEnd);
            instruction = new byte[]{beginVal, 0, functionCode, volumeValue, check, endVal};
            sendBroadcast(instruction);
            kgxuanfuinfo.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendBroadcast(new byte[]{});
                }
            });
        }

        @Override
        public synchronized void setdivolume(int volume) throws RemoteException {//设置低音音量
            if (volume < 0 || volume > 100) {
                return;
            }
            // Same scaling as setgaovolume, with code 0xC9: 0xFA + 0xC9 = 0x1C3, so the check byte
            // is 0xC3.
            int level = Math.round((float) volume * Constant.max_volume_htgd / 100);
            functionCode = (byte) 0xc9;
            volumeValue = Integer.valueOf(level).byteValue();
            check = (byte) ((beginVal + functionCode + 0) & checkEnd);
            instruction = new byte[]{beginVal, 0, functionCode, volumeValue, check, endVal};
            sendBroadcast(instruction);
            kgxuanfuinfo.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendBroadcast(new byte[]{});
                }
            });
        }

        @Override
        public synchronized void sethunvolume(int volume) throws RemoteException {//设置混响音量
            if (volume < 0 || volume > 100) {
                return;
            }
            // Reverb has its own maximum, max_volume_hx. Check: 0xFA + 0xCB = 0x1C5, so 0xC5.
            int level = Math.round((float) volume * Constant.max_volume_hx / 100);
            functionCode = (byte) 0xcb;
            volumeValue = Integer.valueOf(level).byteValue();
            check = (byte) ((beginVal + functionCode + 0) & checkEnd);
            instruction = new byte[]{beginVal, 0, functionCode, volumeValue, check, endVal};
            sendBroadcast(instruction);
            kgxuanfuinfo.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendBroadcast(new byte[]{});
                }
            });
        }

        @Override
        public int getLeftvolume1() throws RemoteException {//获取分区一左声道音量
            // Undoes the setter's scaling and truncates. For example, with a maximum of 127,
            // stored 64 gives 64 / 127 * 100 = 50.39, returned as 50, so a set-then-get round trip
            // can differ by one. A channel stored as 0 on mute reads back as 0.
            int value = Preferences.getfq1zousheng();
            return Double.valueOf((float) value / Constant.max_volume_LR * 100).intValue();
        }

        @Override
        public int getLeftvolume2() throws RemoteException {//获取分区二左声道音量
            // Zone-two left channel, read from the value setLeftvolume2 persisted.
            int value = Preferences.getfq2zousheng();
            return Double.valueOf((float) value / Constant.max_volume_LR * 100).intValue();
        }

        @Override
        public int getRightvolume1() throws RemoteException {//获取分区一右声道音量
            // Right channels use the same truncating inverse of the max_volume_LR scaling.
            int value = Preferences.getfq1yousheng();
            return Double.valueOf((float) value / Constant.max_volume_LR * 100).intValue();
        }

        @Override
        public int getRightvolume2() throws RemoteException {//获取分区二右声道音量
            int value = Preferences.getfq2yousheng();
            return Double.valueOf((float) value / Constant.max_volume_LR * 100).intValue();
        }

        @Override
        public int getgaovolume1() throws RemoteException {//获取分区一高音音量
            int value = Preferences.getfq1gaoyin();
            // Subtracts min_volume_gd before dividing, so the stored minimum reads back as 0 and
            // the maximum as 100. With a range of -12..12, stored 0 gives 12 / 24 * 100 = 50.
            return Double.valueOf((float) (value - Constant.min_volume_gd) / (Constant.max_volume_gd - Constant.min_volume_gd) * 100).intValue();
        }

        @Override
        public int getgaovolume2() throws RemoteException {//获取分区二高音音量
            int value = Preferences.getfq2gaoyin();
            return Double.valueOf((float) (value - Constant.min_volume_gd) / (Constant.max_volume_gd - Constant.min_volume_gd) * 100).intValue();
        }

        @Override
        public int getdivolume1() throws RemoteException {//获取分区一低音音量
            int value = Preferences.getfq1diyin();
            // Bass shares the treble range, so the same inverse applies to the fq1diyin value.
            return Double.valueOf((float) (value - Constant.min_volume_gd) / (Constant.max_volume_gd - Constant.min_volume_gd) * 100).intValue();
        }

        @Override
        public int getdivolume2() throws RemoteException {//获取分区二低音音量
            int value = Preferences.getfq2diyin();
            return Double.valueOf((float) (value - Constant.min_volume_gd) / (Constant.max_volume_gd - Constant.min_volume_gd) * 100).intValue();
        }

        @Override
        public int gethuatongvolume() throws RemoteException {//获取话筒音量0-100
            // Reads the level the receiver stored from a 0xFE status frame (savehuatong), not the
            // value last sent by sethuatongvolume, which persists nothing. Before any status frame
            // arrives, this is whatever the preference already held.
            int value = Preferences.gethuatong();
            return Double.valueOf((float) value / Constant.max_volume_ht * 100).intValue();
        }

        @Override
        public int getgaovolume() throws RemoteException {//获取高音音量0-100
            // Also filled only by the receiver's 0xFE branch (savegaoyin), then scaled by
            // max_volume_htgd.
            int value = Preferences.getgaoyin();
            return Double.valueOf((float) value / Constant.max_volume_htgd * 100).intValue();
        }

        @Override
        public int getdivolume() throws RemoteException {//获取低音音量0-100
            int value = Preferences.getdiyin();
            // Bass level from the same status frame, read through the shared treble/bass maximum.
            return Double.valueOf((float) value / Constant.max_volume_htgd * 100).intValue();
        }

        @Override
        public int gethunvolume() throws RemoteException {//获取混响0-100
            // Reverb, from savehunxiang in the 0xFE branch, scaled by max_volume_hx.
            int value = Preferences.gethunxiang();
            return Double.valueOf((float) value / Constant.max_volume_hx * 100).intValue();
        }

        @Override
        public boolean isSound() throws RemoteException {
            // Written by opensound and closesound, and overwritten by byte 5 of any 0xFE status
            // frame.
            return Preferences.getSwitchOnOff();
        }

        @Override
        public boolean iskgpattern() throws RemoteException {
            // The voice flag is written by openkg and closekg, the audio-source callback,
            // onServiceConnected and the receiver's source actions, so it shows whichever of them
            // wrote last.
            return Preferences.getVoiceOnOff();
        }

        @Override
        public void showdialog() throws RemoteException {
            // Dialog work must run on the handler's thread, so the toggle is posted instead of run
            // on the binder thread. The handler exists only after onCreate.
            mhandler.post(showdialogRunnable);
        }

        @Override
        public boolean isKgdevice() throws RemoteException {
            // Becomes true once changeSources sees a frame that starts with 0xFB; nothing here
            // sets it back to false.
            return Constant.contantsKG;
        }

        //设置分区1总音量
        @Override
        public void setPA1volume(int volume) throws RemoteException {
            if (volume < 0 || volume > 100) {
                return;
            }
            // Integer mapping onto min_volume..max_volume. For example, with a range of 0..128,
            // volume 50 gives 64. Because the product is divided before the minimum is added, any
            // input whose share rounds down to zero also lands on min_volume and takes the mute
            // path.
            int mVolume = Constant.min_volume + volume * (Constant.max_volume - Constant.min_volume) / 100;
            if (mVolume == Constant.min_volume) {
                //当音量为0时，启动声卡的静音
                if (!Constant.ismute1) {//当前不是静音的状态
                    Constant.ismute1 = true;
                    Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk1_lock_mute");
                }
                // 1 is the muted marker: it is sent and persisted, and initAllVolumeData treats a
                // stored 1 as muted and re-locks the speaker at start.
                mVolume = 1;//最小音量时写1
            } else {
                // Any non-zero level first lifts the speaker lock if it was set, then the new
                // level is sent.
                if (Constant.ismute1) {//当前是静音的状态
                    Constant.ismute1 = false;
                    Constant.execRootCmd("echo 0 > /sys/class/rk809_mute/spk1_lock_mute");

                }
            }
            Constant.execRootCmd("pamodeset PA1 Volume " + mVolume);
            // Persisted as sent, so a muted zone stores 1, not min_volume.
            Preferences.savefq1ZongYin(mVolume);
            Intent intent_menu = new Intent("com.sylanor.effect.updateui");
            sendBroadcast(intent_menu);
        }

        @Override
        public void setPA2volume(int volume) throws RemoteException {
            if (volume < 0 || volume > 100) {
                return;
            }
            // Zone two follows the same rule, with ismute2 and the spk2 lock file.
            int mVolume = Constant.min_volume + volume * (Constant.max_volume - Constant.min_volume) / 100;
            if (mVolume == Constant.min_volume) {
                //当音量为0时，启动声卡的静音
                if (!Constant.ismute2) {//当前不是静音的状态
                    Constant.ismute2 = true;
                    Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk2_lock_mute");
                }
                mVolume = 1;//最小音量时写1
            } else {
                if (Constant.ismute2) {//当前是静音的状态
                    Constant.ismute2 = false;
                    Constant.execRootCmd("echo 0 > /sys/class/rk809_mute/spk2_lock_mute");
                }
            }
            Constant.execRootCmd("pamodeset PA2 Volume " + mVolume);
            Preferences.savefq2ZongYin(mVolume);
            Intent intent_menu = new Intent("com.sylanor.effect.updateui");
            sendBroadcast(intent_menu);
        }

        @Override
        public void setPA3volume(int volume) throws RemoteException {
            if (volume < 0 || volume > 100) {
                return;
            }
            // Zone three: same mapping, with ismute3 and the spk3 lock.
            int mVolume = Constant.min_volume + volume * (Constant.max_volume - Constant.min_volume) / 100;
            if (mVolume == Constant.min_volume) {
                //当音量为0时，启动声卡的静音
                if (!Constant.ismute3) {//当前不是静音的状态
                    Constant.ismute3 = true;
                    Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk3_lock_mute");
                }
                mVolume = 1;//最小音量时写1
            } else {
                if (Constant.ismute3) {//当前是静音的状态
                    Constant.ismute3 = false;
                    Constant.execRootCmd("echo 0 > /sys/class/rk809_mute/spk3_lock_mute");
                }
            }
            Constant.execRootCmd("pamodeset PA3 Volume " + mVolume);
            Preferences.savefq3ZongYin(mVolume);
            Intent intent_menu = new Intent("com.sylanor.effect.updateui");
            sendBroadcast(intent_menu);
        }

        @Override
        public void setPA4volume(int volume) throws RemoteException {
            if (volume < 0 || volume > 100) {
                return;
            }
            // Zone four: same mapping, with ismute4 and the spk4 lock.
            int mVolume = Constant.min_volume + volume * (Constant.max_volume - Constant.min_volume) / 100;
            if (mVolume == Constant.min_volume) {
                //当音量为0时，启动声卡的静音
                if (!Constant.ismute4) {//当前不是静音的状态
                    Constant.ismute4 = true;
                    Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk4_lock_mute");
                }
                mVolume = 1;//最小音量时写1
            } else {
                if (Constant.ismute4) {//当前是静音的状态
                    Constant.ismute4 = false;
                    Constant.execRootCmd("echo 0 > /sys/class/rk809_mute/spk4_lock_mute");
                }
            }
            Constant.execRootCmd("pamodeset PA4 Volume " + mVolume);
            Preferences.savefq4ZongYin(mVolume);
            Intent intent_menu = new Intent("com.sylanor.effect.updateui");
            sendBroadcast(intent_menu);
        }

        @Override
        public int getPA1volume() throws RemoteException {//获取分区一总音量0-100
            // Inverse of setPA1volume using integer division. For example, with 0..128, stored 64
            // gives 50. Math.max keeps the muted marker 1 from producing a negative result when
            // min_volume is above 1.
            return Math.max(0, (Preferences.getfq1ZongYin() - Constant.min_volume) * 100 / (Constant.max_volume - Constant.min_volume));
        }

        @Override
        public int getPA2volume() throws RemoteException {//获取分区二总音量0-100
            // Zone two: same inverse, read from fq2ZongYin.
            return Math.max(0, (Preferences.getfq2ZongYin() - Constant.min_volume) * 100 / (Constant.max_volume - Constant.min_volume));
        }

        @Override
        public int getPA3volume() throws RemoteException {//获取分区3总音量0-100
            return Math.max(0, (Preferences.getfq3ZongYin() - Constant.min_volume) * 100 / (Constant.max_volume - Constant.min_volume));
        }

        @Override
        public int getPA4volume() throws RemoteException {//获取分区四总音量0-100
            return Math.max(0, (Preferences.getfq4ZongYin() - Constant.min_volume) * 100 / (Constant.max_volume - Constant.min_volume));
        }

        @Override
        public void setgaovolume3(int volume) throws RemoteException {//设置分区三高音
            if (volume < 0 || volume > 100) {
                return;
            }
            // Zones three and four get treble and bass through the same
            // min_volume_gd..max_volume_gd mapping as zones one and two.
            int volume_value = Math.round((float) volume * (Constant.max_volume_gd - Constant.min_volume_gd) / 100) + Constant.min_volume_gd;
            Constant.execRootCmd("pamodeset PA3 Treble " + volume_value);
            Preferences.savefq3gaoyin(volume_value);
            Intent intent_menu = new Intent("com.sylanor.effect.updateui");
            sendBroadcast(intent_menu);
        }

        @Override
        public void setgaovolume4(int volume) throws RemoteException {//设置分区四高音
            if (volume < 0 || volume > 100) {
                return;
            }
            int volume_value = Math.round((float) volume * (Constant.max_volume_gd - Constant.min_volume_gd) / 100) + Constant.min_volume_gd;
            Constant.execRootCmd("pamodeset PA4 Treble " + volume_value);
            Preferences.savefq4gaoyin(volume_value);
            Intent intent_menu = new Intent("com.sylanor.effect.updateui");
            sendBroadcast(intent_menu);
        }

        @Override
        public void setdivolume3(int volume) throws RemoteException {//设置分区三低音
            if (volume < 0 || volume > 100) {
                return;
            }
            // Zone-three bass: same mapping, sent to PA3.
            int volume_value = Math.round((float) volume * (Constant.max_volume_gd - Constant.min_volume_gd) / 100) + Constant.min_volume_gd;
            Constant.execRootCmd("pamodeset PA3 Bass " + volume_value);
            Preferences.savefq3diyin(volume_value);
            Intent intent_menu = new Intent("com.sylanor.effect.updateui");
            sendBroadcast(intent_menu);
        }

        @Override
        public void setdivolume4(int volume) throws RemoteException {//设置分区四低音
            if (volume < 0 || volume > 100) {
                return;
            }
            int volume_value = Math.round((float) volume * (Constant.max_volume_gd - Constant.min_volume_gd) / 100) + Constant.min_volume_gd;
            Constant.execRootCmd("pamodeset PA4 Bass " + volume_value);
            Preferences.savefq4diyin(volume_value);
            Intent intent_menu = new Intent("com.sylanor.effect.updateui");
            sendBroadcast(intent_menu);
        }

        @Override
        public int getgaovolume3() throws RemoteException {//获取分区三高音音量
            int value = Preferences.getfq3gaoyin();
            // Zone-three treble, read back with the shared treble/bass inverse.
            return Double.valueOf((float) (value - Constant.min_volume_gd) / (Constant.max_volume_gd - Constant.min_volume_gd) * 100).intValue();
        }

        @Override
        public int getgaovolume4() throws RemoteException {//获取分区四高音音量
            int value = Preferences.getfq4gaoyin();
            return Double.valueOf((float) (value - Constant.min_volume_gd) / (Constant.max_volume_gd - Constant.min_volume_gd) * 100).intValue();
        }

        @Override
        public int getdivolume3() throws RemoteException {//获取分区三低音音量
            int value = Preferences.getfq3diyin();
            return Double.valueOf((float) (value - Constant.min_volume_gd) / (Constant.max_volume_gd - Constant.min_volume_gd) * 100).intValue();
        }

        @Override
        public int getdivolume4() throws RemoteException {//获取分区四低音音量
            int value = Preferences.getfq4diyin();
            return Double.valueOf((float) (value - Constant.min_volume_gd) / (Constant.max_volume_gd - Constant.min_volume_gd) * 100).intValue();
        }
    };

    /**
     * Picks the dialog class from the stored device type, builds it with the application context
     * on first use, then toggles it: a showing dialog is dismissed and a hidden one is shown. A
     * device type that matches no branch does nothing.
     */
    Runnable showdialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (Preferences.getDeviceType().equals("3566")) {
                if (dialog_effect_3566 == null) {
                    dialog_effect_3566 = new effectDialog_3566(getApplicationContext());
                }
                if (dialog_effect_3566.isShowing()) {
                    dialog_effect_3566.dismiss();
                } else {
                    dialog_effect_3566.show();
                }
            } else if (Preferences.getDeviceType().equals("")) {
                if (dialog_effect == null) {
                    dialog_effect = new effectDialog(getApplicationContext());
                }
                if (dialog_effect.isShowing()) {
                    dialog_effect.dismiss();
                } else {
                    dialog_effect.show();
                }
            } else if (Preferences.getDeviceType().equals("") || Preferences.getDeviceType().equals("")) {
                if (dialog_effect_u6 == null) {
                    dialog_effect_u6 = new effectDialog_u6(getApplicationContext());
                }
                if (dialog_effect_u6.isShowing()) {
                    dialog_effect_u6.dismiss();
                } else {
                    dialog_effect_u6.show();
                }
            }
        }
    };

    /**
     * Shared by the polling loops in initAllVolumeData and the version check in changeSources. The
     * loops run while count < 10, and the receiver sets count to 20, which ends any running loop
     * and keeps later version frames from re-triggering initrunnable (unless the version is below
     * 32).
     */
    int count = 0;
    //发送开机初始化广播
    Runnable initrunnable = new Runnable() {
        @Override
        public void run() {
            // Run on kgxuanfuinfo.mExecutor from changeSources. It sends nine frames 500 ms apart,
            // about four seconds in all, and picks the second frame by the stored switch state.
            sendBroadcast(new byte[]{});
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (Preferences.getSwitchOnOff()) {
                sendBroadcast(new byte[]{});
            } else {
                sendBroadcast(new byte[]{});
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendBroadcast(new byte[]{});
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendBroadcast(new byte[]{});
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendBroadcast(new byte[]{});
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendBroadcast(new byte[]{});
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendBroadcast(new byte[]{});
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendBroadcast(new byte[]{});
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendBroadcast(new byte[]{});
        }
    };
    /**
     * Registered only through initBroadcast, so it exists as a receiver only for the device types
     * whose initAllVolumeData branch calls that method.
     */
    private changeSources changeSourcesReceiver = new changeSources();

    private class changeSources extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.i("", action);
            // Serial-data path: only frames longer than 7 bytes that start with 0xFB are read, and
            // byte 7 selects the frame type.
            if (action.equals(GETBUFFER_ACTION)) {
                byte[] dealwithbuffer = intent.getByteArrayExtra(buffername);
                if (dealwithbuffer.length > 7) {
                    final int begincode = dealwithbuffer[0] & 0xff;//判断帧头
                    if (begincode == 0xfb) {//同一帧头收到的数据
                        Log.i("", bytesToHex(dealwithbuffer, 8));
                        // Any valid frame marks the device as present for isKgdevice and sends a
                        // UI-update broadcast before the type is examined.
                        Constant.contantsKG = true;
                        Intent intent_updateui = new Intent("");
                        sendBroadcast(intent_updateui);
                        //根据最后一个字节判断收到的数据类型
                        int frameType = dealwithbuffer[7] & 0xff;
                        // Version frame: byte 2 is the version and byte 3 is the mute state (0x01
                        // means true, anything else false).
                        if (frameType == 0xfc) {//收到的是版本号
                            int version = dealwithbuffer[2] & 0xff;//收到的版本号信息
                            int jingyin = dealwithbuffer[3] & 0xff;
                            if (jingyin == 0x01) {
                                Preferences.savejingyin(true);
                            } else {
                                Preferences.savejingyin(false);
                            }
                            // Runs initrunnable on the first version frame (count still below 20)
                            // and, for versions below 32, on every version frame. Setting count to
                            // 20 also stops the polling loop.
                            if (version < 32 || count < 20) {
                                count = 20;
                                // initrunnable sleeps between sends on the executor, so the
                                // receiver's onReceive returns without waiting.
                                kgxuanfuinfo.mExecutor.execute(initrunnable);
                            }
                            Log.i("", "" + version + "" + jingyin);
                        } else if (frameType == 0xfe) {
                            // Status frame: bytes 1-4 are the mic, treble, bass and reverb levels,
                            // stored raw in the hardware ranges that the getters scale back to
                            // 0-100. Byte 5 is the switch state.
                            int huatong = dealwithbuffer[1] & 0xff;
                            int gaoyin = dealwithbuffer[2] & 0xff;
                            int diyin = dealwithbuffer[3] & 0xff;
                            int hunxiang = dealwithbuffer[4] & 0xff;
                            int switchOnOff = dealwithbuffer[5] & 0xff;

                            if (switchOnOff == 0x01) {
                                Preferences.saveSwitchOnOff(true);
                            } else {
                                Preferences.saveSwitchOnOff(false);
                            }
                            Preferences.savehuatong(huatong);
                            Preferences.savegaoyin(gaoyin);
                            Preferences.savediyin(diyin);
                            Preferences.savehunxiang(hunxiang);
                            Log.i("", "" + huatong + "" + gaoyin + "" + diyin + "" + hunxiang + "" + switchOnOff);
                        } else if (frameType == 0xfd) {
                            // Mic-status frame: byte 1 is kept in Constant.huatongStatus, with the
                            // meanings the log text lists.
                            Constant.huatongStatus = dealwithbuffer[1] & 0xff;
                            Log.i("", "0:没有话筒打开   1:话筒1打开   2:话筒2打开    3:两个话筒打开 ；话筒状态:" + Constant.huatongStatus);
                        }
                    }
                }
            } else if ("".equals(action)) {
                // This action switches the voice flag on. It then creates the floating image once,
                // if overlays are allowed (checked with Settings.canDrawOverlays from API 23,
                // always allowed before), the floating-window preference is on, and the model and
                // brand checks pass.
                Preferences.saveVoiceOnOff(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(context)) {
                        if (ListenerReceiver.mWinImage == null && Preferences.getZmxfq()) {
                            if (!Build.MODEL.equals("") && !Build.BRAND.equals("")) {
                                ListenerReceiver.mWinImage = new NewWinImage(context);
                            }
                        }
                    }
                } else {
                    if (ListenerReceiver.mWinImage == null && Preferences.getZmxfq()) {
                        if (!Build.MODEL.equals("") && !Build.BRAND.equals("")) {
                            ListenerReceiver.mWinImage = new NewWinImage(context);
                        }
                    }
                }
            } else if ("com.sylanor.audiosource.local".equals(action) || "com.sylanor.audiosource.bluetooth".equals(action) || "".equals(action)) {
                // The local and bluetooth source actions, among others, switch the voice flag off.
                Preferences.saveVoiceOnOff(false);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("", "kgAidlService is start");
        // If the serial-port app is installed, this service leaves the port to that app, and
        // sendBroadcast(byte[]) falls back to intents. Otherwise it opens the port itself and
        // feeds the received bytes into dataReceiverListener_485_YJY.
        if (Constant.isApplicationAvilible("com.sylanor.serialportapi") || Constant.isApplicationAvilible("")) {
            kgxuanfuinfo.mAndroidportUtil = null;
        } else {
            kgxuanfuinfo.mAndroidportUtil = new AndroidportUtil();
            try {
                if (kgxuanfuinfo.mAndroidportUtil.openCOM()) {
                    kgxuanfuinfo.mAndroidportUtil.setOnDataReceiverListener(dataReceiverListener_485_YJY);
                } else {
                    // A failed open sets the util back to null, which every writer in this file
                    // checks before sending.
                    kgxuanfuinfo.mAndroidportUtil = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Must exist before any showdialog call posts to it.
        mhandler = new Handler();
        // Both binds are asynchronous. The return values are ignored here, and the fields are
        // filled later by the two ServiceConnections.
        getAudiosourceapi();
        getmusicplayer();
        // Replays the stored settings and, for some device types, registers changeSources and
        // starts polling.
        initAllVolumeData();
        // For 3566, a dialog is rebuilt only when an earlier instance left one in the static
        // field; otherwise showdialogRunnable creates it on demand.
        if (Preferences.getDeviceType().equals("3566")) {
            if (dialog_effect_3566 != null) {
                dialog_effect_3566 = null;
                dialog_effect_3566 = new effectDialog_3566(getApplicationContext());
            }
        } else if (Preferences.getDeviceType().equals("")) {
            dialog_effect = new effectDialog(getApplicationContext());

        } else if (Preferences.getDeviceType().equals("") || Preferences.getDeviceType().equals("")) {
            dialog_effect_u6 = new effectDialog_u6(getApplicationContext());
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {//设置前台服务
        // From API 26 the service moves itself to the foreground under a low-importance channel
        // with no sound. Earlier versions skip this and just return the default start behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "my_channel_01_yjy";
            String channelName = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setSound(null, null);
            mChannel.setDescription("");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{});
            manager.createNotificationChannel(mChannel);
            Notification.Builder builder = new Notification.Builder(this)
                    .setOnlyAlertOnce(true)
                    .setDefaults(8)
                    .setContentTitle("")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId(channelId);
            // Notification id 1 is reused on every start command, so repeated starts replace one
            // notification instead of adding more.
            startForeground(1, builder.build());

        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Pushes the stored settings to the amplifiers at start. For each device type, all of its
     * pamodeset lines are joined with newline separators and passed to execRootCmd in a single
     * call.
     */
    private void initAllVolumeData() {
        StringBuilder initstring = new StringBuilder();
        if (Preferences.getDeviceType().equals("3566")) {//3566板子的命令
            // Registers changeSources before polling starts, so replies to the first poll can be
            // received.
            initBroadcast();
            // Polls every 5 s while count < 10, which means at most ten sends if nothing else
            // changes count. A version reply sets count to 20 and ends the loop early.
            if (!isQuerying) {//如果没有在查询
                isQuerying = true;
                kgxuanfuinfo.mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        while (count < 10) {
                            Log.i("", "查询执行次数:" + count);
                            sendBroadcast(new byte[]{});
                            count++;
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Cleared only when the loop ends, so a second initAllVolumeData call
                        // during polling does not start another loop.
                        isQuerying = false;
                    }
                });
            }
            //初始化分区一到分区四 总音量 高音 低音
            Constant.execRootCmd(initstring.append("pamodeset PA1 Treble ").append(Preferences.getfq1gaoyin()).append(" \n")
                    .append("pamodeset PA1 Bass ").append(Preferences.getfq1diyin()).append(" \n")
                    .append("pamodeset PA1 Volume ").append(Preferences.getfq1ZongYin()).append(" \n")
                    .append("pamodeset PA2 Treble ").append(Preferences.getfq2gaoyin()).append(" \n")
                    .append("pamodeset PA2 Bass ").append(Preferences.getfq2diyin()).append(" \n")
                    .append("pamodeset PA2 Volume ").append(Preferences.getfq2ZongYin()).append(" \n")
                    .append("pamodeset PA3 Treble ").append(Preferences.getfq3gaoyin()).append(" \n")
                    .append("pamodeset PA3 Bass ").append(Preferences.getfq3diyin()).append(" \n")
                    .append("pamodeset PA3 Volume ").append(Preferences.getfq3ZongYin()).append(" \n")
                    .append("pamodeset PA4 Treble ").append(Preferences.getfq4gaoyin()).append(" \n")
                    .append("pamodeset PA4 Bass ").append(Preferences.getfq4diyin()).append(" \n")
                    .append("pamodeset PA4 Volume ").append(Preferences.getfq4ZongYin()).append(" \n").toString());
            // A stored total of 1 is the muted marker that setPAxvolume writes, so the speaker
            // lock is restored for those zones. ismuteN is set to match, so the next non-zero
            // setPAxvolume unlocks.
            if (Preferences.getfq1ZongYin() == 1) {
                Constant.ismute1 = true;
                Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk1_lock_mute");
            }
            if (Preferences.getfq2ZongYin() == 1) {
                Constant.ismute2 = true;
                Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk2_lock_mute");
            }
            if (Preferences.getfq3ZongYin() == 1) {
                Constant.ismute3 = true;
                Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk3_lock_mute");
            }
            if (Preferences.getfq4ZongYin() == 1) {
                Constant.ismute4 = true;
                Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk4_lock_mute");
            }
        } else if (Preferences.getDeviceType().equals("")) {
            // Same registration and polling as the 3566 branch. This branch programs only zones
            // one and two, and includes the left and right levels.
            initBroadcast();
            if (!isQuerying) {//如果没有在查询
                isQuerying = true;
                kgxuanfuinfo.mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        while (count < 10) {
                            Log.i("", "查询执行次数:" + count);
                            sendBroadcast(new byte[]{});
                            count++;
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        isQuerying = false;
                    }
                });
            }
            //初始化分区一 二 高音 低音 左右声道
            initstring.append("pamodeset PA1 Treble ");
            // Values come straight from preferences in hardware units, as the channel and tone
            // setters stored them.
            initstring.append(Preferences.getfq1gaoyin());
            initstring.append(" \n");
            initstring.append("pamodeset PA1 Bass ");
            initstring.append(Preferences.getfq1diyin());
            initstring.append(" \n");
            initstring.append("pamodeset PA1 SpeakerVolumeL ");
            initstring.append(Preferences.getfq1zousheng());
            initstring.append(" \n");
            initstring.append("pamodeset PA1 SpeakerVolumeR ");
            initstring.append(Preferences.getfq1yousheng());
            initstring.append(" \n");
            // The zone totals are fixed here instead of read from the fqNZongYin preferences, so
            // setPA1volume levels are not restored in this branch.
            initstring.append("pamodeset PA1 Volume 64");//总音量默认设置为64
            initstring.append(" \n");
            //分区2
            initstring.append("pamodeset PA2 Treble ");
            initstring.append(Preferences.getfq2gaoyin());
            initstring.append(" \n");
            initstring.append("pamodeset PA2 Bass ");
            initstring.append(Preferences.getfq2diyin());
            initstring.append(" \n");
            initstring.append("pamodeset PA2 SpeakerVolumeL ");
            initstring.append(Preferences.getfq2zousheng());
            initstring.append(" \n");
            initstring.append("pamodeset PA2 SpeakerVolumeR ");
            initstring.append(Preferences.getfq2yousheng());
            initstring.append(" \n");
            initstring.append("pamodeset PA2 Volume 64");//总音量默认设置为64
            initstring.append(" \n");
            // A channel stored as 0 (what the channel setters persist on mute) gets a mute line
            // appended after its level line in the same command, and its in-memory flag is
            // restored.
            if (Preferences.getfq1zousheng() == 0) {//左声道静音
                Constant.isZuoshengdaoMute = true;
                initstring.append("pamodeset PA1 SpeakerVolumeL mute");
                initstring.append(" \n");
            }
            if (Preferences.getfq1yousheng() == 0) {//右声道静音
                Constant.isYuoshengdaoMute = true;
                initstring.append("pamodeset PA1 SpeakerVolumeR mute");
                initstring.append(" \n");
            }
            if (Preferences.getfq2zousheng() == 0) {//左声道静音
                Constant.isZuoshengdaoMute_fq2 = true;
                initstring.append("pamodeset PA2 SpeakerVolumeL mute");
                initstring.append(" \n");
            }
            if (Preferences.getfq2yousheng() == 0) {//右声道静音
                Constant.isYuoshengdaoMute_fq2 = true;
                initstring.append("pamodeset PA2 SpeakerVolumeR mute");
                initstring.append(" \n");
            }
            // Executed once here and again from the delayed thread below.
            Constant.execRootCmd(initstring.toString());
            // The same command runs again after 10 s on a new thread. Nothing appends to the
            // builder after the first execRootCmd, so both runs send identical text.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("", "10秒后再次执行，确保音量设置正确");
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.i("", "");
                    Constant.execRootCmd(initstring.toString());
                }
            }).start();
        } else if (Preferences.getDeviceType().equals("") || Preferences.getDeviceType().equals("")) {
            // One zone only, read from the u6 preferences. This branch does not register a
            // receiver or poll, which is why onDestroy's unregister condition leaves these types
            // out.
            initstring.append("pamodeset PA1 Volume 64");//总音量默认设置为64
            initstring.append(" \n");
            initstring.append("pamodeset PA1 SpeakerVolumeL ");
            initstring.append(Preferences.getu6_zousheng());
            initstring.append(" \n");
            initstring.append("pamodeset PA1 SpeakerVolumeR ");
            initstring.append(Preferences.getu6_yousheng());
            initstring.append(" \n");

            initstring.append("pamodeset PA1 Treble ");
            initstring.append(Preferences.getu6_gaoyin());
            initstring.append(" \n");
            initstring.append("pamodeset PA1 Bass ");
            initstring.append(Preferences.getu6_diyin());
            initstring.append(" \n");
            // Zero-stored channels get their mute line appended after the level lines, as in the
            // two-zone branch.
            if (Preferences.getu6_zousheng() == 0) {//左声道静音
                Constant.isZuoshengdaoMute = true;
                initstring.append("pamodeset PA1 SpeakerVolumeL mute");
                initstring.append(" \n");
            }
            if (Preferences.getu6_yousheng() == 0) {//右声道静音
                Constant.isYuoshengdaoMute = true;
                initstring.append("pamodeset PA1 SpeakerVolumeR mute");
                initstring.append(" \n");
            }
            Constant.execRootCmd(initstring.toString());
        }
    }

    /**
     * Registers five actions, among them the serial-data action and the local and bluetooth source
     * actions. onDestroy unregisters under a device-type check that mirrors the two branches that
     * call this.
     */
    public void initBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(GETBUFFER_ACTION);
        filter.addAction("");
        filter.addAction("com.sylanor.audiosource.local");
        filter.addAction("com.sylanor.audiosource.bluetooth");
        filter.addAction("");
        registerReceiver(changeSourcesReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("", "kgAidlService is destroy");
        // The audio-source callback is unregistered and both services are unbound, then the
        // list-sending executor is stopped and the port is closed.
        unbindservice_audio();
        unbindservice();
        // shutdown lets a title dump that is already queued finish. A later 0x3B or 0x97 request
        // would throw RejectedExecutionException, which analysisbytedata's catch logs.
        sendpoolExecutor.shutdown();
        if (kgxuanfuinfo.mAndroidportUtil != null) {
            try {
                kgxuanfuinfo.mAndroidportUtil.closeCOM();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Mirrors the device types whose initAllVolumeData branch called initBroadcast;
        // unregistering a receiver that was never registered throws.
        if (Preferences.getDeviceType().equals("") || Preferences.getDeviceType().equals("3566")) {//这两种设备注册了广播
            unregisterReceiver(changeSourcesReceiver);
        }
    }

    /**
     * Formats the first length bytes as upper-case hex, two digits each, and length 0 means the
     * whole array. For example, {0x0A, 0xFB} gives "0AFB". A length larger than the array throws.
     */
    public String bytesToHex(byte[] bytes, int length) {
        StringBuffer hex = new StringBuffer(bytes.length);
        if (length == 0) {
            length = bytes.length;
        }
        for (int i = 0; i < length; i++) {
            // Masking with 0xff turns negative bytes into 0..255 first, so 0xFB prints as FB, not
            // as a sign-extended value.
            int digital = bytes[i] & 0xff;
            String hexstring = Integer.toHexString(digital).toUpperCase();
            if (hexstring.length() < 2) {
                hex.append(0);
            }
            hex.append(hexstring);
        }
        return hex.toString();
    }


    /**
     * Null until onServiceConnected runs, and null again after a disconnect or unbind, so every
     * caller checks for null.
     */
    private audioSourceApi audiosourceapi = null;
    /**
     * Registered in onServiceConnected; keeps the voice flag and the double-zone flag in step with
     * changes made outside this service.
     */
    audioSourceCallback.Stub callback = new audioSourceCallback.Stub() {

        @Override
        public void audioSourceChange(int audioSource) throws RemoteException {
            // Only source 4, the one openkg selects, counts as karaoke mode.
            if (audioSource != 4) {
                Preferences.saveVoiceOnOff(false);
            } else {
                Preferences.saveVoiceOnOff(true);
            }
        }

        @Override
        public void audioSource2Change(int audioSource) throws RemoteException {

        }

        @Override
        public void doublezonecallback(boolean isOpen) throws RemoteException {
            // openkg and closekg read this to decide whether PA2 follows PA1 on the fallback path.
            Constant.isOpen = isOpen;
        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Seeds both flags from the service's current state, then registers the callback for
            // later changes.
            audiosourceapi = audioSourceApi.Stub.asInterface(iBinder);
            try {
                Constant.isOpen = audiosourceapi.isDoubleZoneOpen();
                if (audiosourceapi.getAudioSource() == 4) {
                    Preferences.saveVoiceOnOff(true);
                } else {
                    Preferences.saveVoiceOnOff(false);
                }
                audiosourceapi.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the field makes the next getAudiosourceapi call bind again.
            audiosourceapi = null;
        }
    };

    public void unbindservice_audio() {
        try {
            // The callback is unregistered while the interface is still held, before unbinding
            // releases it.
            if (audiosourceapi != null) {
                audiosourceapi.unregisterCallback(callback);
            }
            unbindService(connection);// bound in getAudiosourceapi, connected or not
            audiosourceapi = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public audioSourceApi getAudiosourceapi() {
        try {
            // Binds only when not connected. Each call made before the connection completes issues
            // another bindService with the same connection.
            if (audiosourceapi == null) {
                Intent intent = new Intent();
                intent.setAction("com.sylanor.tv.launcher.ACTION.audiosource");
                intent.setPackage("");
                bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the current reference, which is still null right after the first bind.
        return audiosourceapi;
    }


    /**
     * Filled by connection_music. Every getmusicplayer call rebinds if this is null, so serial
     * commands can trigger a bind.
     */
    private IMusicplayerInterface musicservice = null;
    private ServiceConnection connection_music = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            musicservice = IMusicplayerInterface.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            musicservice = null;
        }
    };


    public void unbindservice() {
        try {
            // Unbinding fails if no bind was made; the exception is logged.
            unbindService(connection_music);// bound in getmusicplayer, connected or not
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IMusicplayerInterface getmusicplayer() {
        try {
            // Same lazy bind as getAudiosourceapi, aimed at the music player package.
            if (musicservice == null) {
                Intent intent = new Intent();
                intent.setAction("com.sylanor.musicplayer.ACTION.musicplayerAidl");
                intent.setPackage("com.sylanor.musicplayer");
                bindService(intent, connection_music, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicservice;
    }

    //设置媒体音量
    public void setVolume(int level) {
        // level is on a 15-step scale and is stretched onto streams with more steps. For example,
        // level 8 on a 30-step stream becomes 16, and 15 always reaches the maximum. On streams
        // with 15 or fewer steps the level is used unchanged.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxvolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (maxvolume > 15) {
            level = level * maxvolume / 15;//总共15个等级音量
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, AudioManager.FLAG_SHOW_UI);
    }

    //按设备类型设置闹钟或通知音量
    public void setVolumenew(int level) {
        // Same 15-step stretch as setVolume, applied to the alarm or the notification stream,
        // chosen by the stored device type.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int streamtype;
        if (Preferences.getDeviceType().equals("")) {
            streamtype = AudioManager.STREAM_ALARM;
        } else {
            streamtype = AudioManager.STREAM_NOTIFICATION;
        }
        int maxvolume = audioManager.getStreamMaxVolume(streamtype);
        if (maxvolume > 15) {
            level = level * maxvolume / 15;//总共15个等级音量
        }
        Log.d("setVolumenew", "volume" + level + " maxvolume" + maxvolume);
        audioManager.setStreamVolume(streamtype, level, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Holds at most 2048 unparsed bytes; the parser always works on the bytes from index 0 up to
     * size.
     */
    byte[] buffer = new byte[1024 * 2];//接收串口数据的数组
    /**
     * Both the fill level and the next write position. regetbyte and resetbyte lower it as frames
     * are consumed.
     */
    int size = 0;//接收到的串口数据存放在byte[] buffer的哪个index

    /**
     * Runs on the port's receive thread and appends each chunk at size. A chunk that would
     * overflow the 2048-byte buffer makes arraycopy throw, and then the buffer is replaced and
     * emptied, dropping any partial frame.
     */
    OnDataReceiverListener dataReceiverListener_485_YJY = (data, length) -> {
        WeakReference<byte[]> weakbuffer = new WeakReference<>(data);
        try {//加try catch 报错不会闪退
            System.arraycopy(weakbuffer.get(), 0, buffer, this.size, length);
            this.size += length;
        } catch (Exception e) {
            buffer = new byte[1024 * 2];
            this.size = 0;
            e.printStackTrace();
        }
        // Six bytes is the shortest frame, so parsing waits until at least that many are held.
        if (this.size >= 6) {//数据长度够了开始解析
            analysisbytedata();
        }
    };

    /**
     * Single-threaded, so the list dumps for 0x3B and 0x97 run one after another without blocking
     * the receive thread.
     */
    ExecutorService sendpoolExecutor = Executors.newSingleThreadExecutor();

    //解析处理485口数据
    private void analysisbytedata() {
        // Parses the frame at buffer[0]. Layout: byte 0 start marker, 1 room, 2 function, 3 group,
        // 4 checksum, 5 end marker; variable-length frames add a big-endian length in bytes 6-7
        // and a payload from byte 8. Each handled frame is removed by regetbyte, which recurses
        // while six or more bytes remain, so one call can consume several frames.
        boolean otherAddress = false;//不是发给本机的指令
        try {
            // Bytes before a start marker are discarded up to the next marker, and parsing resumes
            // only if six bytes remain after that.
            if (buffer[0] != Constant.FUN_START) {//第一个元素不是帧头，就先清掉帧头前面的元素
                resetbyte();
                if (size >= 6) analysisbytedata();// a whole frame may follow the skipped bytes
                return;
            }
            //校验和：帧头+地址+功能码的累加值取低8位，校验不过或帧尾不对就丢掉这6个字节重新解析
            int checksum = (Constant.FUN_START + (buffer[1] & 0xff) + (buffer[2] & 0xff)) & 0xff;
            // Example: room 0x01 and function 0x26 need byte 4 to equal the low byte of FUN_START
            // + 0x27. A bad checksum or end marker drops six bytes, not the whole buffer, and the
            // next pass looks for a start marker again.
            if (checksum != (buffer[4] & 0xff) || buffer[5] != Constant.FUN_END) {
                regetbyte(6);
                return;
            }
            //过滤收到的和房间号 组号不相同的指令 如果收到的是房间号或者组号是0的就支持
            if (((buffer[1] & 0xff) != Preferences.getRoomid()) || ((buffer[3] & 0xff) != Preferences.getGroupid())) {
                // Reached when room or group differ. Frames with room 0 and this group, or with
                // room and group both 0, are still accepted as broadcasts. Anything else belongs
                // to another device and is skipped by its length, not acted on.
                if ((buffer[1] != 0) || ((buffer[3] & 0xff) != Preferences.getGroupid())) {
                    if ((buffer[1] != 0) || (buffer[3] != 0)) {
                        // Setting otherAddress stops the command dispatch below; the code here
                        // only decides how many bytes to drop.
                        otherAddress = true;
                        // Same sum as the checksum above, here compared as a signed byte with byte
                        // 4.
                        byte fun_check = (byte) (Constant.FUN_START + (buffer[1]) + (buffer[2]) & 0xff);
                        // A power-on announcement (FUN_KEY_53) with a valid checksum re-addresses
                        // this unit: it takes the sender's room and group, and the frame is later
                        // dropped as six bytes.
                        if (buffer[2] == Constant.FUN_KEY_53 && buffer[4] == fun_check) {//收到的是开机广播且校验一致
                            //解析成功，刷新存储的房间号组号
                            Preferences.saveRoomid(buffer[1] & 0xff);
                            Preferences.saveGroupid(buffer[3] & 0xff);
                        } else if ((buffer[2] != (byte) 0x98) && (buffer[2] != (byte) 0xB0) && (buffer[2] != 0x3C)) {//如果收到的是可变长度的字符串
                            // 0xA0 frames are measured by decoding the whole buffer as UTF-8. With
                            // at least two "@@" separators, the frame is taken as 10 bytes plus
                            // the UTF-8 length of the second segment. With none, bytes 6-7 give
                            // the payload length.
                            if (buffer[2] == (byte) 0xA0) {
                                try {
                                    String text = new String(buffer, "UTF-8");//使用utf-8解码数据才不会乱码
                                    String[] parts = text.split("@@");
                                    if (parts.length > 2) {
                                        regetbyte(10 + parts[1].getBytes("UTF-8").length);
                                        return;
                                    }
                                    if (size >= 8 && !text.contains("@@")) {
                                        // Example: bytes 6-7 of 0x01 0x02 give (0x01 << 8) + 0x02
                                        // = 258, so the frame spans 266 bytes. The & 0xffff keeps
                                        // a sign-extended high byte positive, so a high byte of
                                        // 0x80 gives 32768.
                                        int payloadLength = ((buffer[6] << 8) & 0xffff) + (buffer[7] & 0xff);
                                        // While the payload is incomplete nothing is dropped. The
                                        // final drop step also skips these codes, so the bytes
                                        // wait for the next chunk.
                                        if (size >= (8 + payloadLength)) {
                                            regetbyte(8 + payloadLength);
                                            return;
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    // A decoding failure drops eight bytes and stops this pass.
                                    regetbyte(8);
                                    return;
                                }
                            } else if ((buffer[2] == (byte) 0xA1) || (buffer[2] == 0x3D) || (buffer[2] == (byte) 0xB1)) {
                                if (size >= (8 + (((buffer[6] << 8) & 0xffff) + (buffer[7] & 0xff)))) {
                                    regetbyte(8 + (((buffer[6] << 8) & 0xffff) + (buffer[7] & 0xff)));
                                    return;
                                }
                            }
                        } else {//收到的是固定长度字符串
                            // Fixed eight-byte foreign frames wait until eight bytes are present
                            // and are then dropped.
                            if (size >= 8) {
                                regetbyte(8);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during framing returns without dispatching and leaves the buffer as it
            // is until more bytes arrive.
            e.printStackTrace();
            return;
        }
        // Dispatch by function code. Byte comparisons are signed, so codes 0x80 and above are
        // negative and only match the cases with a (byte) cast, never the positive ranges.
        if (!otherAddress) {
            try {
                // The code itself is the level on setVolume's 15-step scale; for example, 0x0A
                // sets level 10 on the music stream.
                if (buffer[2] >= Constant.FUN_KEY_01 && buffer[2] <= 0x0F) {//调节音量
                    setVolume(buffer[2] & 0xff);
                } else if (buffer[2] >= 0x10 && buffer[2] <= 0x1F) {//按设备类型调节音量
                    setVolumenew(buffer[2] & 0x0F);
                } else if (buffer[2] == 0x20) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().previousnew();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x21) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().nextnew();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x22) {
                    try {
                        if (getmusicplayer() != null) {
                            // 0x22 through 0x25 set play modes 3, 2, 1 and 0, in that order.
                            getmusicplayer().setplayModenew(3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x23) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().setplayModenew(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x24) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().setplayModenew(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x25) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().setplayModenew(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x26) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().playnew();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x27) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().pausenew();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x28) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().stopnew();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x29) {
                    try {
                        // 0x29 and 0x2A step the music stream up or down one notch and show the
                        // system volume UI.
                        AudioManager audioManager = (AudioManager) kgxuanfuinfo.getInstance().getSystemService(Context
                                .AUDIO_SERVICE);
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager
                                .FLAG_SHOW_UI);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x2A) {
                    try {
                        AudioManager audioManager = (AudioManager) kgxuanfuinfo.getInstance().getSystemService(Context
                                .AUDIO_SERVICE);
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager
                                .FLAG_SHOW_UI);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x2B) {
                    // 0x2B, 0x2C, 0x2E and 0x2F select list types 2, 3, 4 and 1, then start
                    // playback.
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().setplaylisttypenew(2);
                            getmusicplayer().playnew();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x2C) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().setplaylisttypenew(3);
                            getmusicplayer().playnew();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x2D) {
                    // Status replies go only to frames addressed to a room (byte 1 non-zero), so
                    // broadcast frames get no answer.
                    if (buffer[1] != 0) {
                        // The reply starts with the six header bytes received, copied now before
                        // later frames overwrite buffer, followed by the UTF-8 status text.
                        byte[] byte_back = new byte[6];
                        System.arraycopy(buffer, 0, byte_back, 0, 6);
                        try {
                            if (getmusicplayer() != null) {
                                int statenew = getmusicplayer().getCurrentSatenew();
                                int modenew = getmusicplayer().getplayModenew();
                                int typenew = getmusicplayer().getplaylisttypenew();
                                String state_value = "";
                                if (statenew == 1) {
                                    state_value = "";
                                } else if (statenew == 2) {
                                    state_value = "";
                                } else {
                                    state_value = "";
                                }
                                String mode_value = "";
                                if (modenew == 0) {
                                    mode_value = "";
                                } else if (modenew == 1) {
                                    mode_value = "";
                                } else if (modenew == 2) {
                                    mode_value = "";
                                }
                                String banben_value = "";
                                switch (typenew) {
                                    case 1:
                                        banben_value = "";
                                        break;
                                    case 2:
                                        banben_value = "";
                                        break;
                                    case 3:
                                        banben_value = "";
                                        break;
                                }

                                String screen_state = "";
                                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                                boolean isScreenOn = pm == null ? true : pm.isScreenOn();
                                if (isScreenOn) {//亮屏状态
                                    screen_state = "";
                                } else {//灭屏状态
                                    screen_state = "";
                                }
                                int streamtype;
                                if (Preferences.getDeviceType().equals("")) {
                                    streamtype = AudioManager.STREAM_ALARM;
                                } else {
                                    streamtype = AudioManager.STREAM_NOTIFICATION;
                                }
                                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                // Volume is read from the same stream setVolumenew uses and turned
                                // into a percentage. A stream maximum of 0 would throw, and the
                                // catch below would then send nothing.
                                int current_volume = audioManager.getStreamVolume(streamtype);
                                int max_volume = audioManager.getStreamMaxVolume(streamtype);
                                String mute_value = "";
                                if (current_volume == 0 || audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {//静音
                                    mute_value = "";
                                } else {
                                    mute_value = "";
                                }
                                // The reply text is the state, mode, list-type, volume, mute and
                                // screen values, mostly separated by colons.
                                String back_value = state_value + ":" + mode_value + ":" + banben_value + "" + String.format("", current_volume * 100 / max_volume) + ":" + mute_value + ":" + screen_state;
                                byte[] value_bytes = back_value.getBytes("UTF-8");
                                byte[] byte_send = new byte[value_bytes.length + 6];
                                System.arraycopy(byte_back, 0, byte_send, 0, 6);
                                System.arraycopy(value_bytes, 0, byte_send, 6, value_bytes.length);
                                // Replies go out only through a directly opened port; there is no
                                // broadcast fallback here.
                                if (kgxuanfuinfo.mAndroidportUtil != null) {
                                    kgxuanfuinfo.mAndroidportUtil.sendCMDNoThread(byte_send);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (buffer[2] == 0x2E) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().setplaylisttypenew(4);
                            getmusicplayer().playnew();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x2F) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().setplaylisttypenew(1);
                            getmusicplayer().playnew();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x31) {
                    // 0x31 to 0x39 mirror 0x20 to 0x28, on the player's older methods.
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().previous();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x32) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().next();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x33) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().setplayMode(3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x34) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().setplayMode(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x35) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().setplayMode(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x36) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().setplayMode(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x37 || buffer[2] == (byte) 0x80) {
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().play();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x38 || buffer[2] == (byte) 0x81) {
                    try {
                        // The broadcast goes out first, then the player pauses and music-stream
                        // focus is requested with no listener.
                        sendBroadcast(new Intent("com.sylanor.voiceAssistant.notResumePlay"));
                        if (getmusicplayer() != null) {
                            getmusicplayer().pause();
                        }
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);//获取焦点
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x39) {
                    try {
                        sendBroadcast(new Intent("com.sylanor.voiceAssistant.notResumePlay"));
                        if (getmusicplayer() != null) {
                            getmusicplayer().stop();
                        }
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);//获取焦点
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x3A) {
                    if (buffer[1] != 0) {
                        byte[] byte_back = new byte[6];
                        System.arraycopy(buffer, 0, byte_back, 0, 6);
                        try {
                            if (getmusicplayer() != null) {
                                // Title of the current track, parsed from the player's JSON. A
                                // null or malformed reply throws and is caught, so nothing is
                                // sent.
                                String title = new Gson().fromJson(getmusicplayer().getPlayingMusic(), MusicInfo.class).getTitle();
                                byte[] value_bytes = title.getBytes("UTF-8");
                                byte[] byte_send = new byte[value_bytes.length + 6];
                                System.arraycopy(byte_back, 0, byte_send, 0, 6);
                                System.arraycopy(value_bytes, 0, byte_send, 6, value_bytes.length);
                                if (kgxuanfuinfo.mAndroidportUtil != null) {
                                    kgxuanfuinfo.mAndroidportUtil.sendCMDNoThread(byte_send);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (buffer[2] == 0x3B) {
                    if (buffer[1] != 0) {
                        byte[] byte_back = new byte[6];
                        System.arraycopy(buffer, 0, byte_back, 0, 6);
                        // Runs on sendpoolExecutor: one frame per title, one second apart, each
                        // with the copied header. Any failure reading the list ends the task
                        // without sending.
                        sendpoolExecutor.execute(() -> {
                            try {
                                if (getmusicplayer() != null) {
                                    int playlisttypenew = getmusicplayer().getplaylisttypenew();
                                    String currentMusiListJsonnew = getmusicplayer().getCurrentMusiListJsonnew(playlisttypenew);

                                    Gson gson = new Gson();
                                    List<MusicInfo> musicInfosList = gson.fromJson(currentMusiListJsonnew, new TypeToken<List<MusicInfo>>() {
                                    }.getType());
                                    for (int i = 0; i < musicInfosList.size(); i++) {
                                        try {
                                            Thread.sleep(1000);
                                            String title = musicInfosList.get(i).getTitle();
                                            byte[] value_bytes = title.getBytes("UTF-8");
                                            byte[] byte_send = new byte[value_bytes.length + 6];
                                            System.arraycopy(byte_back, 0, byte_send, 0, 6);
                                            System.arraycopy(value_bytes, 0, byte_send, 6, value_bytes.length);
                                            if (kgxuanfuinfo.mAndroidportUtil != null) {
                                                kgxuanfuinfo.mAndroidportUtil.sendCMDNoThread(byte_send);
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } else if (buffer[2] == 0x3C) {
                    // A fixed eight-byte frame. Bytes 6-7 are a zero-based index into the current
                    // list; an index out of range is ignored, and the frame is dropped either way.
                    if (size >= 8) {
                        int num = ((buffer[6] << 8) & 0xffff) + (buffer[7] & 0xff);
                        try {
                            if (getmusicplayer() != null) {
                                int playlisttypenew = getmusicplayer().getplaylisttypenew();
                                String currentMusiListJsonnew = getmusicplayer().getCurrentMusiListJsonnew(playlisttypenew);
                                JSONArray jsonarraynew = new JSONArray(currentMusiListJsonnew);
                                if (jsonarraynew.length() > num) {
                                    getmusicplayer().playthisnew(jsonarraynew.getJSONObject(num).toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        regetbyte(8);
                        return;
                    }
                } else if (buffer[2] == 0x3D) {//播放指定歌单
                    // Carries a UTF-8 list name of num bytes starting at byte 8. Until all of it
                    // has arrived nothing runs, and the final step keeps the frame.
                    int num = ((buffer[6] << 8) & 0xffff) + (buffer[7] & 0xff);
                    if (size >= (8 + num)) {//判断数据是否接收够了再解析
                        String boardname = new String(buffer, 8, num, "UTF-8");
                        if (!boardname.isEmpty() && getmusicplayer() != null) {
                            getmusicplayer().playGedanMusicnew(boardname);
                        }
                        regetbyte(8 + num);
                        return;
                    }
                } else if (buffer[2] == 0x3E) {//打开双区在线音乐界面
                    try {
                        ComponentName componentName = new ComponentName("com.sylanor.musicplayer",
                                "com.sylanor.musicplayer.doubleplayer.OnlinemusicMainActivity2");
                        Intent intent = new Intent();
                        intent.setComponent(componentName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x40) {//返回键
                    // Keys, wake-up and digits go out as broadcasts through
                    // Constant.sendBroadcast, carrying the name or digit.
                    Constant.sendBroadcast("BACK");
                } else if (buffer[2] == 0x41) {// 音量+
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // Volume up and down first turn silent mode off if the music stream is at 0 or
                    // the ringer is silent. They then step the alarm or notification stream,
                    // depending on device type, and always the music stream.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 ||
                            audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {//静音
                        Constant.silentSwitchOff();
                    }
                    if ("".equals(Preferences.getDeviceType())) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE,
                                AudioManager
                                        .FLAG_SHOW_UI);
                    }
                    if ("".equals(Preferences.getDeviceType())) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_RAISE,
                                AudioManager
                                        .FLAG_SHOW_UI);
                    }
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                            AudioManager
                                    .FLAG_SHOW_UI);
                } else if (buffer[2] == 0x42) {// 音量-
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 ||
                            audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {//静音
                        Constant.silentSwitchOff();
                    }
                    if ("".equals(Preferences.getDeviceType())) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_LOWER, AudioManager
                                .FLAG_SHOW_UI);
                    }
                    if ("".equals(Preferences.getDeviceType())) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_LOWER, AudioManager
                                .FLAG_SHOW_UI);
                    }
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager
                            .FLAG_SHOW_UI);
                } else if (buffer[2] == 0x43) {// 开启静音
                    Constant.silentSwitchOn();
                } else if (buffer[2] == 0x51) {// 唤醒
                    Constant.sendBroadcast("wakeUp");
                } else if (buffer[2] == 0x52) {//关闭语音
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().stop();
                        }
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);//获取焦点
                        Constant.sendBroadcast("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x60) {
                    // 0x60 through 0x69 send the digits 0 to 9.
                    Constant.sendBroadcast("0");
                } else if (buffer[2] == 0x61) {
                    Constant.sendBroadcast("1");
                } else if (buffer[2] == 0x62) {
                    Constant.sendBroadcast("2");
                } else if (buffer[2] == 0x63) {
                    Constant.sendBroadcast("3");
                } else if (buffer[2] == 0x64) {
                    Constant.sendBroadcast("4");
                } else if (buffer[2] == 0x65) {
                    Constant.sendBroadcast("5");
                } else if (buffer[2] == 0x66) {
                    Constant.sendBroadcast("6");
                } else if (buffer[2] == 0x67) {
                    Constant.sendBroadcast("7");
                } else if (buffer[2] == 0x68) {
                    Constant.sendBroadcast("8");
                } else if (buffer[2] == 0x69) {
                    Constant.sendBroadcast("9");
                } else if (buffer[2] == 0x70) {//自定义木鱼
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().setplaylisttype(21);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x71) {//自定义木鱼
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().setplaylisttype(31);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x72) {//自定义木鱼
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().setplaylisttype(41);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x76) {
                    //不做处理
                } else if (buffer[2] == 0x77) {//打开电视音源
                    try {
                        // The first broadcast goes out, then a second one after 300 ms. The sleep
                        // runs on the receive thread, so parsing of later frames waits.
                        sendBroadcast(new Intent("android.action.YJY_HOME"));
                        Thread.sleep(300);
                        sendBroadcast(new Intent(""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == 0x78) {//打开蓝牙界面
                    try {
                        // Opens the first installed app among the candidates, then broadcasts the
                        // bluetooth source action, which changeSources turns into voice mode off.
                        if (Constant.isApplicationAvilible("")) {
                            Constant.openApp("");
                        } else if (Constant.isApplicationAvilible("com.est.bluetooth")) {
                            Constant.openApp("com.est.bluetooth");
                        } else if (Constant.isApplicationAvilible("com.sylanor.audiosourceapi")) {
                            Constant.openApp("com.sylanor.audiosourceapi");
                        } else if (Constant.isApplicationAvilible("")) {
                            Constant.openApp("");
                        }
                        sendBroadcast(new Intent("com.sylanor.audiosource.bluetooth"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == (byte) 0x90) {
                    // Older-interface status reply. Its list-type field depends on the audio
                    // source reported by the bound service, and 0 is assumed while that service is
                    // not connected.
                    if (buffer[1] != 0) {
                        byte[] byte_back = new byte[6];
                        System.arraycopy(buffer, 0, byte_back, 0, 6);
                        try {
                            if (getmusicplayer() != null) {
                                int state = getmusicplayer().getCurrentSate();
                                int mode = getmusicplayer().getplayMode();
                                int banben = getmusicplayer().getplaylisttype();
                                String state_value = "";
                                if (state == 1) {
                                    state_value = "";
                                } else if (state == 2) {
                                    state_value = "";
                                } else {
                                    state_value = "";
                                }
                                String mode_value = "";
                                if (mode == 0) {
                                    mode_value = "";
                                } else if (mode == 1) {
                                    mode_value = "";
                                } else if (mode == 2) {
                                    mode_value = "";
                                }
                                String banben_value = "";
                                int audiosource = 0;
                                if (getAudiosourceapi() != null) {
                                    audiosource = getAudiosourceapi().getAudioSource();
                                }
                                if (audiosource == 1) {
                                    switch (banben) {
                                        case 1:
                                            banben_value = "";
                                            break;
                                        case 2:
                                            banben_value = "";
                                            break;
                                        case 3:
                                            banben_value = "";
                                            break;
                                        default:
                                            banben_value = "";
                                            break;
                                    }
                                } else if (audiosource == 2) {
                                    banben_value = "";
                                } else {
                                    banben_value = "";
                                }
                                String screen_state = "";
                                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                                boolean isScreenOn = pm == null ? true : pm.isScreenOn();
                                if (isScreenOn) {//亮屏状态
                                    screen_state = "";
                                } else {//灭屏状态
                                    screen_state = "";
                                }
                                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                // Unlike 0x2D, the volume percentage here always comes from the
                                // music stream.
                                int current_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                int max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                String mute_value = "";
                                if (current_volume == 0 || audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {//静音
                                    mute_value = "";
                                } else {
                                    mute_value = "";
                                }
                                String back_value = state_value + ":" + mode_value + ":" + banben_value + "" + String.format
                                        ("", current_volume * 100 / max_volume) + ":" + mute_value + ":" + screen_state;
                                byte[] value_bytes = back_value.getBytes("UTF-8");
                                byte[] byte_send = new byte[value_bytes.length + 6];
                                System.arraycopy(byte_back, 0, byte_send, 0, 6);
                                System.arraycopy(value_bytes, 0, byte_send, 6, value_bytes.length);
                                if (kgxuanfuinfo.mAndroidportUtil != null) {
                                    kgxuanfuinfo.mAndroidportUtil.sendCMDNoThread(byte_send);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (buffer[2] == (byte) 0x91) {
                    Constant.sendBroadcast("");
                } else if (buffer[2] == (byte) 0x92) {//唤醒
                    Constant.sendBroadcast("wakeUp");
                } else if (buffer[2] == (byte) 0x93) {//打开本地音乐
                    try {
                        sendBroadcast(new Intent("com.sylanor.audiosource.local"));
                        // After the local-music broadcast, the app that is currently playing is
                        // brought forward, with the bundled player as the default.
                        if (getmusicplayer() != null && getmusicplayer().iskwplaying()) {
                            Constant.openApp("cn.kuwo.kwmusiccar");
                        } else if (getmusicplayer() != null && getmusicplayer().ismgplaying()) {
                            Constant.openApp("");
                        } else {
                            Constant.openApp("com.sylanor.musicplayer");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == (byte) 0x94) {//打开正在播放的音乐界面
                    try {
                        // Same app choice as 0x93, without the source broadcast.
                        if (getmusicplayer() != null && getmusicplayer().iskwplaying()) {
                            Constant.openApp("cn.kuwo.kwmusiccar");
                        } else if (getmusicplayer() != null && getmusicplayer().ismgplaying()) {
                            Constant.openApp("");
                        } else {
                            Constant.openApp("com.sylanor.musicplayer");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == (byte) 0x95) {//本地播放列表
                    try {
                        if (getmusicplayer() != null) {
                            getmusicplayer().setplaylisttype(11);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buffer[2] == (byte) 0x96) {
                    if (buffer[1] != 0) {
                        byte[] byte_back = new byte[6];
                        System.arraycopy(buffer, 0, byte_back, 0, 6);
                        try {
                            if (getmusicplayer() != null) {
                                String title = new Gson().fromJson(getmusicplayer().getPlayingMusic(), MusicInfo.class).getTitle();
                                byte[] value_bytes = title.getBytes("UTF-8");
                                byte[] byte_send = new byte[value_bytes.length + 6];
                                System.arraycopy(byte_back, 0, byte_send, 0, 6);
                                System.arraycopy(value_bytes, 0, byte_send, 6, value_bytes.length);
                                if (kgxuanfuinfo.mAndroidportUtil != null) {
                                    kgxuanfuinfo.mAndroidportUtil.sendCMDNoThread(byte_send);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (buffer[2] == (byte) 0x97) {
                    if (buffer[1] != 0) {
                        byte[] byte_back = new byte[6];
                        System.arraycopy(buffer, 0, byte_back, 0, 6);
                        // Older-interface list dump: same one-second pacing and copied header as
                        // 0x3B, on the same single thread.
                        sendpoolExecutor.execute(() -> {
                            try {
                                if (getmusicplayer() != null) {
                                    int playlisttype = getmusicplayer().getplaylisttype();
                                    String currentMusiListJson = getmusicplayer().getCurrentMusiListJson(playlisttype);

                                    Gson gson = new Gson();
                                    List<MusicInfo> musicInfosList = gson.fromJson(currentMusiListJson, new TypeToken<List<MusicInfo>>() {
                                    }.getType());
                                    for (int i = 0; i < musicInfosList.size(); i++) {
                                        try {
                                            Thread.sleep(1000);
                                            String title = musicInfosList.get(i).getTitle();
                                            byte[] value_bytes = title.getBytes("UTF-8");
                                            byte[] byte_send = new byte[value_bytes.length + 6];
                                            System.arraycopy(byte_back, 0, byte_send, 0, 6);
                                            System.arraycopy(value_bytes, 0, byte_send, 6, value_bytes.length);
                                            if (kgxuanfuinfo.mAndroidportUtil != null) {
                                                kgxuanfuinfo.mAndroidportUtil.sendCMDNoThread(byte_send);
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } else if (buffer[2] == (byte) 0x98) {//播放本地列表指定歌曲
                    // Older-interface counterpart of 0x3C: an index in bytes 6-7 picks the track,
                    // and eight bytes are dropped once present.
                    if (size >= 8) {
                        int num = ((buffer[6] << 8) & 0xffff) + (buffer[7] & 0xff);
                        try {
                            if (getmusicplayer() != null) {
                                int playlisttype = getmusicplayer().getplaylisttype();
                                String currentMusiListJson = getmusicplayer().getCurrentMusiListJson(playlisttype);
                                JSONArray jsonarray = new JSONArray(currentMusiListJson);
                                if (jsonarray.length() > num) {
                                    getmusicplayer().playthis(jsonarray.getJSONObject(num).toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        regetbyte(8);
                        return;
                    }
                } else if (buffer[2] == (byte) 0x99) {//向上
                    // 0x99 to 0x9E map to D-pad directions, menu and centre key broadcasts.
                    Constant.sendBroadcast("DPAD_UP");
                } else if (buffer[2] == (byte) 0x9A) {//向下
                    Constant.sendBroadcast("DPAD_DOWN");
                } else if (buffer[2] == (byte) 0x9B) {//向左
                    Constant.sendBroadcast("DPAD_LEFT");
                } else if (buffer[2] == (byte) 0x9C) {//向右
                    Constant.sendBroadcast("DPAD_RIGHT");
                } else if (buffer[2] == (byte) 0x9D) {//菜单
                    Constant.sendBroadcast("MENU");
                } else if (buffer[2] == (byte) 0x9E) {//确认
                    Constant.sendBroadcast("DPAD_CENTER");
                } else if (buffer[2] == (byte) 0x9F) {//关闭静音
                    // Turns silent mode off, the opposite of 0x43.
                    Constant.silentSwitchOff();
                } else if (buffer[2] == (byte) 0xB2) {
                    sendBroadcast(new Intent("com.sylanor.music.welcome"));
                } else if (buffer[2] == (byte) 0xA1) {//播放指定歌单
                    if (size >= (8 + (((buffer[6] << 8) & 0xffff) + (buffer[7] & 0xff)))) {//判断数据是否接收够了再解析
                        int num = ((buffer[6] << 8) & 0xffff) + (buffer[7] & 0xff);
                        String boardname = new String(buffer, 8, num, "UTF-8");
                        if (!boardname.isEmpty() && getmusicplayer() != null) {
                            getmusicplayer().playGedanMusic(boardname);
                        }
                        regetbyte(8 + num);
                        return;
                    }
                } else if (buffer[2] == (byte) 0xA2) {//双区状态
                    // Double-zone reply: the six header bytes plus one flag byte, 0x01 when double
                    // zone is on, otherwise 0x00. One device type reads persist.sys.audio.double
                    // through getprop, another asks the audio-source service, and any other type
                    // answers 0x00.
                    byte[] byte_back = new byte[7];
                    System.arraycopy(buffer, 0, byte_back, 0, 6);
                    byte_back[6] = 0x00;
                    if (Preferences.getDeviceType().equals("")) {
                        // Runs a shell process on the receive thread and reads only the first line
                        // of its output.
                        Process process = Runtime.getRuntime().exec("getprop  persist.sys.audio.double");
                        InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String info = bufferedReader.readLine();
                        bufferedReader.close();
                        process.destroy();
                        if (!info.isEmpty()) {
                            if (info.equals("1")) {
                                byte_back[6] = 0x01;
                            }
                        }
                    } else if (Preferences.getDeviceType().equals("")) {
                        boolean isdoublezone = false;
                        if (getAudiosourceapi() != null) {
                            isdoublezone = getAudiosourceapi().isDoubleZoneOpen();
                        }
                        if (isdoublezone) {
                            byte_back[6] = 0x01;
                        }
                    }

                    // Sent only through a directly opened port, like the other replies.
                    if (kgxuanfuinfo.mAndroidportUtil != null) {
                        kgxuanfuinfo.mAndroidportUtil.sendCMDNoThread(byte_back);
                    }
                } else if (buffer[2] == (byte) 0xA3) {
                    Intent intent=new Intent("");
                    sendBroadcast(intent);
                } else if (buffer[2] == (byte) 0xA4) {//关闭分区2
                    Intent intent=new Intent("com.sylanor.closezone2");
                    sendBroadcast(intent);
                }
            } catch (Exception e) {
                // A failed handler is logged and parsing still reaches the drop step below, so one
                // bad command does not stall the buffer.
                e.printStackTrace();
            }
        }
        //固定长度6字节的指令解析完后清除掉
        try {
            // Codes that measure their own length, or are still waiting for bytes, are skipped
            // here; every other code is a six-byte frame and is dropped. Frames that returned
            // earlier were already removed.
            if (buffer[2] != (byte) 0x98 &&
                    buffer[2] != (byte) 0xA0 &&
                    buffer[2] != (byte) 0xB1 &&
                    buffer[2] != (byte) 0xA1 &&
                    buffer[2] != (byte) 0xB0 &&
                    buffer[2] != 0x3C &&
                    buffer[2] != 0x3D) {
                regetbyte(6);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //重置数组 当size>=6的时候再次解析
    private void regetbyte(int getsize) {
        // Drops the first getsize bytes by shifting the rest of the 2048-byte array to the front,
        // and the vacated tail becomes zeros. For example, with size 14 and getsize 6, bytes 6-13
        // move to 0-7 and size becomes 8, which is enough to parse again.
        byte[] result = new byte[buffer.length];
        //从getsize开始把剩余数据拷贝到数组开头
        System.arraycopy(buffer, getsize, result, 0, buffer.length - getsize);
        System.arraycopy(result, 0, buffer, 0, buffer.length);
        size -= getsize;
        Log.e("serialportservices", "解析完毕清除掉解析过的数据 size:" + size + " getsize:" + getsize);
        //如果size>=6的时候，说明数据buff可能还有有用的，继续解析
        if (size >= 6) {
            // Each remaining frame adds one recursion level, until fewer than six bytes are left.
            analysisbytedata();
        }
    }

    //遍历数组，去掉不合法的数据
    private void resetbyte() {
        // Searches from index 1 up to size for the next start marker and moves that tail to the
        // front. For example, size 9 with a marker at index 3 leaves 6 bytes.
        try {
            Log.e("serialportservices", "清空接收到的485数据 size:" + size + " getsize:");
            boolean foundFrameStart = false;
            for (int i = 1; i < size; i++) {
                if (buffer[i] == Constant.FUN_START) {//找到有效的数据
                    foundFrameStart = true;
                    byte[] result = new byte[size - i];//重置data的长度就行了
                    System.arraycopy(buffer, i, result, 0, size - i);
                    System.arraycopy(result, 0, buffer, 0, size - i);
                    size -= i;
                    break;
                }
            }
            // With no marker in range, the buffer is treated as empty; its old bytes stay in place
            // and are overwritten by later chunks.
            if (!foundFrameStart) {
                size = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
