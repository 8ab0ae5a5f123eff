/*
 * Runs a floating overlay dialog that sets volume, treble and bass through root shell commands and
 * sends kg settings to the device as six-byte frames. The constructor builds the window, binds
 * views and registers a receiver. Frames go to kgxuanfuinfo.mAndroidportUtil, or out as a
 * broadcast when that is null. Frames returned on GETBUFFER_ACTION update sliders and icons and
 * turn the kg section on. show() registers, reloads values and queries the device, dismiss()
 * unregisters, and a Handler message dismisses after ten idle seconds. The fields functionCode,
 * check, instruction and distinguish are shared by the UI thread and kgxuanfuinfo.mExecutor tasks.
 */
package com.sylanor.kgxuanfu.util;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.sylanor.kgxuanfu.R;
import com.sylanor.kgxuanfu.kgxuanfuinfo;
import com.sylanor.kgxuanfu.service.kgAidlService;

import java.text.DecimalFormat;

/**
 * Acts as its own click and RangeSeekBar listener; both callbacks dispatch on the view id, so each
 * bound bar and button is handled by the switch statements below.
 */
public class effectDialog_3566_backup implements View.OnClickListener, OnRangeChangedListener {
    private Context mcontext;
    /**
     * Action of incoming device frames; onReceive reads their bytes from the extra named by
     * buffername.
     */
    private final String GETBUFFER_ACTION = "com.sylanor.serialport.getbuffer";
    private final String buffername = "buffer";
    private ImageView guanbi_imageView, mute1;
    /**
     * Created once in the constructor and reused across every show and dismiss of this object.
     */
    private AlertDialog mDialog;      //AlertDialog封装类
    private Switch switch_autoplay, switch_kg;
    private TextView text_ch6,text_ch7,text_ch8,text_ch9;
    TextView text_ch2_fq2, text_ch3_fq2, text_ch2, text_ch3;
    private TextView kg, yuanyin_text;
    private LinearLayout yuanyin, gaoyin, diyin, hunxiang, yinliang;
    // 发送的指令数据       起始位，0x00,功能码，参数，校验，结束位
    private byte functionCode;
    private byte check;
    private byte[] instruction;
    /**
     * Frames sent here are six bytes: beginVal, 0, function code, parameter, check, endVal. check
     * is the low byte of beginVal plus the function code; the parameter is not summed.
     */
    private byte beginVal = (byte) 0xfa;
    private byte endVal = (byte) 0xfe;
    /**
     * As a byte it widens to -1 in the int sum, so the (byte) cast is what keeps the low eight
     * bits, e.g. 0xFA + 0xCB = 0x1C5 gives 0xC5.
     */
    private byte checkEnd = (byte) 0xff;
    /**
     * Set to 1 by a handler that sends a frame; the executor task reads it later to decide on the
     * follow-up empty send, then sets it back to 0.
     */
    int distinguish;
    private byte yincode;
    /**
     * Parameter byte of outgoing frames. Only releases of bars 6 to 9 set it, so the switch and
     * mute frames carry the last of those values, or 0 before any.
     */
    private byte volumeValue;
    private byte yinValue;
    private ImageView huatong1, huatong2;
    private changeSources changeSourcesReceiver = new changeSources();
    // Whether changeSourcesReceiver is registered.
    private boolean receiversRegistered;

