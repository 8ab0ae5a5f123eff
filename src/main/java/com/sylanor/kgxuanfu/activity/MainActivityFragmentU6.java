/*
 * Shows five range seek bars for music volume, the left and right speaker levels, treble and bass,
 * and applies each change when a drag ends. Saved values come from Preferences, and changes are
 * written back there and sent as command strings to Constant.execRootCmd. Left and right mute
 * state lives in the shared static flags Constant.isZuoshengdaoMute and isYuoshengdaoMute. onClick
 * toggles those flags, setmute mirrors them into one combined mute, and the setSeekBar2/3Clickable
 * helpers restyle the UI to match. A VolumeChangeMusic observer is registered in onResume and
 * unregistered in onPause so system volume changes move the first bar. After each click or drag, a
 * "com.sylanor.effect.updateui" broadcast is sent.
 */
package com.sylanor.kgxuanfu.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.sylanor.kgxuanfu.R;
import com.sylanor.kgxuanfu.util.Constant;
import com.sylanor.kgxuanfu.util.Preferences;
import com.sylanor.kgxuanfu.util.VolumeChangeMusic;

import java.text.DecimalFormat;

public class MainActivityFragmentU6 extends Fragment implements  OnRangeChangedListener,View.OnClickListener, VolumeChangeMusic.VolumeChangeListener{
    ///U6+引用
    private ImageView u6_mute1, u6_mute2;
    private TextView u6_gaotext, u6_ditext;
    private RangeSeekBar u6music_seekbar1, u6music_seekbar2, u6music_seekbar3, u6music_seekbar4, u6music_seekbar5;
    TextView text_ch2, text_ch3;
    /**
     * Created in onCreateView; onResume and onPause use it, so it must exist before the fragment
     * resumes.
     */
    private VolumeChangeMusic mVolumeChangeObserver;
    /**
     * Looked up again each time the music-volume drag ends.
     */
    AudioManager amup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_u6, container, false);
        // With this fragment as listener, the observer calls onVolumeChanged whenever the music
        // volume changes.
        mVolumeChangeObserver = new VolumeChangeMusic(getContext());
        mVolumeChangeObserver.setVolumeChangeListener(this);

        initview(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bars are filled from stored values first; after registration, live volume changes move
        // bar 1.
        setCanshu();
        // unregisterReceiver in onPause drops the listener, so it is set again before registering.
        mVolumeChangeObserver.setVolumeChangeListener(this);
        mVolumeChangeObserver.registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops volume callbacks while the fragment is not visible.
        mVolumeChangeObserver.unregisterReceiver();
    }

    TextView mainTitle_text;
    private void initview(View view) {

        u6music_seekbar1 = view.findViewById(R.id.u6music_seekbar1);
        u6music_seekbar2 = view.findViewById(R.id.u6music_seekbar2);
        u6music_seekbar3 = view.findViewById(R.id.u6music_seekbar3);
        u6music_seekbar4 = view.findViewById(R.id.u6music_seekbar4);
        u6music_seekbar5 = view.findViewById(R.id.u6music_seekbar5);
        u6_mute1 = view.findViewById(R.id.u6_mute1);
        u6_mute2 = view.findViewById(R.id.u6_mute2);
        u6_gaotext = view.findViewById(R.id.u6_gaotext);
        u6_ditext = view.findViewById(R.id.u6_ditext);
        mainTitle_text = view.findViewById(R.id.mainTitle_text);
        text_ch2 = view.findViewById(R.id.text_ch2);
        text_ch3 = view.findViewById(R.id.text_ch3);

        u6music_seekbar1.setOnRangeChangedListener(this);
        u6music_seekbar2.setOnRangeChangedListener(this);
        u6music_seekbar3.setOnRangeChangedListener(this);
        u6music_seekbar4.setOnRangeChangedListener(this);
        u6music_seekbar5.setOnRangeChangedListener(this);
        u6_mute1.setOnClickListener(this);
        u6_mute2.setOnClickListener(this);

        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The range is 0 to the stream's max index, so a rounded progress can go straight to
        // setStreamVolume and onVolumeChanged values fit.
        u6music_seekbar1.setRange(0,am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        u6music_seekbar2.setRange(0, Constant.max_volume_LR);
        u6music_seekbar3.setRange(0, Constant.max_volume_LR);
        // Treble and bass share the min_volume_gd..max_volume_gd range, and their values are sent
        // unchanged as the Treble/Bass argument.
        u6music_seekbar4.setRange(Constant.min_volume_gd, Constant.max_volume_gd);
        u6music_seekbar5.setRange(Constant.min_volume_gd, Constant.max_volume_gd);

        DisplayMetrics dm = getContext().getApplicationContext().getResources().getDisplayMetrics();
        int screen_width = dm.widthPixels;
        int screen_height = dm.heightPixels;
        // The title is hidden only when both sides are at most 500 px: 480x480 hides it, 480x800
        // keeps it.
        if (screen_width <= 500 && screen_height <= 500) {//屏幕的长宽
            mainTitle_text.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

        // Unmuting restores the level saved in Preferences, not the bar's current position. Muting
        // sends the word "mute" in place of a number. Either way the channel is restyled and the
        // combined mute is updated.
        switch (v.getId()) {
            case R.id.u6_mute1://左声道
                if (Constant.isZuoshengdaoMute) {//左声道getu6_zousheng
                    Constant.isZuoshengdaoMute = false;
                    Constant.execRootCmd("pamodeset PA1 SpeakerVolumeL " +Preferences.getu6_zousheng());
                    setSeekBar2Clickable(0);
                } else {
                    Constant.isZuoshengdaoMute = true;
                    Constant.execRootCmd("pamodeset PA1 SpeakerVolumeL mute");
                    setSeekBar2Clickable(1);
                }
                setmute();
                break;

            case R.id.u6_mute2://右声道
                if (Constant.isYuoshengdaoMute) {
                    Constant.isYuoshengdaoMute = false;
                    Constant.execRootCmd("pamodeset PA1 SpeakerVolumeR " + Preferences.getu6_yousheng());
                    setSeekBar3Clickable(0);
                } else {
                    Constant.isYuoshengdaoMute = true;
                    Constant.execRootCmd("pamodeset PA1 SpeakerVolumeR mute");
                    setSeekBar3Clickable(1);
                }
                setmute();
                break;
        }

        // Only u6_mute1 and u6_mute2 register this listener, so this broadcast follows every mute
        // toggle.
        getContext().sendBroadcast(new Intent("com.sylanor.effect.updateui"));
    }
    /**
     * Only for device type "U6-2mic": rk809 is muted only when both channel flags are set. For
     * example, left muted and right unmuted writes "unmute".
     */
    void setmute(){
        if ("U6-2mic".equals(Preferences.getDeviceType())) {
            if (Constant.isZuoshengdaoMute && Constant.isYuoshengdaoMute) {
                Constant.execRootCmd("echo \"mute\" > /sys/class/rk809/mute_unmute");
            } else {
                Constant.execRootCmd("echo  \"unmute\" > /sys/class/rk809/mute_unmute");
            }
        }
    }

    /**
     * 在onResume中根据已保存的值刷新界面
     */
    public void setCanshu(){

        // Bar 1 takes the live system music volume from the observer, not the value stored by
        // saveu6_volume.
        u6music_seekbar1.setProgress(mVolumeChangeObserver.getCurrentMusicVolume());
        u6music_seekbar2.setProgress(Preferences.getu6_zousheng());
        u6music_seekbar3.setProgress(Preferences.getu6_yousheng());
        u6music_seekbar4.setProgress(Preferences.getu6_gaoyin());
        u6music_seekbar5.setProgress(Preferences.getu6_diyin());
        u6_gaotext.setText(String.valueOf(Preferences.getu6_gaoyin()));
        u6_ditext.setText(String.valueOf(Preferences.getu6_diyin()));

        // Styling follows the shared static flags, so the mute state set before pausing is shown
        // again.
        if (Constant.isZuoshengdaoMute){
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
     * 0 gives the unmuted look (white label, unmute icon), 1 the muted look (gray label, mute
     * icon); any other value changes nothing.
     */
    private void setSeekBar2Clickable(int isMute){
        if (isMute == 0) {
            text_ch2.setTextColor(getContext().getResources().getColor(R.color.white));
            u6_mute1.setImageResource(R.drawable.unmute_selector);
        } else if (isMute == 1) {
            text_ch2.setTextColor(getContext().getResources().getColor(R.color.gray));
            u6_mute1.setImageResource(R.drawable.mute_selector);
        }
    }

    private void setSeekBar3Clickable(int isMute){
        if (isMute == 0) {
            text_ch3.setTextColor(getContext().getResources().getColor(R.color.white));
            u6_mute2.setImageResource(R.drawable.unmute_selector);
        } else if (isMute == 1) {
            text_ch3.setTextColor(getContext().getResources().getColor(R.color.gray));
            u6_mute2.setImageResource(R.drawable.mute_selector);
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        // Keeps bar 1 in step with volume changes made outside this screen, such as hardware keys.
        u6music_seekbar1.setProgress(volume);
    }


    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        switch (view.getId()) {
            case R.id.u6music_seekbar1://总音量

                break;

            case R.id.u6music_seekbar2:

                break;

            case R.id.u6music_seekbar3:

                break;

            case R.id.u6music_seekbar4://高音
                break;
            case R.id.u6music_seekbar5://低音
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        // The "#" pattern rounds the float progress to a whole number using DecimalFormat's
        // default half-even rounding: 7.5 becomes 8, 6.5 becomes 6. Only the left thumb is read.
        DecimalFormat format=new DecimalFormat("#");
        int value = Integer.parseInt(format.format(view.getLeftSeekBar().getProgress()));
        switch (view.getId()) {
            case R.id.u6music_seekbar1://总音量
                Preferences.saveu6_volume(value);
                // FLAG_SHOW_UI makes the system show its volume panel for this change.
                amup = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                amup.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_SHOW_UI);
                break;
            //左声道
            case R.id.u6music_seekbar2:
                Preferences.saveu6_zousheng(value);
                // A drag to 0 clears the flag and then clicks the mute button. onClick sees
                // "unmuted" and takes its mute branch, so the channel ends muted, gray and
                // flagged. onClick also broadcasts, so two broadcasts follow.
                if (value == 0) {
                    Constant.isZuoshengdaoMute = false;
                    u6_mute1.performClick();
                } else {
                    // If both channels were muted, rk809 is unmuted before this channel comes
                    // back. Unlike setmute, this write does not check the device type.
                    if (Constant.isZuoshengdaoMute && Constant.isYuoshengdaoMute) {
                        Constant.execRootCmd("echo \"unmute\" > /sys/class/rk809/mute_unmute");
                    }
                    Constant.isZuoshengdaoMute = false;
                    // The new level is sent directly; for example, 12 gives "pamodeset PA1
                    // SpeakerVolumeL 12".
                    Constant.execRootCmd("pamodeset PA1 SpeakerVolumeL " +value );
                    setSeekBar2Clickable(0);
                }
                break;
            //右声道
            case R.id.u6music_seekbar3:
                // Right channel, mirroring the left case with isYuoshengdaoMute, SpeakerVolumeR
                // and u6_mute2.
                Preferences.saveu6_yousheng(value);
                if (value == 0) {
                    Constant.isYuoshengdaoMute = false;
                    u6_mute2.performClick();
                } else {
                    if (Constant.isZuoshengdaoMute && Constant.isYuoshengdaoMute) {
                        Constant.execRootCmd("echo \"unmute\" > /sys/class/rk809/mute_unmute");
                    }
                    Constant.isYuoshengdaoMute = false;
                    Constant.execRootCmd("pamodeset PA1 SpeakerVolumeR " + value);
                    setSeekBar3Clickable(0);
                }
                break;
            //高音
            case R.id.u6music_seekbar4:
                // Treble is saved, sent as "Treble <value>", and echoed in its label.
                Preferences.saveu6_gaoyin(value);
                Constant.execRootCmd("pamodeset PA1 Treble " + value);
                u6_gaotext.setText("" + value);
                break;
            //低音
            case R.id.u6music_seekbar5:
                // Bass follows the same save, send and label steps as treble.
                Preferences.saveu6_diyin(value);
                Constant.execRootCmd("pamodeset PA1 Bass " + value);
                u6_ditext.setText("" + value);
                break;
        }

        getContext().sendBroadcast(new Intent("com.sylanor.effect.updateui"));
    }
}
