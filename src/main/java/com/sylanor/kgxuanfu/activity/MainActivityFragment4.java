/*
 * Drives a panel of five RangeSeekBar controls and two image buttons that adjust the "PA4" target
 * by passing "pamodeset PA4 ..." command strings to Constant.execRootCmd, using the same layout
 * resource as the PA3 panel. onCreateView looks up the views, onActivityCreated attaches listeners
 * and ranges, and onResume (through isU9Price) restores saved values from Preferences into bars,
 * labels and button images. A finished drag sends and saves one value, while the buttons toggle
 * SpeakerVolumeL and SpeakerVolumeR between "mute" and the saved level. Mute state lives in static
 * Constant flags, which outlive the fragment and are redrawn on every resume.
 */
package com.sylanor.kgxuanfu.activity;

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

import java.text.DecimalFormat;

/**
 * Serves as its own click, focus and seek bar listener, so each registered view ends up in the
 * switch statements below, which branch on view id.
 */
public class MainActivityFragment4 extends Fragment implements View.OnFocusChangeListener,View.OnClickListener, OnRangeChangedListener {

    //分区4音量
    private RangeSeekBar music_seekbar1,music_seekbar2,music_seekbar3,music_seekbar4,music_seekbar5;
    /**
     * Public, so other code can reach the toggle buttons; onStopTrackingTouch also clicks them
     * programmatically when a bar reaches zero.
     */
    public ImageView mute2, mute3;

