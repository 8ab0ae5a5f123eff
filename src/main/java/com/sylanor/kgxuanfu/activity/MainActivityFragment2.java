/*
 * Drives a second zone's sound panel in the same way as MainActivityFragment. Here it uses "PA2"
 * commands, the _fq2 mute flags in Constant and the fq2 entries in Preferences. onCreateView binds
 * the views and registers a VolumeChangeAlarm observer. onActivityCreated attaches click, range
 * and focus listeners plus ranges, and onResume loads stored levels through isU9Price. Releasing a
 * bar sends a "pamodeset PA2 ..." command or sets system volume, saves the level and broadcasts
 * "com.sylanor.effect.updateui". The device type "U9" puts the master bar on the alarm stream and
 * shows the channel rows; every other type uses the PA2 volume command and hides them.
 */
package com.sylanor.kgxuanfu.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.sylanor.kgxuanfu.R;
import com.sylanor.kgxuanfu.util.Constant;
import com.sylanor.kgxuanfu.util.Preferences;
import com.sylanor.kgxuanfu.util.VolumeChangeAlarm;

import java.text.DecimalFormat;

public class MainActivityFragment2 extends Fragment implements View.OnFocusChangeListener, View.OnClickListener, OnRangeChangedListener, VolumeChangeAlarm.VolumeChangeListener {

    /**
     * Supplies the current alarm stream level to isU9Price and pushes later changes through
     * onVolumeChanged.
     */
    private VolumeChangeAlarm mVolumeChangeObserver;

    private RangeSeekBar music_seekbar1;//资源媒体音量

    private RangeSeekBar music_seekbar2;//左声道
    private RangeSeekBar music_seekbar3;//右声道

    private RangeSeekBar music_seekbar4;//高音
    private RangeSeekBar music_seekbar5;//低音
    private TextView gaoyin_text;
    private TextView diyin_text;


    /**
     * Public so that onStopTrackingTouch can call performClick on them when a channel bar is
     * released at zero.
     */
    public ImageView mute2, mute3;
    TextView text_ch2, text_ch3;

    /**
     * Shown only when the device type is "U9"; hidden for every other type.
     */
    LinearLayout zuoshengdao_lly, youshengdao_lly;
    /**
     * Assigned only in onStopTrackingTouch, for the master bar on "U9" devices.
     */
    AudioManager amup;

