/*
 * Shows a floating overlay dialog with five sliders: system music volume, left and right speaker
 * levels, treble and bass. Releasing a slider ends in onStopTrackingTouch, which saves the value
 * in Preferences, applies it through AudioManager or a root shell command, and broadcasts an
 * update-UI intent; this dialog's own receiver answers it by reloading every slider from
 * Preferences through initVolume. The left and right mute flags live in static fields of Constant,
 * so they are shared beyond this object. Every click, slider release or touch-up broadcast
 * restarts a ten-second Handler timer that dismisses the dialog, and dismiss unregisters the
 * receivers that show registers again.
 */
package com.sylanor.kgxuanfu.util;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.sylanor.kgxuanfu.R;

import java.text.DecimalFormat;

public class effectDialog_u6 implements View.OnClickListener, OnRangeChangedListener {
    Context mcontext;
    private AlertDialog mDialog;

    /**
     * Slider 1 is system music volume, 2 and 3 the left and right speaker levels, 4 treble and 5
     * bass, matching the cases in onStopTrackingTouch.
     */
    private RangeSeekBar u6music_seekbar1, u6music_seekbar2, u6music_seekbar3, u6music_seekbar4, u6music_seekbar5;

    /**
     * Mute toggles for the left (1) and right (2) channel; setSeekBar2Clickable and
     * setSeekBar3Clickable keep their icons and the labels text_ch2 and text_ch3 in step.
     */
    private ImageView u6_mute1, u6_mute2;

    private TextView u6_gaotext, u6_ditext;
    TextView text_ch2, text_ch3;
    private ImageView guanbi_imageView;


    public effectDialog_u6(Context ctx) {
        mcontext = ctx;
        // Building the dialog also registers both receivers through inirootview, so
        // receiversRegistered is already true before the first show.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_sound_u6, null);

        mDialog = new AlertDialog.Builder(getContext())
                .setView(rootView)
                .setCancelable(true)
                .create();
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        inirootview(rootView);
    }

    protected Context getContext() {
        return mcontext;
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when
     * inirootview registers it.
     */
    private changeSources changeSourcesReceiver = new changeSources();

    VolumeChangeMusic mVolumeChangeObserver;
    /**
     * Kept so show can hand the same listener back after dismiss, because
     * VolumeChangeMusic.unregisterReceiver clears it.
     */
    private VolumeChangeMusic.VolumeChangeListener mVolumeChangeListener;
    // Whether the receivers are registered.
    private boolean receiversRegistered;

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
    }

