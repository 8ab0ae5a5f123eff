/*
 * Runs an audio effect control screen: seek bars, a mute button and switches each build a six-byte
 * command frame and send it out, and frames that come back by broadcast update the same controls
 * and the saved preferences. The shared fields functionCode, volumeValue, check and instruction
 * are overwritten by each handler just before it builds its frame. onCreate binds the launcher
 * audio-source service and picks the ViewPager fragments by device type. onResume queries the
 * device, shows the floating window and registers the receiver, which onPause unregisters, and
 * onDestroy unbinds the service.
 */
package com.sylanor.kgxuanfu.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.sylanor.kgxuanfu.R;
import com.sylanor.kgxuanfu.kgxuanfuinfo;
import com.sylanor.kgxuanfu.service.ListenerReceiver;
import com.sylanor.kgxuanfu.service.kgAidlService;
import com.sylanor.kgxuanfu.util.Constant;
import com.sylanor.kgxuanfu.util.FragmentAdapter;
import com.sylanor.kgxuanfu.util.NewWinImage;
import com.sylanor.kgxuanfu.util.Preferences;
import com.sylanor.tv.launcher.audioSourceApi;
import com.sylanor.tv.launcher.audioSourceCallback;

import java.text.DecimalFormat;

/**
 * Serves as click listener for the mute button and as range listener for the four seek bars. The
 * same instance is wired to those views in initview.
 */
