/*
 * Drives a panel of five RangeSeekBar controls and two image buttons that adjust the "PA3" target
 * by passing "pamodeset PA3 ..." command strings to Constant.execRootCmd. onCreateView looks up
 * the views, onActivityCreated attaches listeners and ranges, and onResume (through isU9Price)
 * copies saved values from Preferences back into the bars, labels and button images. A finished
 * drag sends and saves one value, while the two buttons toggle SpeakerVolumeL and SpeakerVolumeR
 * between "mute" and the saved level. The mute state lives in static Constant flags, so it
 * outlives this fragment and is redrawn from them on every resume.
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
 * Acts as its own listener for clicks, focus and seek bar events, so every registered view reports
 * to the switch statements below, which branch on view id.
 */
public class MainActivityFragment3 extends Fragment implements View.OnFocusChangeListener,View.OnClickListener, OnRangeChangedListener {

    //分区3音量
    private RangeSeekBar music_seekbar1,music_seekbar2,music_seekbar3,music_seekbar4,music_seekbar5;
    /**
     * Public, so code outside this class can reach the two toggle buttons; both are also clicked
     * programmatically from onStopTrackingTouch when a bar is dragged to zero.
     */
    public ImageView mute2, mute3;

    //文本
    private TextView gaoyin_text;
    private TextView diyin_text;
    /**
     * Both containers are hidden in initview(), so their content never shows in this panel.
     */
    LinearLayout zuoshengdao_lly,youshengdao_lly;
    /**
     * Labels whose text colour follows the mute state: white when sounding, gray when muted.
     */
    TextView text_ch2,text_ch3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only looks views up here; listeners and ranges are attached later in onActivityCreated,
        // once these fields are set.
        View view = inflater.inflate(R.layout.fenqu2_fragment, container, false);
        initview(view);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any exception from the wiring is printed and swallowed, so a missing view stops only the
        // wiring steps after it, not the fragment.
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

                // The static flag is both the toggle state and what isU9Price reads on resume;
                // unmuting resends the level last saved in Preferences rather than reading the
                // bar.
                if (!Constant.isZuoshengdaoMute_fq3) {
                    Constant.isZuoshengdaoMute_fq3 = true;
                    Constant.execRootCmd("pamodeset PA3 SpeakerVolumeL mute");   //设置分区3左声道静音
                    setSeekBar2Clickable(1);
                } else {
                    Constant.isZuoshengdaoMute_fq3 = false;
                    Constant.execRootCmd("pamodeset PA3 SpeakerVolumeL " + Preferences.getfq3zousheng());
                    setSeekBar2Clickable(0);
                }
                break;