    //文本
    private TextView gaoyin_text;
    private TextView diyin_text;
    /**
     * Hidden in initview(), so their content never appears in this panel.
     */
    LinearLayout zuoshengdao_lly,youshengdao_lly;
    /**
     * Text colour of these labels tracks the mute state: white when sounding, gray when muted.
     */
    TextView text_ch2,text_ch3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are only looked up here; listeners and ranges come later in onActivityCreated,
        // after these fields are filled.
        View view = inflater.inflate(R.layout.fenqu2_fragment, container, false);
        initview(view);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Exceptions from the wiring are printed and swallowed, so a missing view skips the
        // remaining wiring steps without ending the fragment.
        try {
            initview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mute2:

                // The static flag serves as the toggle state and as isU9Price's input on resume;
                // unmuting resends the level last saved in Preferences, not the bar's position.
                if (!Constant.isZuoshengdaoMute_fq4) {
                    Constant.isZuoshengdaoMute_fq4 = true;
                    Constant.execRootCmd("pamodeset PA4 SpeakerVolumeL mute");   //设置分区4左声道静音
                    setSeekBar2Clickable(1);
                } else {
                    Constant.isZuoshengdaoMute_fq4 = false;
                    Constant.execRootCmd("pamodeset PA4 SpeakerVolumeL " + Preferences.getfq4zousheng());
                    setSeekBar2Clickable(0);
                }
                break;

            case R.id.mute3:
                // Same toggle as the mute2 branch, for SpeakerVolumeR and its own static flag.
                if (!Constant.isYuoshengdaoMute_fq4) {
                    Constant.isYuoshengdaoMute_fq4 = true;
                    Constant.execRootCmd("pamodeset PA4 SpeakerVolumeR mute");   //设置分区4右声道静音
                    setSeekBar3Clickable(1);
                }
                else{
                    Constant.isYuoshengdaoMute_fq4 = false;
                    Constant.execRootCmd("pamodeset PA4 SpeakerVolumeR " + Preferences.getfq4yousheng());
                    setSeekBar3Clickable(0);
                }
                break;
        }
    }

    /**
     * Registered on all five bars but empty.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {}

    @Override
    public void onResume() {
        super.onResume();
        // Restores bars, labels and mute images from stored state whenever the fragment resumes.
        isU9Price();


    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Caches every view from the inflated layout; initview() and isU9Price depend on these fields,
     * so this must run first.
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

        zuoshengdao_lly=view.findViewById(R.id.zuoshengdao_lly);
        youshengdao_lly=view.findViewById(R.id.youshengdao_lly);
    }

    /**
     * Needs initview(View) to have run; a view id missing from the layout makes a call here throw,
     * and onActivityCreated catches it.
     */
    private void initview()  {
        mute2.setOnClickListener(this);
        mute3.setOnClickListener(this);

        music_seekbar1.setOnRangeChangedListener(this);
        music_seekbar2.setOnRangeChangedListener(this);
        music_seekbar3.setOnRangeChangedListener(this);
        music_seekbar4.setOnRangeChangedListener(this);
        music_seekbar5.setOnRangeChangedListener(this);

        music_seekbar1.setOnFocusChangeListener(this);
        music_seekbar2.setOnFocusChangeListener(this);
        music_seekbar3.setOnFocusChangeListener(this);
        music_seekbar4.setOnFocusChangeListener(this);
        music_seekbar5.setOnFocusChangeListener(this);

        // Bar 1 covers min_volume to max_volume, bars 2 and 3 start at 0 so a drag to the bottom
        // can mute, and bars 4 and 5 share min_volume_gd to max_volume_gd.
        music_seekbar1.setRange(Constant.min_volume, Constant.max_volume);
        music_seekbar2.setRange(0, Constant.max_volume_LR);
        music_seekbar3.setRange(0, Constant.max_volume_LR);
        music_seekbar4.setRange(Constant.min_volume_gd, Constant.max_volume_gd);
        music_seekbar5.setRange(Constant.min_volume_gd, Constant.max_volume_gd);

        zuoshengdao_lly.setVisibility(View.GONE);
        youshengdao_lly.setVisibility(View.GONE);


    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {}

    /**
     * Values during a drag are ignored; only the end of the touch, in onStopTrackingTouch, sends
     * anything.
     */
    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {}

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        DecimalFormat df = new DecimalFormat("#");
        // Only the left thumb is read, rounded half-even by DecimalFormat: 7.5 becomes 8, 8.5
        // becomes 8, 8.6 becomes 9, then parsed to int.
        int value = Integer.parseInt(df.format(view.getLeftSeekBar().getProgress()));
        switch (view.getId()){
            case R.id.music_seekbar1:
                // For the "3566" device type the bottom position is sent and stored as 1; e.g.
                // with min_volume 0, a drag to 0 sends "pamodeset PA4 Volume 1".
                if (value == Constant.min_volume && Preferences.getDeviceType().equals("3566")){
                    value = 1;
                }
                Constant.execRootCmd("pamodeset PA4 Volume " + value);    //分区4音量
                Preferences.savefq4ZongYin(value);
                break;
            case R.id.music_seekbar2:
                // Clearing the flag first makes a drag to 0 land in the mute branch of the
                // performClick toggle: the flag becomes true, "SpeakerVolumeL mute" is sent and
                // the label turns gray. Since 0 was saved, a later unmute sends "SpeakerVolumeL
                // 0".
                Constant.isZuoshengdaoMute_fq4 = false;
                Preferences.savefq4zousheng(value);    //分区4左通道音量
                if (value == 0){
                    mute2.performClick();
                }else{
                    Constant.execRootCmd("pamodeset PA4 SpeakerVolumeL " + value);    //分区4左通道音量
                    setSeekBar2Clickable(0);
                }
                break;
            case R.id.music_seekbar3:
                // The same clear-then-click order as bar 2, for the SpeakerVolumeR flag and mute3.
                Constant.isYuoshengdaoMute_fq4 = false;
                Preferences.savefq4yousheng(value);   //分区4的右通道音量
                if (value == 0){
                    mute3.performClick();
                }else{
                    Constant.execRootCmd("pamodeset PA4 SpeakerVolumeR " + value);   //分区4的右通道音量
                    setSeekBar3Clickable(0);
                }
                break;
            case R.id.music_seekbar4:
                Constant.execRootCmd("pamodeset PA4 Treble " + value);   //分区4的高音
                Preferences.savefq4gaoyin(value);
                // This label is set only here and in isU9Price; bars 1 to 3 have no numeric label.
                gaoyin_text.setText(value+"");
                break;
            case R.id.music_seekbar5:
                Constant.execRootCmd("pamodeset PA4 Bass " + value);    //分区4的低音
                Preferences.savefq4diyin(value);
                diyin_text.setText(value+"");
                break;

        }
    }

    /**
     * 0 gives white text with the unmute image, 1 gives gray text with the mute image, other
     * values do nothing; the null check covers calls before the views exist.
     */
    private void setSeekBar2Clickable(int isMute) {
        if (text_ch2 != null && mute2 != null) {
            if (isMute == 0) {
                text_ch2.setTextColor(this.getContext().getResources().getColor(R.color.white));
                mute2.setImageResource(R.drawable.unmute_selector);
            } else if (isMute == 1) {
                text_ch2.setTextColor(this.getContext().getResources().getColor(R.color.gray));
                mute2.setImageResource(R.drawable.mute_selector);
            }
        }
    }

    /**
     * Counterpart of setSeekBar2Clickable for text_ch3 and mute3.
     */
    private void setSeekBar3Clickable(int isMute) {
        if (text_ch3 != null && mute3 != null) {
            if (isMute == 0) {
                text_ch3.setTextColor(this.getContext().getResources().getColor(R.color.white));
                mute3.setImageResource(R.drawable.unmute_selector);
            } else if (isMute == 1) {
                text_ch3.setTextColor(this.getContext().getResources().getColor(R.color.gray));
                mute3.setImageResource(R.drawable.mute_selector);
            }
        }
    }

    /**
     * Loads the five saved values into the bars and both labels, then redraws the mute images from
     * the static flags; any unset view field is skipped.
     */
    public void isU9Price() {

        if (music_seekbar1!=null){
            music_seekbar1.setProgress(Preferences.getfq4ZongYin());
        }
        if (music_seekbar4!=null) {
            music_seekbar4.setProgress(Preferences.getfq4gaoyin());
        }
        if (music_seekbar5!=null) {
            music_seekbar5.setProgress(Preferences.getfq4diyin());
        }
        if (music_seekbar2!=null) {
            music_seekbar2.setProgress(Preferences.getfq4zousheng());
        }
        if (music_seekbar3!=null) {
            music_seekbar3.setProgress(Preferences.getfq4yousheng());
        }

        if (gaoyin_text!=null){
            gaoyin_text.setText(Preferences.getfq4gaoyin()+"");
        }

        if (diyin_text!=null){
            diyin_text.setText(Preferences.getfq4diyin()+"");
        }
        // Only the image and text colour follow the flags here; no command is sent.
        if (Constant.isZuoshengdaoMute_fq4) {
            setSeekBar2Clickable(1);
        } else {
            setSeekBar2Clickable(0);
        }

        if (Constant.isYuoshengdaoMute_fq4) {
            setSeekBar3Clickable(1);
        } else {
            setSeekBar3Clickable(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