public class startActivity extends AppCompatActivity implements View.OnClickListener,
                    OnRangeChangedListener {

    LinearLayout right_layout;
    /**
     * Broadcast action of incoming device frames. It is only listened for on the device types
     * named in regBroadcastRecv.
     */
    private static final String GETBUFFER_ACTION="com.sylanor.serialport.getbuffer";
    private static final String buffername = "buffer";
    TextView kg;
    private byte yincode;
    private Switch switch_autoplay;
    private Switch switch_kg;

    LinearLayout main_bg;
    ImageView mic1_img, mic2_img;
    /**
     * volumeValue holds the last value sent. The autoplay frame reuses it as byte 3, so it carries
     * whatever the last seek bar or mute click left there.
     */
    private byte volumeValue,yinValue;
    private RangeSeekBar music_seekbar6,music_seekbar7,music_seekbar8,music_seekbar9;
    private ViewPager mViewPager=null;
    Switch xfq_switch;
    MainActivityFragment mainActivityFragment;
    MainActivityFragment2 mainActivityFragment2;
    MainActivityFragment3 mainActivityFragment3;
    MainActivityFragment4 mainActivityFragment4;
    MainActivityFragment_3566 mainActivityFragment3566;
    MainActivityFragmentU6 mainActivityFragmentU6;
    private changeSources changeSourcesReceiver=null;
    private ImageView mute1;
    TextView currentfq_text, mainTitle_text;
    RadioButton radio_fenqu3, radio_fenqu4;
    RadioGroup page_radio;

    private TextView huatong1, huatong2;
    /**
     * Frame layout is {beginVal, 0x00, function code, value, check, endVal}. check is computed
     * from beginVal and the function code only, not from the value.
     */
    private byte[] instruction;
    private byte functionCode;
    private byte checkEnd = (byte) 0xFF;
    /**
     * Because beginVal is the byte 0xFA, it widens to -6 in arithmetic. For example, with code
     * 0xCB (also a negative byte, -53) the sum is -59, and the byte cast keeps 0xC5.
     */
    private byte beginVal = (byte) 0xFA, endVal = (byte) 0xFE, check;

    /**
     * Bound to the thread that creates the activity, the main thread. Posting through it lets
     * receiver-triggered UI refreshes touch views safely.
     */
    Handler mhandler = new Handler();
    /**
     * Refreshes each fragment's displayed values. Only the fragments created for the current
     * device type are non-null, hence the separate null checks.
     */
    Runnable uiupdaterunnable  = new Runnable() {
        @Override
        public void run() {
            //UI相关
            if(mainActivityFragment!=null){
                mainActivityFragment.isU9Price();
            }
            if(mainActivityFragment2!=null){
                mainActivityFragment2.isU9Price();
            }
            if(mainActivityFragment3!=null){
                mainActivityFragment3.isU9Price();
            }
            if(mainActivityFragment4!=null){
                mainActivityFragment4.isU9Price();
            }

            if(mainActivityFragmentU6!=null){
                mainActivityFragmentU6.setCanshu();
            }
            if(mainActivityFragment3566!=null){
                mainActivityFragment3566.isU9Price();
            }
        }
    };

    /**
     * One listener is shared by the floating-window, autoplay and voice switches, and the view id
     * selects the branch. CompoundButton calls it only when the checked state actually changes.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                // When turned off, the window is removed and the static reference is cleared. That
                // clearing lets xuanfu create a fresh window the next time the switch is turned
                // on.
                case R.id.xfq_switch:
                    if(isChecked){
                        //开启小窗
                        Preferences.saveZmxfq(true);
                        xuanfu();
                    }else{
                        //关闭小窗
                        Preferences.saveZmxfq(false);
                        if(ListenerReceiver.mWinImage!=null){
                            ListenerReceiver.mWinImage.removeWinImage();
                        }
                        ListenerReceiver.mWinImage = null;
                    }
                    break;
                // setSwitchClickable sets the same switch to the state it already has. That call
                // therefore does not re-enter this listener or send a second frame.
                case R.id.switch_autoplay:
                    int yincode;
                    if(isChecked){
                        Toast.makeText(startActivity.this, R.string.yin_on, Toast.LENGTH_SHORT).show();
                        yincode = 0xCC;
                        Preferences.saveSwitchOnOff(true);
                        setSwitchClickable(1);
                    }else{
                        Toast.makeText(startActivity.this, R.string.yin_off, Toast.LENGTH_SHORT).show();
                        yincode = 0xCD;
                        Preferences.saveSwitchOnOff(false);
                        setSwitchClickable(2);
                    }
                    // Worked example: -6 + 0xCC (204) = 198 = 0xC6, so the check byte is 0xC6. For
                    // 0xCD it would be 0xC7.
                    byte check =(byte)(beginVal+yincode+0x00 & checkEnd);
                    // Byte 3 is the volumeValue left over from the last seek bar or mute action,
                    // not a value tied to autoplay.
                    instruction = new byte[]{beginVal,(byte)0x00,(byte)yincode,volumeValue,check,endVal};
                    sendBroadcast(instruction);
                    // Sends an empty frame 200 ms later on the shared executor, so the delay never
                    // blocks the UI thread.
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
                    break;
                // The audio source is switched through the bound service when it is connected.
                // Otherwise root commands are run, with the PA2 command added only when
                // Constant.isOpen is false and the device type matches.
                case R.id.switch_kg:
                    if(isChecked){
                        //开启话筒
                        Toast.makeText(startActivity.this, R.string.kg_text1, Toast.LENGTH_SHORT).show();
                        // getAudiosourceapi also starts the bind on first use. Because binding is
                        // asynchronous, an early call returns null and takes the root-command
                        // branch.
                        if(getAudiosourceapi()!=null){
                            try {
                                getAudiosourceapi().setAudioSource(4);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }else {
                            // Source 4 here matches the microphone source that audioSourceChange
                            // treats as voice-on. Source 1 is used in the off branch.
                            Constant.execRootCmd("pamodeset PA1 Channel 1");
                            if((!Constant.isOpen)&&(Preferences.getDeviceType().equals(""))){
                                Constant.execRootCmd("pamodeset PA2 Channel 1");
                            }
                        }
                        // setSeekBarClickable(0) re-applies the saved autoplay state to its
                        // switch. If that differs from the switch's current state, the autoplay
                        // branch fires and sends its own frame.
                        Preferences.saveVoiceOnOff(true);
                        Intent sendIntent=new Intent("");
                        sendBroadcast(sendIntent);
                        setSeekBarClickable(0);

                    }else {
                        //关闭话筒
                        Toast.makeText(startActivity.this, R.string.kg_text2, Toast.LENGTH_SHORT).show();
                        if(getAudiosourceapi()!=null){
                            try {
                                getAudiosourceapi().setAudioSource(1);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }else {
                            Constant.execRootCmd("pamodeset PA1 Channel 4");
                            if((!Constant.isOpen)&&(Preferences.getDeviceType().equals(""))){
                                Constant.execRootCmd("pamodeset PA2 Channel 4");
                            }
                        }
                        Preferences.saveVoiceOnOff(false);
                        Intent sendIntent=new Intent("");
                        sendBroadcast(sendIntent);

                        setSeekBarClickable(1);
                    }
                    break;
            }
        }
    };
    /**
     * Renders bytes as uppercase two-digit hex with no separators, which is used only for the log
     * line. For example, {0xFA, 0x05} becomes "FA05".
     */
    public String bytesToHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer(bytes.length);
        String digital;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a negative byte into 0–255, so 0xFA prints as "FA" and not
            // as a sign-extended "FFFFFFFA".
            int bt = bytes[i]&0xff;
            digital = Integer.toHexString(bt).toUpperCase();

            // Pads single-digit values such as 5 to "05", keeping every byte exactly two
            // characters wide.
            if (digital.length() < 2) {
                hex.append(0);
            }
            hex.append(digital);
        }
        return hex.toString();
    }
    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {

    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    /**
     * Sends a frame only when a drag ends, not on every range change. The seek bar's view id picks
     * the function code, and its rounded progress becomes the value byte.
     */
    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        // The "#" pattern rounds the float progress to a whole number using half-even rounding.
        // For example, 12.6 gives "13" and 12.5 gives "12".
        DecimalFormat df=new DecimalFormat("#");
        //value代表拖动停止的数值
        String value=df.format(view.getLeftSeekBar().getProgress());
        int volumeValueTemp=Integer.parseInt(value);
        switch (view.getId()){
            case R.id.music_seekbar6:
                functionCode = (byte)0xCB;
                break;
            case R.id.music_seekbar7:
                functionCode = (byte)0xC5;
                // Moving this bar shows the unmuted icon. This is a local display change; the
                // device's reply can still change the icon again.
                mute1.setImageResource(R.drawable.unmute_selector);
                break;
            case R.id.music_seekbar8:
                functionCode = (byte)0xC7;
                break;
            case R.id.music_seekbar9:
                functionCode = (byte)0xC9;
                break;
        }
        // byteValue keeps the low 8 bits. For example, 200 becomes the byte 0xC8, which keeps the
        // same bit pattern on the wire.
        volumeValue = Integer.valueOf(volumeValueTemp).byteValue();
        check =(byte)(beginVal+functionCode+0x00 & checkEnd);
        instruction = new byte[]{beginVal,(byte)0x00,functionCode,volumeValue,check,endVal};
        sendBroadcast(instruction);
        // An empty frame follows after 500 ms on the executor thread. The command frame itself is
        // sent synchronously on the UI thread.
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
    public void onClick(View v) {
        // The mute frame always carries value 0x00. It also leaves volumeValue at zero for the
        // next autoplay frame.
        volumeValue = 0x00;
        // Only mute1 registers this listener in initview. Any other view would reuse the previous
        // functionCode.
        if(v.getId() == R.id.mute1){
            functionCode = (byte)0xB2;
        }
        check =(byte)(beginVal+functionCode+0x00 & checkEnd);
        instruction = new byte[]{beginVal,(byte)0x00,functionCode,volumeValue,check,endVal};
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
    /**
     * Sends through kgxuanfuinfo.mAndroidportUtil when it exists. Otherwise it broadcasts the
     * bytes under the "buffer" extra on the sendbuffer action, for another component to write out.
     */
    private void sendBroadcast(byte[] bytes){
        if (kgxuanfuinfo.mAndroidportUtil!=null){
            kgxuanfuinfo.mAndroidportUtil.sendCMDNoThread(bytes);
        }else {
            Intent intent = new Intent("com.sylanor.serialport.sendbuffer");
            intent.putExtra(buffername,bytes);
            sendBroadcast(intent);
        }
        // Logs every outgoing frame as hex, including the empty follow-up frames, which print as
        // just "=".
        System.out.println(bytesToHex(bytes) +"=");
    }
    /**
     * 监听广播
     */
    public void regBroadcastRecv() {
        IntentFilter intentFilter=new IntentFilter();
        // Device frames are only subscribed to for the "3566" type and the other listed type. The
        // UI-update action is always subscribed to.
        if((Preferences.getDeviceType().equals(""))||(Preferences.getDeviceType().equals("3566"))){
            intentFilter.addAction(GETBUFFER_ACTION);
        }
        intentFilter.addAction("com.sylanor.effect.updateui");
        registerReceiver(changeSourcesReceiver,intentFilter); // 注册
    }

    /**
     * Handles two actions. UI-update requests are posted to the main handler. Device frames start
     * with 0xFB, and byte 7 selects their kind.
     */
    private class changeSources extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.sylanor.effect.updateui".equals(action)){
                //更新效果数值
                mhandler.post(uiupdaterunnable);
                return;
            }
            // Reached for every action other than the UI-update action. The filter only adds
            // GETBUFFER_ACTION, so this is the device-frame path.
            if (action.equals(GETBUFFER_ACTION)) {
                byte[] buffer = intent.getByteArrayExtra(buffername);
                // At least 8 bytes are required because byte 7 is read. Shorter or missing buffers
                // are ignored silently.
                if(buffer != null && buffer.length > 7){
                    // Any 0xFB frame marks the device as present. isContainkg then reveals the
                    // voice controls and re-applies the saved voice state before the frame itself
                    // is decoded.
                    if((buffer[0]&0xFF)== 0xFB){
                        Constant.contantsKG = true;
                        isContainkg();
                        //判断是否静音
                        if((buffer[7]&0xFF)== 0xFC){
                            // When not muted, the icon still shows muted if voice is off, so the
                            // icon follows both flags.
                            if((buffer[3]&0xFF)==0x01){
                                mute1.setImageResource(R.drawable.mute_selector);
                                Preferences.savejingyin(true);
                            }else{
                                if(!Preferences.getVoiceOnOff()) {
                                    mute1.setImageResource(R.drawable.mute_selector);
                                }else{
                                    mute1.setImageResource(R.drawable.unmute_selector);
                                }
                                Preferences.savejingyin(false);
                            }
                        }else if((buffer[7]&0xFF)==0xFE){
                            //引导音效果
                            int huatong = (buffer[1]&0xFF);
                            // Each level is masked to 0–255 before it goes to the seek bars and
                            // preferences. Values above a bar's range are left to RangeSeekBar.
                            int gaoyin = (buffer[2]&0xFF);
                            int diyin = (buffer[3]&0xFF);
                            int hunxiang = (buffer[4]&0xFF);
                            int autoplay = (buffer[5]&0xFF);
                            // Only turns autoplay on and never off here. Turning it on goes
                            // through the switch listener, which sends an autoplay frame back.
                            if(autoplay==0x01){
                                switch_autoplay.setChecked(true);
                            }
                            music_seekbar7.setProgress(huatong);
                            music_seekbar8.setProgress(gaoyin);
                            music_seekbar9.setProgress(diyin);
                            music_seekbar6.setProgress(hunxiang);
                            Preferences.savehuatong(huatong);
                            Preferences.savegaoyin(gaoyin);
                            Preferences.savediyin(diyin);
                            Preferences.savehunxiang(hunxiang);
                        }else if ((buffer[7]&0xFF)==0xFD){
                            //话筒状态数据
                            int huatong12status = (buffer[1]&0xFF);
                            // Status 1 means only mic 1 is on, 2 only mic 2, 3 both, and 0
                            // neither. Any other value leaves the display unchanged.
                            if(huatong12status==1){
                                huatong1.setText(R.string.huatong_kai);
                                mic1_img.setImageResource(R.mipmap.microphone2);
                                huatong2.setText(R.string.huatong_guan);
                                mic2_img.setImageResource(R.mipmap.microphone);
                            }else if(huatong12status==2){
                                huatong1.setText(R.string.huatong_guan);
                                mic1_img.setImageResource(R.mipmap.microphone);
                                huatong2.setText(R.string.huatong_kai);
                                mic2_img.setImageResource(R.mipmap.microphone2);
                            }else if(huatong12status==3){
                                huatong1.setText(R.string.huatong_kai);
                                mic1_img.setImageResource(R.mipmap.microphone2);
                                huatong2.setText(R.string.huatong_kai);
                                mic2_img.setImageResource(R.mipmap.microphone2);
                            }else if(huatong12status==0){
                                huatong1.setText(R.string.huatong_guan);
                                mic1_img.setImageResource(R.mipmap.microphone);
                                huatong2.setText(R.string.huatong_guan);
                                mic2_img.setImageResource(R.mipmap.microphone);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * 注销广播
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Without it, the next onResume would register
        // the same receiver again while it is still registered.
        unregisterReceiver(changeSourcesReceiver);
    }
    /**
     * Refreshes the voice controls first, then sends one query frame for the matching device
     * types. The static kgAidlService.isQuerying flag stops overlapping queries; it is cleared
     * only after the last empty frame.
     */
    public void initialized(){
        isContainkg();

        // The flag is checked and set on the UI thread but cleared on the executor thread, about
        // 800 ms later.
        if(((Preferences.getDeviceType().equals(""))||(Preferences.getDeviceType().equals("3566")))&&(!kgAidlService.isQuerying)){
            kgAidlService.isQuerying = true;
            // The query frame uses code 0xA0 and value 0x20. Empty frames follow after 500 ms and
            // then 300 ms, giving the device time to answer through GETBUFFER_ACTION.
            kgxuanfuinfo.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    //查询效果数值、自动引导语是否开关、静音开关
                    yincode = (byte)0xA0;
                    yinValue = (byte)0x20;
                    // Locals: the UI thread builds its own frames in the fields meanwhile.
                    byte check =(byte)(beginVal+yincode+0x00 & checkEnd);
                    byte[] instruction = new byte[]{beginVal,(byte)0x00,yincode,yinValue,check,endVal};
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
     * Finds the views, hides the floating-window controls depending on the device model and brand,
     * and applies the saved window preference. It then wires the listeners and sets each seek
     * bar's range from Constant.
     */
    private void initview(){
        mute1 = findViewById(R.id.mute1);

        music_seekbar6 = findViewById(R.id.music_seekbar6);
        music_seekbar7 = findViewById(R.id.music_seekbar7);
        music_seekbar8 = findViewById(R.id.music_seekbar8);
        music_seekbar9 = findViewById(R.id.music_seekbar9);
        huatong1 = findViewById(R.id.huatong1);
        huatong2 = findViewById(R.id.huatong2);

        switch_autoplay = findViewById(R.id.switch_autoplay);
        switch_kg = findViewById(R.id.switch_kg);
        kg  = findViewById(R.id.kg);
        xfq_switch =  findViewById(R.id.xfq_switch);

        TextView xfqtxt = findViewById(R.id.xfqtxt);
        if((Build.MODEL.equals(""))||(Build.BRAND.equals(""))){
            xfq_switch.setVisibility(View.GONE);
            xfqtxt.setVisibility(View.GONE);
        }else{
            xfq_switch.setVisibility(View.VISIBLE);
            xfqtxt.setVisibility(View.VISIBLE);
        }
        // This runs before the listener is attached in this method, so restoring the saved state
        // here does not create or remove a window.
        xfq_switch.setChecked(Preferences.getZmxfq());
        main_bg = findViewById(R.id.main_bg);
        mic1_img = findViewById(R.id.mic1_img);
        mic2_img = findViewById(R.id.mic2_img);
        right_layout = findViewById(R.id.right_layout);
        currentfq_text = findViewById(R.id.currentfq_text);
        mainTitle_text = findViewById(R.id.mainTitle_text);
        page_radio = findViewById(R.id.page_radio);
        // Checking radio_fenqu1 before the group listener is attached in onCreate means it does
        // not move the ViewPager.
        page_radio.check(R.id.radio_fenqu1);
        radio_fenqu3 = findViewById(R.id.radio_fenqu3);
        radio_fenqu4 = findViewById(R.id.radio_fenqu4);
        // Zones 3 and 4 start hidden. onCreate shows them only for the "3566" type, which is the
        // type that adds four fragments.
        radio_fenqu3.setVisibility(View.GONE);
        radio_fenqu4.setVisibility(View.GONE);
        //设置监听事件
        mute1.setOnClickListener(this);
        //设置seekbar滚动监听事件
        music_seekbar6.setOnRangeChangedListener(this);
        music_seekbar7.setOnRangeChangedListener(this);
        music_seekbar8.setOnRangeChangedListener(this);
        music_seekbar9.setOnRangeChangedListener(this);

        // Ranges start at 0 and their maxima come from Constant. Bars 8 and 9 share one maximum.
        music_seekbar6.setRange(0, Constant.max_volume_hx);
        music_seekbar7.setRange(0, Constant.max_volume_ht);
        music_seekbar8.setRange(0, Constant.max_volume_htgd);
        music_seekbar9.setRange(0, Constant.max_volume_htgd);

        //设置switch点击监听
        switch_autoplay.setOnCheckedChangeListener(onCheckedChangeListener);
        // The autoplay, voice and floating-window switches all use the same listener, which
        // dispatches on the view id.
        switch_kg.setOnCheckedChangeListener(onCheckedChangeListener);
        xfq_switch.setOnCheckedChangeListener(onCheckedChangeListener);

    }
    /**
     * 0 shows and enables the effect controls and restores the autoplay switch and mute icon from
     * preferences. 1 hides and disables them and shows the unmute icon. Any other value does
     * nothing.
     */
    public void setSeekBarClickable(int clickable){
        if(clickable==0){
            //开启音源
            right_layout.setVisibility(View.VISIBLE);
            music_seekbar6.setEnabled(true);
            music_seekbar7.setEnabled(true);
            music_seekbar8.setEnabled(true);
            music_seekbar9.setEnabled(true);
            switch_autoplay.setClickable(true);
            if(Preferences.getSwitchOnOff()){
                // setChecked with a changed state fires the shared listener, which sends an
                // autoplay frame. An unchanged state sends nothing.
                switch_autoplay.setChecked(true);
            }else{
                switch_autoplay.setChecked(false);
            }
            if(Preferences.getjingyin()){
                mute1.setImageResource(R.mipmap.tv_btn_unmute_03);
            }else{
                mute1.setImageResource(R.mipmap.tv_btn_mute_03);
            }
            mute1.setClickable(true);
        }else if(clickable==1){
            right_layout.setVisibility(View.GONE);
            music_seekbar6.setEnabled(false);
            music_seekbar7.setEnabled(false);
            music_seekbar8.setEnabled(false);
            music_seekbar9.setEnabled(false);
            switch_autoplay.setClickable(false);
            mute1.setImageResource(R.mipmap.tv_btn_unmute_03);
            mute1.setClickable(false);
        }
    }

    /**
     * 1 checks the autoplay switch, and any other value unchecks it. The clickability of the
     * switch is not changed.
     */
    private void setSwitchClickable(final int clickable){
        if(clickable==1){
            switch_autoplay.setChecked(true);
        }else{
            switch_autoplay.setChecked(false);
        }
    }
    /**
     * Shows or hides the voice controls from Constant.contantsKG. When shown, it restores the
     * voice switch, the effect controls and the microphone labels from Constant.huatongStatus.
     * When hidden, it disables the effect controls.
     */
    public void isContainkg(){

            // Setting switch_kg here fires its listener whenever the state changes. That can
            // switch the audio source and broadcast again.
            if (Constant.contantsKG) {
                Log.e("音区activity","setVisible");
                huatong1.setVisibility(View.VISIBLE);
                huatong2.setVisibility(View.VISIBLE);
                switch_kg.setVisibility(View.VISIBLE);
                kg.setVisibility(View.VISIBLE);
                if(Preferences.getVoiceOnOff()) {
                    switch_kg.setChecked(true);
                    setSeekBarClickable(0);
                }else{
                    switch_kg.setChecked(false);
                    setSeekBarClickable(1);
                }
                if (Constant.huatongStatus == 1) {
                    huatong1.setText(R.string.huatong_kai);
                    mic1_img.setImageResource(R.mipmap.microphone2);
                    huatong2.setText(R.string.huatong_guan);
                    mic2_img.setImageResource(R.mipmap.microphone);
                } else if (Constant.huatongStatus == 2) {
                    huatong1.setText(R.string.huatong_guan);
                    mic1_img.setImageResource(R.mipmap.microphone);
                    huatong2.setText(R.string.huatong_kai);
                    mic2_img.setImageResource(R.mipmap.microphone2);
                } else if (Constant.huatongStatus == 3) {
                    huatong1.setText(R.string.huatong_kai);
                    mic1_img.setImageResource(R.mipmap.microphone2);
                    huatong2.setText(R.string.huatong_kai);
                    mic2_img.setImageResource(R.mipmap.microphone2);
                } else if (Constant.huatongStatus == 0) {
                    huatong1.setText(R.string.huatong_guan);
                    mic1_img.setImageResource(R.mipmap.microphone);
                    huatong2.setText(R.string.huatong_guan);
                    mic2_img.setImageResource(R.mipmap.microphone);
                }
            } else {
                Log.e("音区activity","setGone");
                huatong1.setVisibility(View.GONE);
                huatong2.setVisibility(View.GONE);
                switch_kg.setVisibility(View.GONE);
                kg.setVisibility(View.GONE);
                setSeekBarClickable(1);
            }

    }

    /**
     * Asks for overlay permission if it is missing, binds the audio service early, and builds
     * views before fragments, because the device-type branches show or hide views found in
     * initview. It then links the ViewPager and the radio group both ways.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        // The permission screen opens without blocking. xuanfu re-checks the permission on each
        // resume, so the window appears once permission has been granted.
        if (!Settings.canDrawOverlays(this)){
            //启动Activity让用户授权
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:"+getPackageName()));
            startActivityForResult(intent,0);
        }
        // Starting the bind here means the service interface is usually connected by the time the
        // voice switch is used.
        getAudiosourceapi();
        initview();
        changeSourcesReceiver = new changeSources();
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        // The "3566" type gets four zone fragments, the next listed type gets two only when theme
        // 3 is set, and the U6 branch gets one fragment and hides the zone navigation.
        if(Preferences.getDeviceType().equals("3566")){
            fragmentAdapter.addFragment(mainActivityFragment = new MainActivityFragment());
            fragmentAdapter.addFragment(mainActivityFragment2 = new MainActivityFragment2());
            fragmentAdapter.addFragment(mainActivityFragment3 = new MainActivityFragment3());
            fragmentAdapter.addFragment(mainActivityFragment4 = new MainActivityFragment4());
            radio_fenqu3.setVisibility(View.VISIBLE);
            radio_fenqu4.setVisibility(View.VISIBLE);
        }else if(Preferences.getDeviceType().equals("")){
            if(Preferences.getTheme() == 3){
                fragmentAdapter.addFragment(mainActivityFragment = new MainActivityFragment());
                fragmentAdapter.addFragment(mainActivityFragment2 = new MainActivityFragment2());
            }
        }else if((Preferences.getDeviceType().equals(""))||(Preferences.getDeviceType().equals(""))){
            //U6
            main_bg.setBackgroundResource(R.color.yin_bg_u6);
            currentfq_text.setVisibility(View.GONE);
            mainTitle_text.setVisibility(View.GONE);
            page_radio.setVisibility(View.GONE);
            fragmentAdapter.addFragment(mainActivityFragmentU6 = new MainActivityFragmentU6());
        }
        mViewPager = findViewById(R.id.myviewpager);
        mViewPager.setAdapter(fragmentAdapter);
        // Page changes check the matching radio button and set the label. The group listener below
        // then sets the same page and label, so the round trip leaves the state unchanged.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        page_radio.check(R.id.radio_fenqu1);
                        currentfq_text.setText(R.string.fenqu1);
                        break;
                    case 1:
                        page_radio.check(R.id.radio_fenqu2);
                        currentfq_text.setText(R.string.fenqu2);
                        break;
                    case 2:
                        page_radio.check(R.id.radio_fenqu3);
                        currentfq_text.setText(R.string.fenqu3);
                        break;
                    case 3:
                        page_radio.check(R.id.radio_fenqu4);
                        currentfq_text.setText(R.string.fenqu4);
                        break;
                }
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Radio ids map to pages 0–3. Selecting a page that has no fragment is left to ViewPager's
        // clamping.
        page_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId) {
                    case R.id.radio_fenqu1:
                        mViewPager.setCurrentItem(0);
                        currentfq_text.setText(R.string.fenqu1);
                        break;
                    case R.id.radio_fenqu2:
                        mViewPager.setCurrentItem(1);
                        currentfq_text.setText(R.string.fenqu2);
                        break;
                    case R.id.radio_fenqu3:
                        mViewPager.setCurrentItem(2);
                        currentfq_text.setText(R.string.fenqu3);
                        break;
                    case R.id.radio_fenqu4:
                        mViewPager.setCurrentItem(3);
                        currentfq_text.setText(R.string.fenqu4);
                        break;
                }
            }
        });
    }

    /**
     * The order matters: initialized sends the query before regBroadcastRecv registers the
     * receiver. Replies that arrive before registration are not received.
     */
    @Override
    public void onResume() {
        super.onResume();
        initialized();
        xuanfu();
        regBroadcastRecv();//注册广播
    }
    /**
     * Releases the service binding made by getAudiosourceapi. The receiver is already unregistered
     * by onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindservice_audio();
    }
    /**
     * Creates the floating window only when none exists, the preference is on and the model and
     * brand checks pass. Overlay permission is checked only on API 23 and higher. The window lives
     * in a static field on ListenerReceiver, so it outlives this activity.
     */
    public void xuanfu(){
        //小窗展示
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (Settings.canDrawOverlays(this)){
                if(ListenerReceiver.mWinImage==null){
                    if(Preferences.getZmxfq()){
                        if((!Build.MODEL.equals(""))&&(!Build.BRAND.equals(""))){
                            ListenerReceiver.mWinImage = new NewWinImage(getApplicationContext());
                        }
                    }
                }
            }
        }else{
            if(ListenerReceiver.mWinImage==null){
                if(Preferences.getZmxfq()){
                    if((!Build.MODEL.equals(""))&&(!Build.BRAND.equals(""))){
                        ListenerReceiver.mWinImage = new NewWinImage(getApplicationContext());
                    }
                }
            }
        }
    }
    /**
     * Unregisters the callback only if the interface was connected, then unbinds. Exceptions such
     * as the IllegalArgumentException from unbinding a connection that is not registered are
     * caught and printed.
     */
    public void unbindservice_audio(){
        try {
            if (audiosourceapi!=null) {
                audiosourceapi.unregisterCallback(callback);
            }
            // Bound since onCreate, so it is released even if the launcher never connected or has gone.
            unbindService(connection);
            audiosourceapi=null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Binds on demand and returns the current interface, which stays null until onServiceConnected
     * runs. Each call made while it is null requests the bind again.
     */
    public audioSourceApi getAudiosourceapi(){
        try {
            if (audiosourceapi==null) {
                Intent intent=new Intent();
                intent.setAction("com.sylanor.tv.launcher.ACTION.audiosource");
                intent.setPackage("");
                bindService(intent,connection,BIND_AUTO_CREATE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return audiosourceapi;
    }
    /**
     * A binder callback that runs on a binder thread, not the UI thread. It only updates
     * preferences and the static Constant.isOpen, never views.
     */
    audioSourceCallback.Stub callback = new audioSourceCallback.Stub() {
        @Override
        public void audioSourceChange(int audioSource) throws RemoteException {
            // 4 是话筒音源
            if(audioSource!= 4){
                Preferences.saveVoiceOnOff(false);
            }else{
                Preferences.saveVoiceOnOff(true);
            }

        }
        @Override
        public void doublezonecallback(boolean isOpen) throws RemoteException {
            // Constant.isOpen decides whether the voice switch also sends the PA2 root command
            // when the service is unavailable.
            Constant.isOpen = isOpen;
        }
        @Override
        public void audioSource2Change(int audioSource) throws RemoteException {
        }
    };
    /**
     * Set by onServiceConnected, cleared on disconnect or unbind. Callers must expect null.
     */
    private  audioSourceApi  audiosourceapi = null;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder. The callback is registered straight away so that
            // source changes update the saved voice flag.
            audiosourceapi = audioSourceApi.Stub.asInterface(service);
            try {
                audiosourceapi.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the reference. getAudiosourceapi will request a new bind on its next
            // call.
            audiosourceapi = null;
        }
    };
}