            case R.id.mute3:
                // Mirrors the mute2 branch for the SpeakerVolumeR setting and its own static flag.
                if (!Constant.isYuoshengdaoMute_fq3) {
                    Constant.isYuoshengdaoMute_fq3 = true;
                    Constant.execRootCmd("pamodeset PA3 SpeakerVolumeR mute");   //设置分区3右声道静音
                    setSeekBar3Clickable(1);
                }
                else{
                    Constant.isYuoshengdaoMute_fq3 = false;
                    Constant.execRootCmd("pamodeset PA3 SpeakerVolumeR " + Preferences.getfq3yousheng());
                    setSeekBar3Clickable(0);
                }
                break;
        }
    }

    /**
     * Registered on all five bars but does nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {}

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs bars, labels and mute images from stored state each time the fragment returns
        // to the foreground.
        isU9Price();


    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Caches every view from the inflated layout; must run before initview() and isU9Price, which
     * dereference or null-check these fields.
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
     * Requires initview(View) to have run; a view id absent from the layout makes one of these
     * calls throw, which onActivityCreated catches.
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

        // Bar 1 spans min_volume to max_volume, bars 2 and 3 start at 0 so dragging them to the
        // bottom can trigger a mute, and bars 4 and 5 share the min_volume_gd to max_volume_gd
        // range.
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
     * Intermediate drag values are ignored; commands go out only once the touch ends, in
     * onStopTrackingTouch.
     */
    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {}

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        DecimalFormat df = new DecimalFormat("#");
        // Reads only the left thumb and rounds it with DecimalFormat's default half-even mode, so
        // 12.4 gives 12, 12.5 gives 12 and 13.5 gives 14 before parsing to int.
        int value = Integer.parseInt(df.format(view.getLeftSeekBar().getProgress()));
        switch (view.getId()){
            case R.id.music_seekbar1:
                // On the "3566" device type the lowest bar position is sent and saved as 1; e.g.
                // with min_volume 0, a drag to 0 produces "pamodeset PA3 Volume 1".
                if (value == Constant.min_volume && Preferences.getDeviceType().equals("3566")){
                    value = 1;
                }
                Constant.execRootCmd("pamodeset PA3 Volume " + value);    //分区3音量
                Preferences.savefq3ZongYin(value);
                break;
            case R.id.music_seekbar2:
                // The flag is cleared first so that, for a drag to 0, the performClick toggle
                // below sees "not muted" and takes the mute branch: the flag turns true,
                // "SpeakerVolumeL mute" is sent and the label turns gray. The saved value is 0, so
                // a later unmute sends "SpeakerVolumeL 0".
                Constant.isZuoshengdaoMute_fq3 = false;
                Preferences.savefq3zousheng(value);    //分区3左通道音量
                if (value == 0){
                    mute2.performClick();
                }else{
                    Constant.execRootCmd("pamodeset PA3 SpeakerVolumeL " + value);    //分区3左通道音量
                    setSeekBar2Clickable(0);
                }
                break;
            case R.id.music_seekbar3:
                // Same clear-then-click sequence as bar 2, applied to the SpeakerVolumeR flag and
                // mute3.
                Constant.isYuoshengdaoMute_fq3 = false;
                Preferences.savefq3yousheng(value);   //分区3的右通道音量
                if (value == 0){
                    mute3.performClick();
                }else{
                    Constant.execRootCmd("pamodeset PA3 SpeakerVolumeR " + value);   //分区3的右通道音量
                    setSeekBar3Clickable(0);
                }
                break;
            case R.id.music_seekbar4:
                Constant.execRootCmd("pamodeset PA3 Treble " + value);   //分区3的高音
                Preferences.savefq3gaoyin(value);
                // The numeric label changes only here and in isU9Price; bars 1 to 3 have no label.
                gaoyin_text.setText(value+"");
                break;
            case R.id.music_seekbar5:
                Constant.execRootCmd("pamodeset PA3 Bass " + value);    //分区3的低音
                Preferences.savefq3diyin(value);
                diyin_text.setText(value+"");
                break;

        }
    }

    /**
     * isMute 0 shows white text and the unmute image, 1 shows gray text and the mute image, and
     * any other value changes nothing; the null check covers calls made before the views are
     * looked up.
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
     * Same as setSeekBar2Clickable but for text_ch3 and mute3.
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
     * Pushes all five saved values into the bars and the two labels, then redraws both mute images
     * from the static flags; each field is null-checked, so unset views are skipped.
     */
    public void isU9Price() {

        if (music_seekbar1!=null){
            music_seekbar1.setProgress(Preferences.getfq3ZongYin());
        }
        if (music_seekbar4!=null) {
            music_seekbar4.setProgress(Preferences.getfq3gaoyin());
        }
        if (music_seekbar5!=null) {
            music_seekbar5.setProgress(Preferences.getfq3diyin());
        }
        if (music_seekbar2!=null) {
            music_seekbar2.setProgress(Preferences.getfq3zousheng());
        }
        if (music_seekbar3!=null) {
            music_seekbar3.setProgress(Preferences.getfq3yousheng());
        }

        if (gaoyin_text!=null){
            gaoyin_text.setText(Preferences.getfq3gaoyin()+"");
        }

        if (diyin_text!=null){
            diyin_text.setText(Preferences.getfq3diyin()+"");
        }
        // No command is sent here; only the image and text colour follow the flags.
        if (Constant.isZuoshengdaoMute_fq3) {
            setSeekBar2Clickable(1);
        } else {
            setSeekBar2Clickable(0);
        }

        if (Constant.isYuoshengdaoMute_fq3) {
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