    /**
     * Only the release of a slider commits a value; onRangeChanged does nothing during the drag.
     */
    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        // Restarts the ten-second auto-dismiss timer on every slider release.
        dialogAutoDismiss();
        // The "#" pattern turns the float progress into a whole number using DecimalFormat's
        // default half-even rounding, e.g. 7.6 gives 8 and 2.5 gives 2, before it is parsed back
        // to int.
        DecimalFormat decimalFormat = new DecimalFormat("#");
        int setVoiceValue = Integer.parseInt(decimalFormat.format(view.getLeftSeekBar().getProgress()));
        switch (view.getId()) {
            case R.id.u6music_seekbar1:
                Preferences.saveu6_volume(setVoiceValue);
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                // FLAG_SHOW_UI also shows the system volume panel, and the resulting volume
                // broadcast moves slider 1 through the VolumeChangeMusic listener.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVoiceValue, AudioManager.FLAG_SHOW_UI);

                break;
            case R.id.u6music_seekbar2:
                Preferences.saveu6_zousheng(setVoiceValue);
                // Zero means mute. The flag is forced false first so the simulated click on
                // u6_mute1 takes its mute branch, which sets the flag true, sends the mute command
                // and greys the label.
                if (setVoiceValue == 0) {
                    Constant.isZuoshengdaoMute = false;
                    u6_mute1.performClick();
                } else {
                    //如果两个声道原静音 要先取消静音
                    if (Constant.isZuoshengdaoMute && Constant.isYuoshengdaoMute ) {
                        // When both channel flags are set, the output mute file is switched back
                        // to unmute before this channel gets a level again.
                        Constant.execRootCmd("echo \"unmute\" > /sys/class/rk809/mute_unmute");
                    }
                    Constant.isZuoshengdaoMute = false;
                    Constant.execRootCmd("pamodeset PA1 SpeakerVolumeL "+setVoiceValue);
                    setSeekBar2Clickable(0);
                }


                break;
            case R.id.u6music_seekbar3:
                Preferences.saveu6_yousheng(setVoiceValue);
                // Same zero-means-mute handling as the left channel, through u6_mute2.
                if (setVoiceValue == 0) {
                    Constant.isYuoshengdaoMute = false;
                    u6_mute2.performClick();
                } else {
                    //如果两个声道原静音 要先取消静音
                    if (Constant.isZuoshengdaoMute && Constant.isYuoshengdaoMute) {
                        Constant.execRootCmd("echo \"unmute\" > /sys/class/rk809/mute_unmute");
                    }
                    Constant.isYuoshengdaoMute = false;
                    Constant.execRootCmd("pamodeset PA1 SpeakerVolumeR " +setVoiceValue);
                    setSeekBar3Clickable(0);
                }


                break;
            case R.id.u6music_seekbar4:
                Preferences.saveu6_gaoyin(setVoiceValue);
                Constant.execRootCmd("pamodeset PA1 Treble " +setVoiceValue);
                u6_gaotext.setText(""+setVoiceValue);

                break;
            case R.id.u6music_seekbar5:
                Preferences.saveu6_diyin(setVoiceValue);
                Constant.execRootCmd("pamodeset PA1 Bass " +setVoiceValue);
                u6_ditext.setText(""+setVoiceValue);

                break;
        }
        // Tells every receiver of this action, including this dialog's changeSources, to reload
        // the sliders from the saved values.
        getContext().sendBroadcast(new Intent("com.sylanor.effect.updateui"));
    }

    public void inirootview(View rootView) {
        //设置为悬浮窗类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Chooses the overlay window type by API level: TYPE_APPLICATION_OVERLAY from Android
            // 8.0, TYPE_SYSTEM_ALERT from 6.0, otherwise TYPE_TOAST.
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Initial position only; show sets x and y again from the screen size each time.
        params.x = 10;
        params.y = 10;
        mDialog.getWindow().setAttributes(params);
        initview(rootView);
        //注册监听系统音量变化的广播监听器
        mVolumeChangeObserver = new VolumeChangeMusic(getContext());
        // System music-volume changes move slider 1 only; the other sliders follow Preferences.
        mVolumeChangeObserver.setVolumeChangeListener(mVolumeChangeListener = new VolumeChangeMusic.VolumeChangeListener() {
            @Override
            public void onVolumeChanged(int volume) {
                u6music_seekbar1.setProgress(volume);
            }
        });
        mVolumeChangeObserver.registerReceiver();
        // After this both receivers are registered, and regBroadcastRecv sets receiversRegistered,
        // so the first show does not register them again.
        regBroadcastRecv();
    }


    /**
     * 注册广播接收
     */
    public void regBroadcastRecv() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction("com.android.touchevent.up");
        filter.addAction("com.sylanor.effect.updateui");
        getContext().registerReceiver(changeSourcesReceiver, filter);
        // dismiss reads this flag to unregister once, and show reads it to register again once.
        receiversRegistered = true;
    }

    /**
     * Posted through mHandler so the reload runs as a separate message on the handler's thread
     * after the current broadcast has returned.
     */
    Runnable initvolumerunnable = new Runnable() {
        @Override
        public void run() {
            initVolume();

        }
    };

    public void initVolume(){
        // System volume is read from AudioManager; the other four sliders are restored from the
        // values onStopTrackingTouch saved.
        u6music_seekbar1.setProgress(mVolumeChangeObserver.getCurrentMusicVolume());
        u6music_seekbar2.setProgress(Preferences.getu6_zousheng());
        u6music_seekbar3.setProgress(Preferences.getu6_yousheng());
        u6music_seekbar4.setProgress(Preferences.getu6_gaoyin());
        u6music_seekbar5.setProgress(Preferences.getu6_diyin());

        u6_ditext.setText(String.valueOf(Preferences.getu6_diyin()));
        u6_gaotext.setText(String.valueOf(Preferences.getu6_gaoyin()));

        // Label colour and icon follow the shared mute flags: 1 greys the label and shows the
        // muted icon, 0 restores white and the unmuted icon.
        if (Constant.isZuoshengdaoMute ){
            setSeekBar2Clickable(1);
        }else {
            setSeekBar2Clickable(0);
        }
        if (Constant.isYuoshengdaoMute){
            setSeekBar3Clickable(1);
        }else {
            setSeekBar3Clickable(0);
        }
    }

    /**
     * Registered in regBroadcastRecv and released in dismiss; each touch-up broadcast restarts the
     * auto-dismiss timer.
     */
    private class changeSources extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            if ("com.android.touchevent.up".equals(action)) {
                Log.i("音效设置", "com.android.touchevent.up");
                dialogAutoDismiss();
            } else if ("com.sylanor.effect.updateui".equals(action)){
                mHandler.post(initvolumerunnable);
            }
        }

    }

    private void initview(View v) {
        u6music_seekbar1 = v.findViewById(R.id.u6music_seekbar1);
        u6music_seekbar2 = v.findViewById(R.id.u6music_seekbar2);
        u6music_seekbar3 = v.findViewById(R.id.u6music_seekbar3);
        u6music_seekbar4 = v.findViewById(R.id.u6music_seekbar4);
        u6music_seekbar5 = v.findViewById(R.id.u6music_seekbar5);

        u6_mute1 = v.findViewById(R.id.u6_mute1);
        u6_mute2 = v.findViewById(R.id.u6_mute2);


        u6_gaotext = v.findViewById(R.id.u6_gaotext);
        u6_ditext = v.findViewById(R.id.u6_ditext);
        guanbi_imageView = v.findViewById(R.id.guanbi_imageView);

        text_ch2 = v.findViewById(R.id.text_ch2);
        text_ch3 = v.findViewById(R.id.text_ch3);

        u6music_seekbar1.setOnRangeChangedListener(this);
        u6music_seekbar2.setOnRangeChangedListener(this);
        u6music_seekbar3.setOnRangeChangedListener(this);
        u6music_seekbar4.setOnRangeChangedListener(this);
        u6music_seekbar5.setOnRangeChangedListener(this);
        u6_mute1.setOnClickListener(this);
        u6_mute2.setOnClickListener(this);


        guanbi_imageView.setOnClickListener(this);
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // Slider 1 spans the stream's own step count, so its rounded progress maps directly to a
        // setStreamVolume level.
        u6music_seekbar1.setRange(0, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        u6music_seekbar2.setRange(0, Constant.max_volume_LR);
        u6music_seekbar3.setRange(0, Constant.max_volume_LR);
        u6music_seekbar4.setRange(Constant.min_volume_gd, Constant.max_volume_gd);
        u6music_seekbar5.setRange(Constant.min_volume_gd, Constant.max_volume_gd);


    }

    @Override
    public void onClick(View v) {
        dialogAutoDismiss();
        switch (v.getId()) {
            case R.id.guanbi_imageView:
                this.dismiss();
                break;
            case R.id.u6_mute1:

                // Toggles the left channel; unmuting restores the level saved in Preferences.
                if (Constant.isZuoshengdaoMute) {
                    //不静音
                    Constant.isZuoshengdaoMute = false;
                    Constant.execRootCmd( "pamodeset PA1 SpeakerVolumeL " +Preferences.getu6_zousheng());
                    setSeekBar2Clickable(0);
                } else {
                    //静音
                    Constant.isZuoshengdaoMute = true;
                    Constant.execRootCmd("pamodeset PA1 SpeakerVolumeL mute");
                    setSeekBar2Clickable(1);
                }
                // After either branch, setmute sets the whole-output mute from both channel flags.
                setmute();


                break;
            case R.id.u6_mute2:


                if (Constant.isYuoshengdaoMute) {
                    Constant.isYuoshengdaoMute = false;
                    Constant.execRootCmd("pamodeset PA1 SpeakerVolumeR " +Preferences.getu6_yousheng());
                    setSeekBar3Clickable(0);
                } else {
                    //静音
                    Constant.isYuoshengdaoMute = true;
                    Constant.execRootCmd("pamodeset PA1 SpeakerVolumeR mute");
                    setSeekBar3Clickable(1);
                }

                setmute();


                break;
        }
        getContext().sendBroadcast(new Intent("com.sylanor.effect.updateui"));
    }

    void setmute() {
        // Only the "U6-2mic" device type writes the sysfs mute file. The output is muted only when
        // both channels are muted, e.g. left muted with right unmuted writes unmute.
        if ("U6-2mic".equals(Preferences.getDeviceType())) {
            if (Constant.isZuoshengdaoMute && Constant.isYuoshengdaoMute) {
                Constant.execRootCmd("echo \"mute\" > /sys/class/rk809/mute_unmute");
            } else {
                Constant.execRootCmd("echo  \"unmute\" > /sys/class/rk809/mute_unmute");
            }
        }
    }


    /**
     * isMute 1 greys the left-channel label and shows the muted icon, 0 shows white and the
     * unmuted icon; any other value changes nothing.
     */
    private void setSeekBar2Clickable(int isMute) {
        switch (isMute){
            case 0:
                text_ch2.setTextColor(getContext().getResources().getColor(R.color.white));
                u6_mute1.setImageResource(R.drawable.unmute_selector);
                break;
            case 1:
                text_ch2.setTextColor(getContext().getResources().getColor(R.color.gray));
                u6_mute1.setImageResource(R.drawable.mute_selector);
                break;
        }
    }

    /**
     * Right-channel counterpart of setSeekBar2Clickable, with the same 0 and 1 meanings.
     */
    private void setSeekBar3Clickable(int isMute) {
        switch (isMute){
            case 0:
                text_ch3.setTextColor(getContext().getResources().getColor(R.color.white));
                u6_mute2.setImageResource(R.drawable.unmute_selector);
                break;
            case 1:
                text_ch3.setTextColor(getContext().getResources().getColor(R.color.gray));
                u6_mute2.setImageResource(R.drawable.mute_selector);
                break;
        }
    }


    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void show() {

        Log.e("音效设置","显示对话框了");
        // dismiss lets the receivers go, so they are registered again for each showing.
        if (!receiversRegistered) {
            mVolumeChangeObserver.setVolumeChangeListener(mVolumeChangeListener);
            mVolumeChangeObserver.registerReceiver();
            regBroadcastRecv();
        }
        // Sliders are reloaded before showing, so values changed while the dialog was hidden
        // appear at once.
        initVolume();
        mDialog.show();
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        DisplayMetrics screenMetrics = getContext().getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = screenMetrics.widthPixels;
        int screenHeight =screenMetrics.heightPixels;
        // Both dimensions must be at most 500 px for the near-corner position, e.g. 480x480 gives
        // (10,10) but 480x800 gives (350,20).
        if (screenWidth<=500&&screenHeight<=500){
            params.x = 10;//left top
            params.y = 10;//left top
        }else {
            params.x = 350;//left top
            params.y = 20;//left top
        }

        mDialog.getWindow().setAttributes(params);

        // Starts the ten-second timer, so a dialog nobody touches closes by itself.
        dialogAutoDismiss();
    }

    public void dismiss() {
        Log.e("音效设置","关闭对话框了");
        mDialog.dismiss();
        // The flag guard keeps repeated dismiss calls from unregistering the receivers twice.
        if (receiversRegistered) {
            receiversRegistered = false;
            mVolumeChangeObserver.unregisterReceiver();
            getContext().unregisterReceiver(changeSourcesReceiver);
        }
        // Cancels a pending auto-dismiss so it cannot close a later showing early.
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
    }

    public void dialogAutoDismiss() {
        // Removing first leaves at most one pending message, so the ten seconds count from the
        // latest interaction.
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        mHandler.sendEmptyMessageDelayed(0, 10000);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so the
     * dialog must be built on a thread that has one, normally the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                /** msg_what==0延时 dismiss设置音量弹框*/
                dismiss();
            }
            super.handleMessage(msg);
        }
    };
}
