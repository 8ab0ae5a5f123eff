/*
 * Shows a floating, centred dialog with two groups of controls: per-zone volume, bass and treble
 * for four amplifier zones, and karaoke microphone and effect controls for an external module.
 * Zone sliders run root shell commands and save their values to Preferences. Effect sliders, the
 * mute button and the autoplay switch send six-byte frames to a serial port, either directly
 * through kgxuanfuinfo.mAndroidportUtil or as a broadcast. A BroadcastReceiver takes frames coming
 * back from the module and updates icons, sliders and switches. A Handler closes the dialog after
 * ten seconds without a click or slider release; dismiss unregisters the receiver and show
 * registers it again.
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

public class effectDialog_3566 implements View.OnClickListener,OnRangeChangedListener {

    /**
     * A single receiver instance, so regBroadcastRecv and dismiss register and unregister the same
     * object.
     */
    private changeSources changeSourcesReceiver = new changeSources();
    // Whether changeSourcesReceiver is registered.
    private boolean receiversRegistered;
    private byte yincode;//原音0xa0
    /**
     * Value byte of the query frame built in initialized.
     */
    private byte yinValue;
    private byte check;  //校验码=起始码+功能码
    /**
     * Last frame built on the UI thread; it is kept only until it is passed to sendBroadcast.
     */
    private byte[] instruction;
    /**
     * Value byte of every UI-thread frame. It keeps the last effect slider value, so the mute and
     * autoplay frames resend whatever an effect slider last set.
     */
    private byte volumeValue;
    private byte functionCode;
    /**
     * Start, end and mask bytes shared by every outgoing frame: {beginVal, 0x00, functionCode,
     * value, check, endVal}.
     */
    private byte beginVal = (byte) 0xfa;
    private byte endVal = (byte) 0xfe;
    private byte checkEnd = (byte) 0xff;
    /**
     * music_seekbar1, music_seekbar1_fq2 and music_seekbar2 edit the selected zone; music_seekbar6
     * to music_seekbar9 edit module effects and are enabled only while karaoke is on.
     */
    private RangeSeekBar music_seekbar1,music_seekbar1_fq2,music_seekbar2, music_seekbar6, music_seekbar7, music_seekbar8, music_seekbar9;
    TextView text_value1,text_value2,text_value3,text_value4,text_value5,text_value6;
    private ImageView guanbi_imageView,huatong1,huatong2,mute1;
    private Switch switch_autoplay;
    private Switch switch_kg;
    private TextView kg,text_ch6,text_ch7,text_ch8,text_ch9;
    TextView text_fq1,text_fq2,text_fq3,text_fq4;
    private TextView yuanyin_text;
    private LinearLayout diyin,gaoyin,hunxiang,yinliang,yuanyin;
    /**
     * Field order matters: mcontext must be set before getContext is used for inflating.
     * inirootview sets the window type, binds the views and registers the receiver, and it must
     * run before isContainkg, which touches those views. The dialog is built here but is not
     * shown.
     */
    public effectDialog_3566(Context context) {
        this.mcontext = context;
        // Inflated with a null parent, so layout params in the root element of the layout are not
        // applied; the AlertDialog supplies the container.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_layout_3566, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setView(rootView);
        builder.setCancelable(true);
        mDialog = builder.create();
        // A transparent window background lets the layout's own background and corners show, with
        // no default dialog frame.
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(params);
        inirootview(rootView);
        isContainkg();
    }
    protected Context getContext() {
        return mcontext;
    }
    /**
     * Uses the in-process port helper when one exists; otherwise it broadcasts the bytes under the
     * "buffer" extra for another component to write. Either way the frame is printed to stdout as
     * hex followed by "=".
     */
    private void sendBroadcast(byte[] sendbuffer) {
        if(kgxuanfuinfo.mAndroidportUtil != null){
            kgxuanfuinfo.mAndroidportUtil.sendCMDNoThread(sendbuffer);
        } else {
            Intent intent = new Intent("com.sylanor.serialport.sendbuffer");
            intent.putExtra("buffer", sendbuffer);
            getContext().sendBroadcast(intent);
        }
        System.out.println(bytesToHex(sendbuffer)+"=");
    }
    /**
     * Each byte is masked to 0..255 and padded to two upper-case digits. For example {0x0A,
     * (byte)0xFE} gives "0AFE". The initial capacity is only bytes.length, so the buffer grows as
     * it fills.
     */
    public String bytesToHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            String tmp = Integer.toHexString(0xFF & bytes[i]).toUpperCase();
            if (tmp.length() < 2) {
                hex.append(0);
            }
            hex.append(tmp);
        }
        return hex.toString();
    }

    /**
     * Set to 1 when a UI-thread frame has just been sent. The delayed executor task checks it,
     * sends an empty buffer and clears it. Zone sliders reset it to 0, so they never send a frame.
     */
    int distinguish;
    /**
     * seekBar 滑动时刷新数值显示
     * @param leftValue
     * @param isFromUser
     */
    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        // Only user drags update the labels. Values set in code (initVolume, receiver echoes) are
        // written to the labels by those callers.
        if (isFromUser) {
            // The "#" pattern rounds the float to a whole number with half-even rounding, so 12.5
            // gives 12 and 13.5 gives 14. This matches the rounding in onStopTrackingTouch.
            DecimalFormat decimalFormat=new DecimalFormat("#");
            int progress = Integer.parseInt(decimalFormat.format(leftValue));
            if(view.getId() == R.id.music_seekbar1){
                // The label is relative to the slider minimum and floored at 0. For example, with
                // a minimum of 10 a thumb at 25 shows 15, and a thumb at 10 shows 0.
                int value = progress - Constant.min_volume <= 0 ? 0 : progress - Constant.min_volume;
                text_value1.setText(String.valueOf(value));
            } else if(view.getId() == R.id.music_seekbar1_fq2){
                text_value2.setText(String.valueOf(progress));
            }else if(view.getId() == R.id.music_seekbar2){
                text_value3.setText(String.valueOf(progress));
            }else if(view.getId() == R.id.music_seekbar6){
                text_value4.setText(String.valueOf(progress));
            }else if(view.getId() == R.id.music_seekbar8){
                text_value5.setText(String.valueOf(progress));
            }else if(view.getId() == R.id.music_seekbar9){
                // music_seekbar7 has no label, so drags on it change nothing here.
                text_value6.setText(String.valueOf(progress));
            }
        }
    }

    private AlertDialog mDialog;
    private Context mcontext;
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper. The
     * constructor must run on a thread that has one, normally the main thread. Message 0 is the
     * auto-close timer.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dismiss();
            }
            // Any message other than 0 is passed to the base handler and does nothing else.
            super.handleMessage(msg);
        }
    };
    /**
     * Syncs the karaoke section with Constant.contantsKG (module detected) and
     * Preferences.getVoiceOnOff (karaoke on). With no module the section is hidden and the effect
     * controls are disabled. With the module present but karaoke off, the effect rows are removed
     * from the layout and the microphone icons are only made invisible. It also sets switch_kg to
     * the saved state; the value is the same one that the switch_kg listener has just saved, so
     * calling this from that listener does not fire it again.
     */
    public void isContainkg(){
        if(Constant.contantsKG){
            kg.setVisibility(View.VISIBLE);
            yuanyin.setVisibility(View.VISIBLE);
            switch_kg.setVisibility(View.VISIBLE);
            if(Preferences.getVoiceOnOff()){
                huatong1.setVisibility(View.VISIBLE);
                huatong2.setVisibility(View.VISIBLE);
                yuanyin_text.setVisibility(View.VISIBLE);
                switch_autoplay.setVisibility(View.VISIBLE);
                gaoyin.setVisibility(View.VISIBLE);
                diyin.setVisibility(View.VISIBLE);
                hunxiang.setVisibility(View.VISIBLE);
                yinliang.setVisibility(View.VISIBLE);
                switch_kg.setChecked(true);
                // setSeekBarClickable(0) may flip switch_autoplay to the saved state, and that
                // fires its listener, which sends a frame.
                setSeekBarClickable(0);

            }else{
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
            // huatongStatus 1 and 2 highlight one icon each, 3 highlights both and 0 neither. Any
            // other value leaves the current images.
            if(Constant.huatongStatus==1){
                huatong1.setImageResource(R.mipmap.microphone2);
                huatong2.setImageResource(R.mipmap.microphone);
            } else if(Constant.huatongStatus==2){
                huatong1.setImageResource(R.mipmap.microphone);
                huatong2.setImageResource(R.mipmap.microphone2);
            } else if(Constant.huatongStatus==3){
                huatong1.setImageResource(R.mipmap.microphone2);
                huatong2.setImageResource(R.mipmap.microphone2);
            } else if(Constant.huatongStatus==0){
                huatong1.setImageResource(R.mipmap.microphone);
                huatong2.setImageResource(R.mipmap.microphone);
            }

        }else {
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
     * The window type must be set before the dialog is shown. The overlay types let it appear from
     * a non-Activity context such as a service, and on Android M and later this needs the overlay
     * permission.
     */
    public void inirootview(View rootView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        initview(rootView);
        initview_fq2(rootView);
        regBroadcastRecv();
    }
    /**
     * 注册广播
     */
    public void regBroadcastRecv() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GETBUFFER_ACTION);
        intentFilter.addAction("com.android.touchevent.up");
        intentFilter.addAction("com.sylanor.effect.updateui");
        getContext().registerReceiver(changeSourcesReceiver, intentFilter);
        receiversRegistered = true;
    }

    private final String GETBUFFER_ACTION = "com.sylanor.serialport.getbuffer";
    private final String buffername = "buffer";
    // 当前选中的分区 1~4
    int currenttype = 1;
    /**
     * Loads the selected zone's saved volume, bass and treble into the three zone sliders and
     * labels, and highlights its tab. Any currenttype other than 1 to 3 is treated as zone 4.
     */
    public void initVolume(){
        // Debug dump of the zone values to stdout.
        System.out.println(Preferences.getfq1gaoyin()+"-"+Preferences.getfq1diyin()+"-"+Preferences.getfq1ZongYin()+"-"+Preferences.getfq2ZongYin()+"-"+Preferences.getfq3ZongYin()+"-"+Preferences.getfq4ZongYin());
        // The microphone icons stay while isContainkg shows them: a kg module with karaoke on.
        huatong1.setVisibility(Constant.contantsKG && Preferences.getVoiceOnOff() ? View.VISIBLE : View.INVISIBLE);
        huatong2.setVisibility(Constant.contantsKG && Preferences.getVoiceOnOff() ? View.VISIBLE : View.INVISIBLE);
        if(currenttype==1){
            music_seekbar1.setProgress(Preferences.getfq1ZongYin());
            music_seekbar1_fq2.setProgress(Preferences.getfq1diyin());
            music_seekbar2.setProgress(Preferences.getfq1gaoyin());
            text_fq1.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_sel_selector);
            text_fq2.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_selector);
            text_fq3.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_selector);
            text_fq4.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_selector);
            // Same offset rule as the onRangeChanged label, so a zone loaded from Preferences
            // shows the same number a drag would show.
            int value = Preferences.getfq1ZongYin()-Constant.min_volume  >0? Preferences.getfq1ZongYin()-Constant.min_volume :0;
            text_value1.setText(String.valueOf(value));
            text_value2.setText(String.valueOf(Preferences.getfq1diyin()));
            text_value3.setText(String.valueOf(Preferences.getfq1gaoyin()));

        } else if(currenttype==2){
            music_seekbar1.setProgress(Preferences.getfq2ZongYin());
            music_seekbar1_fq2.setProgress(Preferences.getfq2diyin());
            music_seekbar2.setProgress(Preferences.getfq2gaoyin());
            text_fq2.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_sel_selector);
            text_fq1.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_selector);
            text_fq3.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_selector);
            text_fq4.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_selector);
            int value = Preferences.getfq2ZongYin()-Constant.min_volume  >0? Preferences.getfq2ZongYin()-Constant.min_volume :0;
            text_value1.setText(String.valueOf(value));
            text_value2.setText(String.valueOf(Preferences.getfq2diyin()));
            text_value3.setText(String.valueOf(Preferences.getfq2gaoyin()));
        } else if(currenttype==3){
            music_seekbar1.setProgress(Preferences.getfq3ZongYin());
            music_seekbar1_fq2.setProgress(Preferences.getfq3diyin());
            music_seekbar2.setProgress(Preferences.getfq3gaoyin());
            text_fq3.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_sel_selector);
            text_fq2.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_selector);
            text_fq1.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_selector);
            text_fq4.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_selector);
            int value = Preferences.getfq3ZongYin()-Constant.min_volume  >0? Preferences.getfq3ZongYin()-Constant.min_volume :0;
            text_value1.setText(String.valueOf(value));
            text_value2.setText(String.valueOf(Preferences.getfq3diyin()));
            text_value3.setText(String.valueOf(Preferences.getfq3gaoyin()));
        } else{
            music_seekbar1.setProgress(Preferences.getfq4ZongYin());
            music_seekbar1_fq2.setProgress(Preferences.getfq4diyin());
            music_seekbar2.setProgress(Preferences.getfq4gaoyin());
            text_fq4.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_sel_selector);
            text_fq2.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_selector);
            text_fq3.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_selector);
            text_fq1.setBackgroundResource(R.drawable.ruying_xnsetting_item_bg_selector);
            int value = Preferences.getfq4ZongYin()-Constant.min_volume  >0? Preferences.getfq4ZongYin()-Constant.min_volume :0;
            text_value1.setText(String.valueOf(value));
            text_value2.setText(String.valueOf(Preferences.getfq4diyin()));
            text_value3.setText(String.valueOf(Preferences.getfq4gaoyin()));
        }


    }
    /**
     * Runs on the main thread, so it can touch the views directly. Only frames that start with
     * 0xfb and are longer than 7 bytes are parsed, because byte 7 selects the frame kind and bytes
     * 1 to 5 carry data.
     */
    private class changeSources extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (GETBUFFER_ACTION.equals(action)) {
                byte[] buffer = intent.getByteArrayExtra(buffername);
                if (buffer != null && buffer.length > 7 && (buffer[0] & 0xff) == 0xfb) {
                    // Any valid incoming frame proves the module is present, so the karaoke
                    // section is shown before the frame kind is even checked.
                    Constant.contantsKG = true;
                    isContainkg();
                    int tailcode = buffer[7] & 0xFF;
                    if (tailcode == 0xFC) { //静音状态
                        Log.e("", hexHead(buffer));
                        int status = buffer[3] & 0xFF;
                        // Byte 3 equal to 1 saves muted. Any other value saves unmuted, but the
                        // icon stays "muted" while karaoke is off, matching
                        // setSeekBarClickable(1).
                        if (status == 1) {
                            mute1.setImageResource(R.drawable.mute_selector);
                            Preferences.savejingyin(true);
                        }else {
                            if (!Preferences.getVoiceOnOff()) {
                                mute1.setImageResource(R.drawable.mute_selector);
                            }else{
                                mute1.setImageResource(R.drawable.unmute_selector);
                            }
                            Preferences.savejingyin(false);
                        }

                    } else if (tailcode == 0xFE) {//回传音效设置

                        Log.i("", hexHead(buffer));
                        int yl_value = buffer[1] & 0xFF;
                        int ht_value = buffer[2] & 0xFF;
                        int gd_value = buffer[3] & 0xFF;
                        int hx_value = buffer[4] & 0xFF;
                        int zhuyin = buffer[5] & 0xFF;
                        // This only ever turns the switch on. If it was off, setChecked fires its
                        // listener, which shows a toast, saves the state and sends a 0xCC frame
                        // back.
                        if(zhuyin==1){
                            if(Preferences.getVoiceOnOff()) {
                                switch_autoplay.setChecked(true);
                            }
                        }
                        // Bytes 1 to 4 go to sliders 7, 8, 9 and 6 in that order. Slider 7 has no
                        // label.
                        music_seekbar7.setProgress(yl_value);
                        music_seekbar8.setProgress(ht_value);
                        text_value5.setText(String.valueOf(ht_value));
                        music_seekbar9.setProgress(gd_value);
                        text_value6.setText(String.valueOf(gd_value));
                        music_seekbar6.setProgress(hx_value);
                        text_value4.setText(String.valueOf(hx_value));
                    } else if (tailcode == 0xFD) {//回传话筒状态
                        Log.i("", hexHead(buffer));
                        int bizhenzhuangtai = buffer[1] & 0xFF;
                        // Stored globally so that isContainkg shows the same icons the next time
                        // it runs.
                        Constant.huatongStatus=bizhenzhuangtai;
                        if(bizhenzhuangtai==1){
                            huatong1.setImageResource(R.mipmap.microphone2);
                            huatong2.setImageResource(R.mipmap.microphone);
                        } else if(bizhenzhuangtai==2){
                            huatong1.setImageResource(R.mipmap.microphone);
                            huatong2.setImageResource(R.mipmap.microphone2);
                        } else if(bizhenzhuangtai==3){
                            huatong1.setImageResource(R.mipmap.microphone2);
                            huatong2.setImageResource(R.mipmap.microphone2);
                        } else if(bizhenzhuangtai==0){
                            huatong1.setImageResource(R.mipmap.microphone);
                            huatong2.setImageResource(R.mipmap.microphone);
                        }

                    }
                }

            } else if ("com.android.touchevent.up".equals(action)) {
                dialogAutoDismiss();
            } else if("com.sylanor.effect.updateui".equals(action)){
                // Posted rather than run inline, so the reload happens after this broadcast has
                // been handled.
                mHandler.post(initvolumerunnable);
            }
        }
    }

    /**
     * The first 40 hex characters, which is at most the first 20 bytes, keep the log lines short.
     */
    private String hexHead(byte[] bytes) {
        String hex = bytesToHex(bytes);
        return hex.substring(0, Math.min(40, hex.length()));
    }

    /**
     * Kept as a field so the receiver can post the same reload task each time.
     */
    Runnable initvolumerunnable = new Runnable() {
        @Override
        public void run() {
            initVolume();
        }
    };

    /**
     * Asks the module for its current state. The static kgAidlService.isQuerying flag lets only
     * one query run at a time across all instances; a second call while one is running does
     * nothing. The worker thread sends the query frame, sends an empty buffer after 500 ms and
     * another after 300 ms more, then clears the flag. The replies come back through the receiver.
     */
    public void initialized() {
        if(!kgAidlService.isQuerying){
            kgAidlService.isQuerying = true;
            kgxuanfuinfo.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Check byte example: 0xFA + 0xA0 = 0x19A, and the byte cast keeps 0x9A, so
                    // the frame is FA 00 A0 20 9A FE.
                    yincode = (byte) (0xA0 & 0xff);
                    yinValue = 0x20;
                    // Locals: the UI thread builds its own frames in the fields meanwhile.
                    byte check = (byte) ((beginVal + yincode + 0) & checkEnd);
                    byte[] instruction = new byte[]{beginVal, 0x00, yincode, yinValue, check, endVal};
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
                    kgAidlService.isQuerying = false;
                }
            });
        }
    }

    /**
     * Only sets switch_autoplay's checked state: 1 means checked, any other value unchecked.
     * Called from the switch's own listener with the state it already has, so the listener is not
     * fired again.
     */
    private void setSwitchClickable(int type){
        if(type==1){
            switch_autoplay.setChecked(true);
        }else{
            switch_autoplay.setChecked(false);
        }
    }
    /**
     * 0 enables the four effect sliders and the mute button, paints their labels white, and
     * restores the autoplay switch and mute icon from Preferences. 1 disables them, paints the
     * labels gray and forces the "muted" icon. Any other value changes nothing.
     */
    private void setSeekBarClickable(int type){
        if(type==0){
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
            // If the saved state differs from the switch, setChecked fires its listener, which
            // sends a 0xCC or 0xCD frame.
            if(Preferences.getSwitchOnOff()){
                switch_autoplay.setChecked(true);
            }else{
                switch_autoplay.setChecked(false);
            }
            //静音
            if(Preferences.getjingyin()){
                mute1.setImageResource(R.drawable.mute_selector);
            }else{
                mute1.setImageResource(R.drawable.unmute_selector);
            }
            mute1.setClickable(true);
        }else if(type==1){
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
            //静音
            mute1.setImageResource(R.drawable.mute_selector);
            mute1.setClickable(false);
        }
    }


    /**
     * Binds the zone controls, zone tabs 1 and 2, the close button, the karaoke switches and
     * sliders 6 and 9, and sets slider ranges from Constant. initview_fq2 binds the rest, and both
     * must run before isContainkg or initVolume touch any view.
     */
    private void initview(View vi) {
        text_value1 = vi.findViewById(R.id.text_value1);
        text_value2 = vi.findViewById(R.id.text_value2);
        text_value3 = vi.findViewById(R.id.text_value3);
        text_value4 = vi.findViewById(R.id.text_value4);
        text_value5 = vi.findViewById(R.id.text_value5);
        text_value6 = vi.findViewById(R.id.text_value6);
        music_seekbar1 = vi.findViewById(R.id.music_seekbar1);
        music_seekbar2 = vi.findViewById(R.id.music_seekbar2);
        music_seekbar6 = vi.findViewById(R.id.music_seekbar6);
        switch_autoplay = vi.findViewById(R.id.switch_autoplay);
        switch_kg = vi.findViewById(R.id.switch_kg);
        text_ch6 = vi.findViewById(R.id.text_ch6);
        text_fq1 = vi.findViewById(R.id.text_fq1);
        text_fq2 = vi.findViewById(R.id.text_fq2);
        text_fq1.setOnClickListener(this);
        text_fq2.setOnClickListener(this);
        yuanyin_text = vi.findViewById(R.id.yuanyin_text);
        guanbi_imageView = vi.findViewById(R.id.guanbi_imageView);
        kg = vi.findViewById(R.id.kg);
        yuanyin = vi.findViewById(R.id.yuanyin);
        hunxiang = vi.findViewById(R.id.hunxiang);
        diyin = vi.findViewById(R.id.diyin);
        text_ch9 = vi.findViewById(R.id.text_ch9);
        music_seekbar9 = vi.findViewById(R.id.music_seekbar9);
        music_seekbar9.setOnRangeChangedListener(this);

        guanbi_imageView.setOnClickListener(this);
        music_seekbar1.setOnRangeChangedListener(this);
        music_seekbar2.setOnRangeChangedListener(this);
        music_seekbar6.setOnRangeChangedListener(this);

        // The volume slider starts at min_volume, and that lowest value is handled as a mute in
        // onStopTrackingTouch. Bass and treble share the gd range, and the effect sliders start at
        // 0.
        music_seekbar1.setRange(Constant.min_volume, Constant.max_volume);
        music_seekbar2.setRange(Constant.min_volume_gd, Constant.max_volume_gd);
        music_seekbar6.setRange(0, Constant.max_volume_hx);
        music_seekbar9.setRange(0, Constant.max_volume_htgd);
        switch_autoplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                switch_autoplay.setChecked(isChecked);
                if (isChecked) {
                    Toast.makeText(getContext(), R.string.yin_on, Toast.LENGTH_SHORT).show();
                    Preferences.saveSwitchOnOff(true);
                    // Check bytes: 0xFA + 0xCC = 0x1C6, which gives 0xC6; 0xFA + 0xCD = 0x1C7,
                    // which gives 0xC7. volumeValue is not part of the check.
                    functionCode = (byte) 0xCC;
                    setSwitchClickable(1);
                } else {
                    Toast.makeText(getContext(), R.string.yin_off, Toast.LENGTH_SHORT).show();
                    Preferences.saveSwitchOnOff(false);
                    functionCode = (byte) 0xCD;
                    setSwitchClickable(2);
                }
                check = (byte) ((beginVal + functionCode + 0) & checkEnd);
                instruction = new byte[]{beginVal, 0x00, functionCode, volumeValue, check, endVal};
                sendBroadcast(instruction);
                // The empty buffer follows 200 ms later on the shared executor, so the UI thread
                // never sleeps.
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
        // Turning karaoke on or off runs a root pamodeset command for PA1's channel, saves the
        // state, updates which effect controls are enabled, and re-syncs the section through
        // isContainkg.
        switch_kg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    Toast.makeText(getContext(), R.string.kg_text1, Toast.LENGTH_SHORT).show();
                    Constant.execRootCmd("pamodeset PA1 Channel 1");
                    Preferences.saveVoiceOnOff(true);
                    Intent intent = new Intent("");
                    getContext().sendBroadcast(intent);
                    setSeekBarClickable(0);
                }else{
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
    /**
     * Binds the zone 2 controls left over from initview: the bass slider, tabs 3 and 4, the
     * microphone icons, the mute button and sliders 7 and 8. Bass uses the same gd range as
     * treble.
     */
    private void initview_fq2(View vi) {
        music_seekbar1_fq2 = vi.findViewById(R.id.music_seekbar1_fq2);
        text_fq3 = vi.findViewById(R.id.text_fq3);
        text_fq4 = vi.findViewById(R.id.text_fq4);
        text_fq3.setOnClickListener(this);
        text_fq4.setOnClickListener(this);
        huatong1 = vi.findViewById(R.id.huatong1);
        huatong2 = vi.findViewById(R.id.huatong2);
        gaoyin = vi.findViewById(R.id.gaoyin);
        yinliang = vi.findViewById(R.id.yinliang);
        text_ch7 = vi.findViewById(R.id.text_ch7);
        text_ch8 = vi.findViewById(R.id.text_ch8);
        mute1 = vi.findViewById(R.id.mute1);

        music_seekbar7 = vi.findViewById(R.id.music_seekbar7);
        music_seekbar8 = vi.findViewById(R.id.music_seekbar8);
        music_seekbar7.setOnRangeChangedListener(this);
        music_seekbar8.setOnRangeChangedListener(this);
        music_seekbar7.setRange(0, Constant.max_volume_ht);
        music_seekbar8.setRange(0, Constant.max_volume_htgd);

        mute1.setOnClickListener(this);
        music_seekbar1_fq2.setOnRangeChangedListener(this);
        music_seekbar1_fq2.setRange(Constant.min_volume_gd, Constant.max_volume_gd);
    }

    @Override
    public void onClick(View v) {
        // Any click restarts the ten-second timer, including the close button.
        dialogAutoDismiss();
        switch (v.getId()) {
            case R.id.guanbi_imageView:
                // This closes the window directly. The receiver stays registered until the pending
                // auto-close message calls dismiss().
                mDialog.dismiss();
                break;
            case R.id.text_fq1:
                currenttype=1;
                // Switching tabs only reloads the stored values; nothing is sent to the amplifier.
                initVolume();
                break;
            case R.id.text_fq2:
                currenttype=2;
                initVolume();
                break;
            case R.id.text_fq3:
                currenttype=3;
                initVolume();
                break;
            case R.id.text_fq4:
                currenttype=4;
                initVolume();
                break;
            case R.id.mute1:
                // Check: 0xFA + 0xB2 = 0x1AC, which gives 0xAC. The frame is FA 00 B2 vv AC FE,
                // where vv is the last effect slider value.
                functionCode = (byte) 0xB2;
                distinguish = 1;
                check = (byte) ((beginVal + functionCode + 0) & checkEnd);
                instruction = new byte[]{beginVal, 0x00, functionCode, volumeValue, check, endVal};
                sendBroadcast(instruction);

                kgxuanfuinfo.mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped if another frame has already cleared distinguish before the 500
                        // ms delay starts.
                        if(distinguish == 1){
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
                break;
            default:
                break;
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * Order matters. The receiver is registered before the query goes out so the replies are
     * caught, and the controls are filled before the window appears. switch_kg.setChecked fires
     * its listener only if the stored state differs from the switch, and if it does the root
     * command runs again. The timer starts last.
     */
    public void show() {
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

    /**
     * Hides the window, unregisters the receiver if it is registered and cancels the pending
     * auto-close. The flag guard matters because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered. The dialog object stays
     * usable, so show can be called again.
     */
    public void dismiss() {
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
     * Replaces any pending close message, so the dialog closes 10 * 1000 = 10000 ms after the last
     * call.
     */
    public void dialogAutoDismiss() {
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
    }
    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        DecimalFormat decimalFormat=new DecimalFormat("#");
        // Rounded the same way as in onRangeChanged, so the applied value matches the label.
        int progress=Integer.parseInt(decimalFormat.format(view.getLeftSeekBar().getProgress()));

            dialogAutoDismiss();
            distinguish = 0;
            if(view.getId() == R.id.music_seekbar1){
                if (currenttype==1){
                    // At the slider minimum the amplifier is sent volume 1 and the spk1 lock-mute
                    // node is set to 1. Constant.ismute1 makes each node write happen only on a
                    // change; raising the volume writes 0 once. The saved value is 1, not
                    // min_volume.
                    if(progress==Constant.min_volume){
                        progress=1;
                        if(!Constant.ismute1){
                            Constant.ismute1=true;
                            Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk1_lock_mute");
                        }
                    }else{
                        if(Constant.ismute1){
                            Constant.ismute1=false;
                            Constant.execRootCmd("echo 0 > /sys/class/rk809_mute/spk1_lock_mute");
                        }
                    }
                    Constant.execRootCmd("pamodeset PA1 Volume "+progress);
                    Preferences.savefq1ZongYin(progress);
                }else if (currenttype==2){
                    // Same minimum handling as zone 1, using ismute2 and the spk2 node.
                    if(progress==Constant.min_volume){
                        progress=1;
                        if(!Constant.ismute2){
                            Constant.ismute2=true;
                            Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk2_lock_mute");
                        }
                    }else{
                        if(Constant.ismute2){
                            Constant.ismute2=false;
                            Constant.execRootCmd("echo 0 > /sys/class/rk809_mute/spk2_lock_mute");
                        }
                    }
                    Constant.execRootCmd("pamodeset PA2 Volume "+progress);
                    Preferences.savefq2ZongYin(progress);
                }else if (currenttype==3){
                    // Same minimum handling as zone 1, using ismute3 and the spk3 node.
                    if(progress==Constant.min_volume){
                        progress=1;
                        if(!Constant.ismute3){
                            Constant.ismute3=true;
                            Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk3_lock_mute");
                        }
                    }else{
                        if(Constant.ismute3){
                            Constant.ismute3=false;
                            Constant.execRootCmd("echo 0 > /sys/class/rk809_mute/spk3_lock_mute");
                        }
                    }
                    Constant.execRootCmd("pamodeset PA3 Volume "+progress);
                    Preferences.savefq3ZongYin(progress);
                }else{
                    // Any currenttype other than 1 to 3 drives PA4, with ismute4 and the spk4
                    // node.
                    if(progress==Constant.min_volume){
                        progress=1;
                        if(!Constant.ismute4){
                            Constant.ismute4=true;
                            Constant.execRootCmd("echo 1 > /sys/class/rk809_mute/spk4_lock_mute");
                        }
                    }else{
                        if(Constant.ismute4){
                            Constant.ismute4=false;
                            Constant.execRootCmd("echo 0 > /sys/class/rk809_mute/spk4_lock_mute");
                        }
                    }
                    Constant.execRootCmd("pamodeset PA4 Volume "+progress);
                    Preferences.savefq4ZongYin(progress);
                }
            } else
            if(view.getId() == R.id.music_seekbar1_fq2){
                // Bass is passed through unchanged; there is no special case at the slider
                // minimum.
                if (currenttype==1){
                    Constant.execRootCmd("pamodeset PA1 Bass "+progress);
                    Preferences.savefq1diyin(progress);
                }else if (currenttype==2){
                    Constant.execRootCmd("pamodeset PA2 Bass "+progress);
                    Preferences.savefq2diyin(progress);
                }else if (currenttype==3){
                    Constant.execRootCmd("pamodeset PA3 Bass "+progress);
                    Preferences.savefq3diyin(progress);
                }else{
                    Constant.execRootCmd("pamodeset PA4 Bass "+progress);
                    Preferences.savefq4diyin(progress);
                }
            }else
            if(view.getId() == R.id.music_seekbar2){
                // Treble is passed through unchanged in the same way as bass.
                if (currenttype==1){
                    Constant.execRootCmd("pamodeset PA1 Treble "+progress);
                    Preferences.savefq1gaoyin(progress);
                }else if (currenttype==2){
                    Constant.execRootCmd("pamodeset PA2 Treble "+progress);
                    Preferences.savefq2gaoyin(progress);
                }else if (currenttype==3){
                    Constant.execRootCmd("pamodeset PA3 Treble "+progress);
                    Preferences.savefq3gaoyin(progress);
                }else{
                    Constant.execRootCmd("pamodeset PA4 Treble "+progress);
                    Preferences.savefq4gaoyin(progress);
                }
            }else
            if(view.getId() == R.id.music_seekbar6){
                // For effect sliders only the function code is chosen here; the frame itself is
                // built below.
                functionCode = (byte) (203);
                distinguish = 1;
            }else if(view.getId() == R.id.music_seekbar7){
                functionCode = (byte) (197);
                distinguish = 1;
                // Moving slider 7 shows the "unmuted" icon without changing the saved mute state.
                mute1.setImageResource(R.drawable.unmute_selector);
            }else if(view.getId() == R.id.music_seekbar8){
                functionCode = (byte) (199);
                distinguish = 1;
            }else if(view.getId() == R.id.music_seekbar9){
                functionCode = (byte) (201);
                distinguish = 1;
            }
            // Sent even for zone sliders. The receiver posts initVolume, so the labels show the
            // values just saved.
            getContext().sendBroadcast(new Intent("com.sylanor.effect.updateui"));//刷新ui
            if(distinguish == 1){
                // Only the low 8 bits are kept. For example, slider 6 at 20 gives functionCode
                // 0xCB with check 0xFA + 0xCB = 0x1C5, which gives 0xC5, so the frame is FA 00 CB
                // 14 C5 FE; a value of 300 would be sent as 0x2C.
                volumeValue = Integer.valueOf(progress).byteValue();
                check = (byte) ((beginVal + functionCode + 0) & checkEnd);
                instruction = new byte[]{beginVal, 0x00, functionCode, volumeValue, check, endVal};
                sendBroadcast(instruction);
            }


        // Queued for every slider. It sends the trailing empty buffer only if a frame went out,
        // and when distinguish is still 1 after the 500 ms sleep.
        kgxuanfuinfo.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(distinguish == 1){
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


}