    /**
     * Bars 1, 2, 1_fq2 and 2_fq2 drive shell volume commands; bars 6 to 9 go out as device frames.
     */
    private RangeSeekBar music_seekbar9,music_seekbar6,music_seekbar7,music_seekbar8,music_seekbar1,music_seekbar2,music_seekbar1_fq2,music_seekbar2_fq2;
    /**
     * Order matters: the dialog must exist before inirootview sets its window type, and all views
     * must be bound before isContainkg touches them.
     */
    public effectDialog_3566_backup(Context context) {
        mcontext = context;
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_layout_3566, null);
        //初始化AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(rootView);
        // Back or an outside touch closes mDialog directly, not through dismiss(), so the receiver
        // stays registered until the pending ten-second message calls dismiss().
        builder.setCancelable(true);
        mDialog = builder.create();
        // Transparent window background, so only the inflated layout is drawn.
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.format = PixelFormat.RGBA_8888;
        // Pins the dialog to the top centre of the screen instead of the default centre.
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;//此处可以设置dialog显示的位置
        mDialog.getWindow().setAttributes(lp);
        //初始化布局
        inirootview(rootView);
        // 判断款工功能布局变化
        isContainkg();
    }

    /**
     * The context given to the constructor; inflation, resources, receiver registration and
     * broadcasts all go through it.
     */
    protected Context getContext() {
        return mcontext;
    }

    /**
     * Uses the direct serial helper when kgxuanfuinfo has one, otherwise broadcasts the bytes
     * under "buffer". Empty arrays, sent here as follow-ups, take the same path. Called from the
     * UI thread and from executor threads.
     */
    private void sendBroadcast(byte[] data) {
        if (kgxuanfuinfo.mAndroidportUtil != null) {
            kgxuanfuinfo.mAndroidportUtil.sendCMDNoThread(data);
        } else {
            Intent intent = new Intent("com.sylanor.serialport.sendbuffer");
            intent.putExtra("buffer", data);
            getContext().sendBroadcast(intent);
        }
        // Prints the frame as hex followed by "="; an empty array prints only "=".
        System.out.println(bytesToHex(data) + "=");
    }

    /**
     * Each byte becomes two upper-case hex digits, e.g. {0x0A, (byte) 0xFB} gives "0AFB"; an empty
     * array gives "". The capacity is only a hint and the buffer grows to 2n characters.
     */
    public String bytesToHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer(bytes.length);
        // 把数组每一字节换成16进制连成字符串
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending; without it (byte) 0xFB
            // would print as FFFFFFFB.
            String tmp = Integer.toHexString(0xFF & bytes[i]).toUpperCase();
            // Single digits get a leading zero so every byte takes exactly two characters.
            if (tmp.length() < 2) {
                hex.append(0).append(tmp);
                continue;
            }
            hex.append(tmp);
        }

        return hex.toString();
    }

    /**
     * Every case is empty, so nothing is sent while a bar is dragged; all work happens on release
     * in onStopTrackingTouch.
     */
    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        switch (view.getId()) {
            case R.id.music_seekbar1:  //音量+-  主音量
                break;
            case R.id.music_seekbar2:  //音量+-
                break;
            case R.id.music_seekbar9: // 回听高度
                break;
            case R.id.music_seekbar6: //音量+-
                break;
            case R.id.music_seekbar7:
                break;
            case R.id.music_seekbar8:
                break;
            case R.id.music_seekbar1_fq2:  //音量+- 主音量
                break;
            case R.id.music_seekbar2_fq2:  //音量+- 主音量
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
    }

    /**
     * Acts once per release: reads the left thumb, restarts the auto-dismiss timer, then runs a
     * shell command for volume, treble or bass bars or sends a device frame for bars 6 to 9, and
     * finally asks the receiver to reload the master bars.
     */
    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        // DecimalFormat("#") rounds to a whole number half-even before parseInt, e.g. 12.5 gives
        // 12 and 13.5 gives 14.
        DecimalFormat decimalFormat = new DecimalFormat("#");
        int progress = Integer.parseInt(decimalFormat.format(view.getLeftSeekBar().getProgress()));
        dialogAutoDismiss();
        // Cleared first so only the cases that set it to 1 send a frame below.
        distinguish = 0;
        switch (view.getId()) {
            case R.id.music_seekbar1:  //音量+-
                // The lowest position mutes through the speaker's sysfs lock file yet still sends
                // volume 1; Constant.ismute1 makes each echo run only on a change into or out of
                // mute, not on every release.
                if (progress == Constant.min_volume) {
                    progress = 1;
                    if (!Constant.ismute1) {
                        Constant.ismute1 = true;
                        Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk1_lock_mute");
                    }
                } else {
                    if (Constant.ismute1) {
                        Constant.ismute1 = false;
                        Constant.execRootCmd("echo 0 > /sys/class/rk809_mute/spk1_lock_mute");
                    }
                }
                // Runs on every release, muted or not, with 1 at the bottom and the rounded thumb
                // value elsewhere.
                Constant.execRootCmd("pamodeset PA1 Volume " + progress);
                Preferences.savefq1ZongYin(progress);
                break;
            case R.id.music_seekbar2:  //音量+-
                // Same steps as bar 1, but this bar drives PA3 with Constant.ismute3 and the spk3
                // lock file; bar 1_fq2 below drives PA2.
                if (progress == Constant.min_volume) {
                    progress = 1;

                    if (!Constant.ismute3) {
                        Constant.ismute3 = true;
                        // 设置为静音
                        Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk3_lock_mute");
                    }
                } else {
                    if (Constant.ismute3) {
                        Constant.ismute3 = false;
                        // 解除静音
                        Constant.execRootCmd("echo 0 > /sys/class/rk809_mute/spk3_lock_mute");
                    }
                }
                Constant.execRootCmd("pamodeset PA3 Volume " + progress);
                Preferences.savefq3ZongYin(progress);
                break;
            // Drives PA2 with Constant.ismute2 and the spk2 lock file, saved as fq2.
            case R.id.music_seekbar1_fq2:  //音量+-
                if (progress == Constant.min_volume) {
                    progress = 1;
                    if (!Constant.ismute2) {
                        Constant.ismute2 = true;
                        Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk2_lock_mute");// 设置为静音
                    }
                } else {
                    if (Constant.ismute2) {
                        Constant.ismute2 = false;
                        // 解除静音
                        Constant.execRootCmd("echo 0 > /sys/class/rk809_mute/spk2_lock_mute");
                    }

                }
                Constant.execRootCmd("pamodeset PA2 Volume " + progress);
                Preferences.savefq2ZongYin(progress);
                break;
            // Drives PA4 with Constant.ismute4 and the spk4 lock file, saved as fq4.
            case R.id.music_seekbar2_fq2:  //音量+-
                if (progress == Constant.min_volume) {
                    progress = 1;
                    if (!Constant.ismute4) {
                        Constant.ismute4 = true;
                        Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk4_lock_mute");// 设置为静音
                    }
                } else {
                    if (Constant.ismute4) {
                        Constant.ismute4 = false;
                        // 解除静音
                        Constant.execRootCmd("echo 0 > /sys/class/rk809_mute/spk4_lock_mute");
                    }
                }
                Constant.execRootCmd("pamodeset PA4 Volume " + progress);
                Preferences.savefq4ZongYin(progress);
                break;

            // Bars 6 to 9 only choose the function code here; the frame itself is built after the
            // switch from the rounded progress.
            case R.id.music_seekbar6: //幻听灵敏度
                functionCode = (byte) 0xcb;
                distinguish = 1;
                break;
            case R.id.music_seekbar7: //幻听音量
                functionCode = (byte) 0xc5;
                distinguish = 1;
                // Moving this bar resets the mute icon to unmuted locally, without waiting for a
                // device report.
                mute1.setImageResource(R.drawable.unmute_selector);
                break;
            case R.id.music_seekbar8: //幻听滤波频率
                functionCode = (byte) 0xc7;
                distinguish = 1;
                break;
            case R.id.music_seekbar9: //回听高度
                functionCode = (byte) 0xc9;
                distinguish = 1;
                break;
            // All four PA units get the same treble value in one root shell call, the commands
            // separated by newlines, and the value is saved for each.
            case R.id.music_seekbar4:
                String caibao = "pamodeset PA1 Treble " + progress + " \n";
                String caibao2 = "pamodeset PA2 Treble " + progress + " \n";
                String caibao3 = "pamodeset PA3 Treble " + progress + " \n";
                String caibao4 = "pamodeset PA4 Treble " + progress + " \n";
                Constant.execRootCmd(caibao + caibao2 + caibao3 + caibao4);
                Preferences.savefq1gaoyin(progress);
                Preferences.savefq2gaoyin(progress);
                Preferences.savefq3gaoyin(progress);
                Preferences.savefq4gaoyin(progress);
                break;
            // Same as treble, for bass on all four PA units in one call.
            case R.id.music_seekbar5_fq2:
                String jibao = "pamodeset PA1 Bass " + progress + " \n";
                String jibao2 = "pamodeset PA2 Bass " + progress + " \n";
                String jibao3 = "pamodeset PA3 Bass " + progress + " \n";
                String jibao4 = "pamodeset PA4 Bass " + progress + " \n";
                Constant.execRootCmd(jibao + jibao2 + jibao3 + jibao4);
                Preferences.savefq1diyin(progress);
                Preferences.savefq2diyin(progress);
                Preferences.savefq3diyin(progress);
                Preferences.savefq4diyin(progress);
                break;
        }
        // Caught by this object's own receiver while it is registered, which reloads the four
        // master bars from Preferences on mHandler.
        Intent intent = new Intent("com.sylanor.effect.updateui");
        getContext().sendBroadcast(intent);
        if (distinguish == 1) {
            // byteValue keeps the low eight bits, e.g. progress 200 becomes 0xC8; a value above
            // 255 would lose its upper bits.
            volumeValue = Integer.valueOf(progress).byteValue();
            // For function 0xC9: 0xFA + 0xC9 = 0x1C3, so check is 0xC3 and the frame reads FA 00
            // C9 vv C3 FE.
            check = (byte) ((beginVal + functionCode + 0) & checkEnd);
            instruction = new byte[]{beginVal, 0, functionCode, volumeValue, check, endVal};
            sendBroadcast(instruction);
        }
        // Queued on every release, but it reads distinguish when it runs, not when queued: it
        // sleeps 500 ms, sends an empty frame and clears the flag. A later release or click that
        // resets the flag to 0 before then makes it skip the empty send.
        kgxuanfuinfo.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (distinguish == 1) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendBroadcast(new byte[]{});
                    distinguish = 0;
                }

            }
        });
    }

    /**
     * Sets visibility from Constant.contantsKG and Preferences.getVoiceOnOff(). Without kg it
     * hides all kg rows. With kg and voice off it shows only the header, the yuanyin row and the
     * switch. With kg and voice on it shows every row and enables bars 6 to 9.
     */
    public void isContainkg() {
        if (Constant.contantsKG) {
            kg.setVisibility(View.VISIBLE);
            yuanyin.setVisibility(View.VISIBLE);
            switch_kg.setVisibility(View.VISIBLE);
            if (Preferences.getVoiceOnOff()) {
                huatong1.setVisibility(View.VISIBLE);
                huatong2.setVisibility(View.VISIBLE);
                yuanyin_text.setVisibility(View.VISIBLE);
                switch_autoplay.setVisibility(View.VISIBLE);
                gaoyin.setVisibility(View.VISIBLE);
                diyin.setVisibility(View.VISIBLE);
                hunxiang.setVisibility(View.VISIBLE);
                yinliang.setVisibility(View.VISIBLE);
                // setChecked calls the switch listener only when the state changes; that listener
                // calls isContainkg again, and by then the saved value matches, so the recursion
                // stops after one round.
                switch_kg.setChecked(true);
                setSeekBarClickable(0);
            } else {
                huatong1.setVisibility(View.INVISIBLE);
                huatong2.setVisibility(View.INVISIBLE);
                yuanyin_text.setVisibility(View.INVISIBLE);
                switch_autoplay.setVisibility(View.INVISIBLE);
                gaoyin.setVisibility(View.GONE);
                diyin.setVisibility(View.GONE);
                hunxiang.setVisibility(View.GONE);
                yinliang.setVisibility(View.GONE);
                switch_kg.setChecked(false);
                setSeekBarClickable(1);
            }
            // Status 1 puts microphone2 on the first icon, 2 on the second, 3 on both and 0 on
            // neither; any other value leaves the icons as they were.
            if (Constant.huatongStatus == 1) {
                huatong1.setImageResource(R.mipmap.microphone2);
                huatong2.setImageResource(R.mipmap.microphone);
            } else if (Constant.huatongStatus == 2) {
                huatong1.setImageResource(R.mipmap.microphone);
                huatong2.setImageResource(R.mipmap.microphone2);
            } else if (Constant.huatongStatus == 3) {
                huatong1.setImageResource(R.mipmap.microphone2);
                huatong2.setImageResource(R.mipmap.microphone2);
            } else if (Constant.huatongStatus == 0) {
                huatong1.setImageResource(R.mipmap.microphone);
                huatong2.setImageResource(R.mipmap.microphone);
            }
        } else {
            // Without kg support the mute button and bars 6 to 9 are also disabled and grayed
            // through setSeekBarClickable(1).
            huatong1.setVisibility(View.INVISIBLE);
            huatong2.setVisibility(View.INVISIBLE);
            switch_kg.setVisibility(View.GONE);
            yuanyin.setVisibility(View.GONE);
            gaoyin.setVisibility(View.GONE);
            diyin.setVisibility(View.GONE);
            hunxiang.setVisibility(View.GONE);
            yinliang.setVisibility(View.GONE);
            kg.setVisibility(View.GONE);
            setSeekBarClickable(1);
        }
    }

    /**
     * Picks the window type the running API accepts: TYPE_APPLICATION_OVERLAY from O,
     * TYPE_SYSTEM_ALERT from M, TYPE_TOAST below. It must be set before the first show. Then it
     * binds views and registers the receiver, so a new object is already listening before any
     * show().
     */
    public void inirootview(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        // 初始化音频布局
        initview(v);
        // 初始化第二个音频功放布局
        initview_fq2(v);
        // 注册广播
        regBroadcastRecv();
    }


    /**
     * Registers for device frames, touch-up events and this class's own update action; show()
     * checks receiversRegistered first so that it registers only after a dismiss().
     */
    public void regBroadcastRecv() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GETBUFFER_ACTION);
        intentFilter.addAction("com.android.touchevent.up");
        intentFilter.addAction("com.sylanor.effect.updateui");
        getContext().registerReceiver(changeSourcesReceiver, intentFilter);
        receiversRegistered = true;
    }

    //   监听音量变化放操作
    private class changeSources extends BroadcastReceiver {
        /**
         * Device frames need at least eight bytes and 0xFB first. Byte 7 then picks the kind: 0xFC
         * carries mute state in byte 3, 0xFE parameter values in bytes 1 to 5, 0xFD microphone
         * state in byte 1. The other two actions restart the timer or reload the master bars.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction() can be null; returning early keeps the equals call below from throwing.
            if (action == null) return;
            if (intent.getAction().equals(GETBUFFER_ACTION)) {
                byte[] byteArrayExtra = intent.getByteArrayExtra(buffername);
                if (byteArrayExtra != null && byteArrayExtra.length > 7 && (byteArrayExtra[0] & 0xff) == 0xFB) {// 先判断是不是款工协议
                    // Any valid frame turns kg support on and redraws the layout, even when byte 7
                    // matches none of the kinds.
                    Constant.contantsKG = true;// 款工支持
                    isContainkg();// 根据款工支持调整布局
                    String hex = bytesToHex(byteArrayExtra);
                    if ((byteArrayExtra[7] & 0xff) == 0xFC) {  //静音
                        // Logs at most the first 40 hex characters, that is 20 bytes.
                        Log.e("", hex.substring(0, Math.min(40, hex.length())));
                        // Byte 3 equal to 1 means muted and is saved as such; any other value is
                        // saved as unmuted, though the icon still shows muted while voice is off.
                        if ((byteArrayExtra[3] & 0xFF) == 1) {
                            mute1.setImageResource(R.drawable.mute_selector);
                            Preferences.savejingyin(true);
                        } else {
                            if (Preferences.getVoiceOnOff()) {
                                mute1.setImageResource(R.drawable.unmute_selector);
                            } else {
                                mute1.setImageResource(R.drawable.mute_selector);
                            }
                            Preferences.savejingyin(false);
                        }
                    } else if ((byteArrayExtra[7] & 0xff) == 0xFE) {
                        Log.i("", hex.substring(0, Math.min(40, hex.length())));
                        int huatong_value = (byteArrayExtra[1]) & 0xff;
                        int gaoyin_value = (byteArrayExtra[2]) & 0xff;
                        int diyin_value = (byteArrayExtra[3]) & 0xff;
                        int hunxiang_value = (byteArrayExtra[4]) & 0xff;
                        // Byte 5 equal to 1 only turns the switch on, and only with voice on; no
                        // value turns it off. A change fires its listener, which sends a 0xCC
                        // frame back.
                        if ((byteArrayExtra[5] & 0xff) == 1) { // 开关
                            if (Preferences.getVoiceOnOff()) {
                                switch_autoplay.setChecked(true);
                            }
                        }
                        // Bytes 1 to 4 map, in order, to bars 7, 8, 9 and 6. setProgress does not
                        // pass through onStopTrackingTouch, so these updates send nothing back.
                        music_seekbar7.setProgress(huatong_value); // 幻听音量
                        music_seekbar8.setProgress(gaoyin_value);//幻听滤波
                        music_seekbar9.setProgress(diyin_value); // 回听高度
                        music_seekbar6.setProgress(hunxiang_value);//  幻听灵敏度
                    } else if ((byteArrayExtra[7] & 0xff) == 0xFD) {
                        Log.i("", hex.substring(0, Math.min(40, hex.length())));
                        // Stored in Constant so isContainkg shows the same icons when it redraws
                        // the layout.
                        Constant.huatongStatus = (byteArrayExtra[1] & 0xff);
                        if (Constant.huatongStatus == 1) {
                            huatong1.setImageResource(R.mipmap.microphone2);
                            huatong2.setImageResource(R.mipmap.microphone);
                        } else if (Constant.huatongStatus == 2) {
                            huatong1.setImageResource(R.mipmap.microphone);
                            huatong2.setImageResource(R.mipmap.microphone2);
                        } else if (Constant.huatongStatus == 3) {
                            huatong1.setImageResource(R.mipmap.microphone2);
                            huatong2.setImageResource(R.mipmap.microphone2);
                        } else if (Constant.huatongStatus == 0) {
                            huatong1.setImageResource(R.mipmap.microphone);
                            huatong2.setImageResource(R.mipmap.microphone);
                        }
                    }
                }
            } else if ("com.android.touchevent.up".equals(action)) {
                // Any touch-up broadcast restarts the ten-second countdown.
                dialogAutoDismiss();
            } else if ("com.sylanor.effect.updateui".equals(action)) {
                // Posted instead of run inline, so initVolume runs on the looper mHandler was
                // created on.
                mHandler.post(initvolumerunnable);
            }
        }
    }

    /**
     * Kept in a field so every post reuses one object.
     */
    Runnable initvolumerunnable = new Runnable() {
        @Override
        public void run() {
            initVolume();
        }
    };

    /**
     * Reloads the four master bars from Preferences and sets microphone icon visibility; bars 6 to
     * 9 are left alone and follow device reports instead.
     */
    public void initVolume() {
        System.out.println(Preferences.getfq1gaoyin() + "-" + Preferences.getfq1diyin() + "-" + Preferences.getfq1ZongYin() + "-" + Preferences.getfq2ZongYin() + "-" + Preferences.getfq3ZongYin() + "-" + Preferences.getfq4ZongYin());
        // The microphone icons stay while isContainkg shows them: a kg module with karaoke on.
        huatong1.setVisibility(Constant.contantsKG && Preferences.getVoiceOnOff() ? View.VISIBLE : View.INVISIBLE);
        huatong2.setVisibility(Constant.contantsKG && Preferences.getVoiceOnOff() ? View.VISIBLE : View.INVISIBLE);
        // Mapping matches onStopTrackingTouch: bar 2 holds fq3 and bar 1_fq2 holds fq2.
        music_seekbar1.setProgress(Preferences.getfq1ZongYin());//主音量1
        music_seekbar1_fq2.setProgress(Preferences.getfq2ZongYin());//主音量2
        music_seekbar2.setProgress(Preferences.getfq3ZongYin());//主音量3
        music_seekbar2_fq2.setProgress(Preferences.getfq4ZongYin());//主音量4
    }

    /**
     * Asks the device for its current kg parameters. kgAidlService.isQuerying is a static flag
     * shared with the service, so a call while a query is in flight does nothing, and the flag
     * clears only after the whole 800 ms sequence.
     */
    public void initialized() {
        if (!kgAidlService.isQuerying) {
            kgAidlService.isQuerying = true;
            // 请求设备当前状态
            kgxuanfuinfo.mExecutor.execute(new Runnable() {
                // Runs off the UI thread: sends the query frame, then an empty frame after 500 ms
                // and another after a further 300 ms.
                @Override
                public void run() {
                    /**
                     * 请求款工参数状态
                     */
                    yincode = (byte) 0xa0;
                    // Check for this query: 0xFA + 0xA0 = 0x19A, so the frame reads FA 00 A0 20 9A
                    // FE.
                    yinValue = 0x20;
                    // Locals: the UI thread builds its own frames in the fields meanwhile.
                    byte check = (byte) ((beginVal + yincode + 0) & checkEnd);
                    byte[] instruction = new byte[]{beginVal, 0, yincode, yinValue, check, endVal};
                    sendBroadcast(instruction);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendBroadcast(new byte[]{});

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendBroadcast(new byte[]{});

                    // Reached even when a sleep is interrupted, since each catch only prints the
                    // trace.
                    kgAidlService.isQuerying = false;
                }
            });
        }
    }

    /**
     * @param isAutooff 开关效果
     */
    private void setSwitchClickable(int isAutooff) {
        // 1 checks the switch and any other value unchecks it; the caller passes 2. It is called
        // inside the switch's own listener with the state it already has, so the listener does not
        // fire again.
        if (isAutooff == 1) {
            switch_autoplay.setChecked(true);
        } else {
            switch_autoplay.setChecked(false);
        }
    }

    /**
     * @param isAutooff 开关效果
     */
    private void setSeekBarClickable(int isAutooff) {
        // 0 enables bars 6 to 9, the autoplay switch and the mute button in white and restores the
        // switch and the mute icon from Preferences. 1 disables them in gray with a fixed icon.
        // Any other value changes nothing.
        if (isAutooff == 0) {
            music_seekbar6.setEnabled(true);
            text_ch6.setTextColor(getContext().getResources().getColor(R.color.white));
            music_seekbar7.setEnabled(true);
            text_ch7.setTextColor(getContext().getResources().getColor(R.color.white));
            music_seekbar8.setEnabled(true);
            text_ch8.setTextColor(getContext().getResources().getColor(R.color.white));
            music_seekbar9.setEnabled(true);
            text_ch9.setTextColor(getContext().getResources().getColor(R.color.white));
            yuanyin_text.setTextColor(getContext().getResources().getColor(R.color.white));
            switch_autoplay.setClickable(true);
            // If the saved state differs from the switch, setChecked here fires the autoplay
            // listener, which sends a frame.
            if (Preferences.getSwitchOnOff()) {
                switch_autoplay.setChecked(true);
            } else {
                switch_autoplay.setChecked(false);
            }
            // The icon comes from the flag that device 0xFC reports save in onReceive.
            if (Preferences.getjingyin()) {
                mute1.setImageResource(R.mipmap.tv_btn_unmute_03);
            } else {
                mute1.setImageResource(R.mipmap.tv_btn_mute_03);
            }
            mute1.setClickable(true);
        } else if (isAutooff == 1) {
            music_seekbar6.setEnabled(false);
            text_ch6.setTextColor(getContext().getResources().getColor(R.color.gray));
            music_seekbar7.setEnabled(false);
            text_ch7.setTextColor(getContext().getResources().getColor(R.color.gray));
            music_seekbar8.setEnabled(false);
            text_ch8.setTextColor(getContext().getResources().getColor(R.color.gray));
            music_seekbar9.setEnabled(false);
            text_ch9.setTextColor(getContext().getResources().getColor(R.color.gray));
            yuanyin_text.setTextColor(getContext().getResources().getColor(R.color.gray));
            switch_autoplay.setClickable(false);
            mute1.setImageResource(R.mipmap.tv_btn_unmute_03);
            mute1.setClickable(false);
        }

    }

    // 初始化功放一的数据
    private void initview(View v) {
        // Binds the first half of the layout and attaches this object as listener; both switch
        // listeners are set at the end, once the views they touch exist.
        music_seekbar1 = v.findViewById(R.id.music_seekbar1); // 主音量  1 音频
        music_seekbar2 = v.findViewById(R.id.music_seekbar2); // 主音量 2 音频
        music_seekbar6 = v.findViewById(R.id.music_seekbar6);// 幻听灵敏度
        switch_autoplay = v.findViewById(R.id.switch_autoplay);// 开关窗口
        switch_kg = v.findViewById(R.id.switch_kg);// 开关窗口
        text_ch6 = v.findViewById(R.id.text_ch6);// 控制幻听灵敏度的开关
        text_ch2 = v.findViewById(R.id.text_ch2); // 控制音频功放 1  主音量
        text_ch3 = v.findViewById(R.id.text_ch3); // 控制音频功放 1  主音量
        yuanyin_text = v.findViewById(R.id.yuanyin_text);// 原音带款开关外面的文字
        guanbi_imageView = v.findViewById(R.id.guanbi_imageView);// 关闭窗口方法
        kg = v.findViewById(R.id.kg);  // 各功放 声场说明
        yuanyin = v.findViewById(R.id.yuanyin);// 开关控制窗口
        hunxiang = v.findViewById(R.id.hunxiang);// 混响窗口
        diyin = v.findViewById(R.id.diyin);// 底音窗口
        text_ch9 = v.findViewById(R.id.text_ch9);// 回听高度
        music_seekbar9 = v.findViewById(R.id.music_seekbar9);// 回听高度
        music_seekbar9.setOnRangeChangedListener(this);
        guanbi_imageView.setOnClickListener(this);
        music_seekbar1.setOnRangeChangedListener(this);
        music_seekbar2.setOnRangeChangedListener(this);
        music_seekbar6.setOnRangeChangedListener(this);
        // Master bars span Constant.min_volume to max_volume; onStopTrackingTouch treats the
        // bottom value as mute.
        music_seekbar1.setRange(Constant.min_volume, Constant.max_volume);  // 设置 1 功放音量
        music_seekbar2.setRange(Constant.min_volume, Constant.max_volume);  // 设置 2 功放音量
        music_seekbar6.setRange(0, Constant.max_volume_hx); // 幻听灵敏度
        music_seekbar9.setRange(0, Constant.max_volume_htgd); //回听高度
        switch_autoplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isAutoPlay) {
                // setChecked with the state it already has changes nothing and does not re-enter
                // this listener.
                switch_autoplay.setChecked(isAutoPlay);
                if (isAutoPlay) {
                    //关
                    Toast.makeText(getContext(), R.string.yin_on, Toast.LENGTH_SHORT).show();
                    // Checked saves on and sends function 0xCC; unchecked saves off and sends
                    // 0xCD. Both carry volumeValue as the parameter and are followed by an empty
                    // frame 200 ms later.
                    Preferences.saveSwitchOnOff(true);
                    functionCode = (byte) 0xcc;
                    setSwitchClickable(1);
                } else {
                    //开
                    Toast.makeText(getContext(), R.string.yin_off, Toast.LENGTH_SHORT).show();
                    Preferences.saveSwitchOnOff(false);
                    setSwitchClickable(2);
                    functionCode = (byte) 0xcd;
                }
                // E.g. 0xFA + 0xCC = 0x1C6 gives check 0xC6, and 0xCD gives 0xC7.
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
        });

        switch_kg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked sets PA1 to channel 1, saves voice on and enables the kg bars; unchecked
                // sets channel 4, saves off and grays them. isContainkg then redraws visibility
                // from the saved value.
                if (isChecked) {
                    //关
                    Toast.makeText(getContext(), R.string.kg_text1, Toast.LENGTH_SHORT).show();
                    Constant.execRootCmd("pamodeset PA1 Channel 1");
                    Preferences.saveVoiceOnOff(true);
                    Intent intent = new Intent("");
                    getContext().sendBroadcast(intent);
                    setSeekBarClickable(0);
                } else {//开
                    Toast.makeText(getContext(), R.string.kg_text2, Toast.LENGTH_SHORT).show();
                    Constant.execRootCmd(" pamodeset PA1 Channel 4");
                    Preferences.saveVoiceOnOff(false);
                    Intent intent = new Intent("");
                    getContext().sendBroadcast(intent);
                    setSeekBarClickable(1);
                }
                isContainkg();
            }
        });

    }

    //初始化第二个功放控制
    private void initview_fq2(View v) {
        // Binds the second half: the two remaining master bars, microphone icons, mute button and
        // bars 7 and 8. Bar 8 shares bar 9's upper bound, Constant.max_volume_htgd.
        music_seekbar1_fq2 = v.findViewById(R.id.music_seekbar1_fq2); //  音频 1  主音量
        music_seekbar2_fq2 = v.findViewById(R.id.music_seekbar2_fq2);// 音频 2  主音量
        text_ch2_fq2 = v.findViewById(R.id.text_ch2_fq2); // 控制音频功放 2  主音量
        text_ch3_fq2 = v.findViewById(R.id.text_ch3_fq2); // 控制音频功放 2  主音量
        huatong1 = v.findViewById(R.id.huatong1);// 左话筒
        huatong2 = v.findViewById(R.id.huatong2); // 右话筒
        gaoyin = v.findViewById(R.id.gaoyin); // 高音音量
        yinliang = v.findViewById(R.id.yinliang);//音量大小窗口
        text_ch7 = v.findViewById(R.id.text_ch7);// 幻听音量
        text_ch8 = v.findViewById(R.id.text_ch8);// 幻听滤波降噪
        mute1 = v.findViewById(R.id.mute1);// 静音按钮
        music_seekbar7 = v.findViewById(R.id.music_seekbar7);// 幻听音量音量
        music_seekbar8 = v.findViewById(R.id.music_seekbar8);// 幻听滤波降噪调整
        music_seekbar7.setOnRangeChangedListener(this);
        music_seekbar8.setOnRangeChangedListener(this);
        music_seekbar7.setRange(0, Constant.max_volume_ht); // 幻听音量音量
        music_seekbar8.setRange(0, Constant.max_volume_htgd); // 幻听滤波降噪范围
        mute1.setOnClickListener(this);
        music_seekbar1_fq2.setOnRangeChangedListener(this);
        music_seekbar2_fq2.setOnRangeChangedListener(this);
        music_seekbar1_fq2.setRange(Constant.min_volume, Constant.max_volume);  //   功放二 音量设置范围
        music_seekbar2_fq2.setRange(Constant.min_volume, Constant.max_volume);  //   功放二 音量设置范围
    }

    //监听点击事件
    @Override
    public void onClick(View v) {
        // Every click restarts the countdown first, so closing with the close button still leaves
        // a message that calls dismiss() ten seconds later and unregisters the receiver.
        dialogAutoDismiss();
        distinguish = 0;
        switch (v.getId()) {
            case R.id.guanbi_imageView:
                // Closes mDialog directly rather than through this.dismiss(); the return skips the
                // empty-frame task.
                mDialog.dismiss();
                return;
            case R.id.mute1:  // 静音
                // Mute sends function 0xB2 with the last volumeValue as its parameter.
                functionCode = (byte) 0xb2;
                distinguish = 1;
                break;
        }
        if (distinguish == 1) {
            // E.g. 0xFA + 0xB2 = 0x1AC gives check 0xAC.
            check = (byte) ((beginVal + functionCode + 0) & checkEnd);
            instruction = new byte[]{beginVal, 0, functionCode, volumeValue, check, endVal};
            sendBroadcast(instruction);
        }
        kgxuanfuinfo.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (distinguish == 1) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendBroadcast(new byte[]{});
                    distinguish = 0;
                }

            }
        });
    }


    public boolean isShowing() {
        return mDialog.isShowing();
    }

    // 放出对话框
    public void show() {
        // Order: register the receiver, load saved volumes, sync the kg switch (which may fire its
        // listener), show the window, query the device, then start the ten-second timer. The
        // receiver is registered before the query goes out, so frames that come back reach
        // onReceive.
        Log.e("", "显示对话框了");
        // dismiss lets the receiver go, so it is registered again for each showing.
        if (!receiversRegistered) {
            regBroadcastRecv();
        }
        initVolume();
        if (Preferences.getVoiceOnOff()) {
            switch_kg.setChecked(true);
            setSeekBarClickable(0);
        } else {
            switch_kg.setChecked(false);
            setSeekBarClickable(1);
        }
        mDialog.show();
        initialized();
        dialogAutoDismiss();
    }

    // 关闭对话框
    public void dismiss() {
        // Can run more than once: the flag guards unregisterReceiver, which throws
        // IllegalArgumentException for a receiver that is not registered, and removing message 0
        // cancels any pending auto-dismiss.
        Log.e("", "关闭对话框了");
        mDialog.dismiss();
        if (receiversRegistered) {
            receiversRegistered = false;
            getContext().unregisterReceiver(changeSourcesReceiver);
        }
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * this object; message 0 means auto-dismiss.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dismiss();
            }
            super.handleMessage(msg);
        }
    };

    //对话框10秒后自动消失
    public void dialogAutoDismiss() {
        // Removing before sending keeps a single pending message, so each interaction moves the
        // deadline, e.g. a touch at 3 s moves dismissal from 10 s to 13 s.
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        mHandler.sendEmptyMessageDelayed(0, 10000);
    }

}