    public MainActivityFragment2() {
        // Required empty public constructor
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fenqu2_fragment, container, false);
        initview(view);
        // Registered for each created view; the previous view's observer is released here and
        // the last one in onDestroy. isU9Price reads this observer on "U9" devices, so it
        // must exist before onResume.
        if (mVolumeChangeObserver != null) {
            mVolumeChangeObserver.unregisterReceiver();
        }
        mVolumeChangeObserver = new VolumeChangeAlarm(getContext());
        mVolumeChangeObserver.setVolumeChangeListener(this);
        mVolumeChangeObserver.registerReceiver();
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Any exception from initview() is printed and swallowed, so setup stops at the
            // failing step while the fragment stays alive.
            initview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The _fq2 flags are separate static fields from the first zone's flags, so muting a
        // channel here leaves that zone untouched. Unmuting resends the PA2 level saved in
        // Preferences; muting sends the literal "mute".
        switch (view.getId()) {
            case R.id.mute2:
                if (Constant.isZuoshengdaoMute_fq2) {
                    Constant.isZuoshengdaoMute_fq2 = false;
                    Constant.execRootCmd("pamodeset PA2 SpeakerVolumeL " + Preferences.getfq2zousheng());
                    setSeekBar2Clickable(0);


                } else {
                    Constant.isZuoshengdaoMute_fq2 = true;
                    Constant.execRootCmd("pamodeset PA2 SpeakerVolumeL mute");
                    setSeekBar2Clickable(1);


                }
                break;
            case R.id.mute3:
                if (Constant.isYuoshengdaoMute_fq2) {
                    Constant.isYuoshengdaoMute_fq2 = false;
                    Constant.execRootCmd("pamodeset PA2 SpeakerVolumeR " + Preferences.getfq2yousheng());
                    setSeekBar3Clickable(0);


                } else {
                    Constant.isYuoshengdaoMute_fq2 = true;
                    Constant.execRootCmd("pamodeset PA2 SpeakerVolumeR mute");
                    setSeekBar3Clickable(1);

                }

                break;
        }
        // Sent after every click, including the synthetic ones from onStopTrackingTouch, so a drag
        // to zero broadcasts twice.
        getContext().sendBroadcast(new Intent("com.sylanor.effect.updateui"));

    }

    @Override
    public void onVolumeChanged(int volume) {
        // The master bar follows the alarm stream only on "U9". Elsewhere it shows the stored PA2
        // level, so stream changes are not applied.
        if (Preferences.getDeviceType().equals("U9")) {
            music_seekbar1.setProgress(volume);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every bar and label from stored state each time the fragment resumes.
        isU9Price();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Binds every widget field; initview() and isU9Price dereference them afterwards.
     */
    private void initview(View view) {
        mute2 = view.findViewById(R.id.mute2);
        mute3 = view.findViewById(R.id.mute3);
        music_seekbar1 = view.findViewById(R.id.music_seekbar1);
        music_seekbar2 = view.findViewById(R.id.music_seekbar2);
        music_seekbar3 = view.findViewById(R.id.music_seekbar3);
        music_seekbar4 = view.findViewById(R.id.music_seekbar4);
        music_seekbar5 = view.findViewById(R.id.music_seekbar5);
        gaoyin_text = view.findViewById(R.id.gaoyin_text);
        diyin_text = view.findViewById(R.id.diyin_text);
        text_ch2 = view.findViewById(R.id.text_ch2);
        text_ch3 = view.findViewById(R.id.text_ch3);
        zuoshengdao_lly = view.findViewById(R.id.zuoshengdao_lly);
        youshengdao_lly = view.findViewById(R.id.youshengdao_lly);

    }


    private void initview() {
        mute2.setOnClickListener(this);
        mute3.setOnClickListener(this);
        music_seekbar1.setOnRangeChangedListener(this);
        music_seekbar2.setOnRangeChangedListener(this);
        music_seekbar3.setOnRangeChangedListener(this);
        music_seekbar4.setOnRangeChangedListener(this);
        music_seekbar5.setOnRangeChangedListener(this);
        // The fragment is also registered as focus listener on all five bars; see onFocusChange.
        music_seekbar1.setOnFocusChangeListener(this);
        music_seekbar2.setOnFocusChangeListener(this);
        music_seekbar3.setOnFocusChangeListener(this);
        music_seekbar4.setOnFocusChangeListener(this);
        music_seekbar5.setOnFocusChangeListener(this);
        if (Preferences.getDeviceType().equals("U9")) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // The range matches the alarm stream's index range, so a bar position is passed
            // straight to setStreamVolume on release.
            music_seekbar1.setRange(0, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            zuoshengdao_lly.setVisibility(View.VISIBLE);
            youshengdao_lly.setVisibility(View.VISIBLE);
        } else {
            zuoshengdao_lly.setVisibility(View.GONE);
            youshengdao_lly.setVisibility(View.GONE);
            // Other devices drive the PA2 volume command over Constant.min_volume..max_volume.
            music_seekbar1.setRange(Constant.min_volume, Constant.max_volume);

        }
        // Channel bars start at 0, which onStopTrackingTouch treats as a request to mute.
        music_seekbar2.setRange(0, Constant.max_volume_LR);
        music_seekbar3.setRange(0, Constant.max_volume_LR);
        music_seekbar4.setRange(Constant.min_volume_gd, Constant.max_volume_gd);
        music_seekbar5.setRange(Constant.min_volume_gd, Constant.max_volume_gd);

    }


    /**
     * An isMute of 0 gives a white label and the unmute icon, and 1 gives a gray label and the
     * mute icon. Other values do nothing, and the method returns early while the views are
     * unbound.
     */
    private void setSeekBar2Clickable(int isMute) {
        if (text_ch2 == null || mute2 == null) {
            return;
        }
        if (isMute == 0) {
            //关闭状态
            text_ch2.setTextColor(getContext().getResources().getColor(R.color.white));
            mute2.setImageResource(R.drawable.unmute_selector);
        } else if (isMute == 1) {
            //打开状态
            text_ch2.setTextColor(getContext().getResources().getColor(R.color.gray));
            mute2.setImageResource(R.drawable.mute_selector);
        }


    }

    /**
     * Same scheme as setSeekBar2Clickable, applied to the right channel views.
     */
    private void setSeekBar3Clickable(int isMute) {
        if (text_ch3 == null || mute3 == null) {
            return;
        }
        if (isMute == 0) {
            //关闭状态
            text_ch3.setTextColor(getContext().getResources().getColor(R.color.white));
            mute3.setImageResource(R.drawable.unmute_selector);
        } else if (isMute == 1) {
            //打开状态
            text_ch3.setTextColor(getContext().getResources().getColor(R.color.gray));
            mute3.setImageResource(R.drawable.mute_selector);
        }
    }

    /**
     * Pushes stored state into the views. The master bar comes from the alarm observer on "U9" and
     * from Preferences otherwise; then come treble, bass, the channel levels, the labels and the
     * mute icons from the _fq2 flags. The null checks let it run before views are bound.
     */
    public void isU9Price() {

        if (music_seekbar1 != null) {
            //资源媒体音量1
            if (Preferences.getDeviceType().equals("U9")) {
                // The observer exists by now because onCreateView runs before onResume.
                music_seekbar1.setProgress(mVolumeChangeObserver.getCurrentAlarmVolume());
            } else {
                music_seekbar1.setProgress(Preferences.getfq2ZongYin());

            }
        }


        if (music_seekbar4 != null) {
            //高音
            music_seekbar4.setProgress(Preferences.getfq2gaoyin());
        }
        if (music_seekbar5 != null) {
            //低音
            music_seekbar5.setProgress(Preferences.getfq2diyin());
        }

        if (music_seekbar2 != null) {
            music_seekbar2.setProgress(Preferences.getfq2zousheng());
        }
        if (music_seekbar3 != null) {
            music_seekbar3.setProgress(Preferences.getfq2yousheng());
        }
        if (gaoyin_text != null) {
            gaoyin_text.setText(Preferences.getfq2gaoyin() + "");
        }
        if (diyin_text != null) {
            diyin_text.setText(Preferences.getfq2diyin() + "");
        }
        // Icons are rebuilt from the static flags because a recreated view does not carry the mute
        // state.
        if (Constant.isZuoshengdaoMute_fq2) {
            setSeekBar2Clickable(1);
        } else {
            setSeekBar2Clickable(0);
        }
        if (Constant.isYuoshengdaoMute_fq2) {
            setSeekBar3Clickable(1);
        } else {
            setSeekBar3Clickable(0);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreateView.
        mVolumeChangeObserver.unregisterReceiver();
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {

    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

        // Rounds the float progress half-even to a whole number: 7.6 gives 8, 2.5 gives 2, and
        // -3.2 gives -3.
        DecimalFormat df = new DecimalFormat("#");
        int tmpleft = Integer.parseInt(df.format(view.getLeftSeekBar().getProgress()));
        switch (view.getId()) {
            case R.id.music_seekbar1:
                //总音量
                if (Preferences.getDeviceType().equals("U9")) {
                    amup = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    // The alarm stream leads here. When Constant.isOpen is false, the music stream
                    // gets the same index.
                    amup.setStreamVolume(AudioManager.STREAM_ALARM, tmpleft, AudioManager.FLAG_SHOW_UI); // 开始调节音量
                    if (!Constant.isOpen) {
                        amup.setStreamVolume(AudioManager.STREAM_MUSIC, tmpleft, AudioManager.FLAG_SHOW_UI);
                    }
                } else {
                    // The lowest position is raised to 1 only when the type is "3566". Any other
                    // non-"U9" type sends and saves Constant.min_volume unchanged.
                    if (tmpleft == Constant.min_volume) {
                        if (Preferences.getDeviceType().equals("3566")) {
                            tmpleft=1;
                        }
                    }
                    Constant.execRootCmd("pamodeset PA2 Volume " + tmpleft);

                    Preferences.savefq2ZongYin(tmpleft);

                }


                break;
            // The flag is cleared before the level check so that, at 0, performClick reaches
            // onClick's mute branch. That branch sets the flag back, sends "SpeakerVolumeL mute",
            // grays the label and broadcasts. Other levels are sent as is.
            case R.id.music_seekbar2:
                //左声道
                Constant.isZuoshengdaoMute_fq2 = false;
                Preferences.savefq2zousheng(tmpleft);
                if (tmpleft == 0) {
                    mute2.performClick();
                } else {
                    Constant.execRootCmd("pamodeset PA2 SpeakerVolumeL " + tmpleft);
                    setSeekBar2Clickable(0);
                }

                break;
            // Same flow for the right channel, using mute3 and "SpeakerVolumeR".
            case R.id.music_seekbar3:
                //右声道
                Constant.isYuoshengdaoMute_fq2 = false;
                Preferences.savefq2yousheng(tmpleft);
                if (tmpleft == 0) {
                    mute3.performClick();
                } else {
                    Constant.execRootCmd("pamodeset PA2 SpeakerVolumeR " + tmpleft);
                    setSeekBar3Clickable(0);
                }

                break;
            case R.id.music_seekbar4:
                //高音
                Constant.execRootCmd("pamodeset PA2 Treble " + tmpleft);
                // The rounded value is sent first, then saved and shown, so the label always
                // matches what was stored.
                Preferences.savefq2gaoyin(tmpleft);
                gaoyin_text.setText(tmpleft + "");

                break;
            case R.id.music_seekbar5:
                //低音
                Constant.execRootCmd("pamodeset PA2 Bass " + tmpleft);
                Preferences.savefq2diyin(tmpleft);
                diyin_text.setText(tmpleft + "");
                break;

        }
        // Broadcast after every release, whichever bar moved.
        getContext().sendBroadcast(new Intent("com.sylanor.effect.updateui"));
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }


}
