/*
 * Reuses a five-bar layout to control four numbered zone volumes. It hides the mute buttons, tone
 * labels and fifth row, and retitles the channel labels with zone strings. Setup is split:
 * onCreateView finds the views, then onActivityCreated attaches listeners and ranges, and any
 * exception there is only printed. Each onResume reloads the bars from Preferences through
 * isU9Price. When a drag on one of the first four bars ends, reaching Constant.min_volume engages
 * that speaker's lock mute and sends volume 1, while leaving the minimum releases the lock. The
 * shared static flags Constant.ismute1 to ismute4 record which state was last written, so each
 * lock file is written only on a change.
 */
package com.sylanor.kgxuanfu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.sylanor.kgxuanfu.R;
import com.sylanor.kgxuanfu.util.Constant;
import com.sylanor.kgxuanfu.util.Preferences;

import java.text.DecimalFormat;

public class MainActivityFragment_3566 extends Fragment implements View.OnClickListener, OnRangeChangedListener {

    TextView text_ch1, text_ch2, text_ch3, text_ch4;
    LinearLayout zuoshengdao_lly, youshengdao_lly,layout5;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Finding views here lets the listener and range setup in onActivityCreated use the
        // fields.
        View view = inflater.inflate(R.layout.fenqu1_fragment, container, false);
        initview(view);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Depends on the fields set by initview(View). If it throws, the trace is printed and the
        // bars keep no listeners or custom ranges.
        try {
            initview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // Both buttons are made invisible in initview, and no case takes any action.
        switch (v.getId()) {
            case R.id.mute2:
                break;
            case R.id.mute3:
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads stored zone values each time the screen returns, so changes saved elsewhere show
        // up.
        isU9Price();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private ImageView mute2, mute3;
    private RangeSeekBar music_seekbar1, music_seekbar2, music_seekbar3, music_seekbar4, music_seekbar5;
    private TextView gaoyin_text, diyin_text;

    private void initview(View view) {
        mute2 = view.findViewById(R.id.mute2);
        // INVISIBLE still keeps the button's space in the layout, unlike GONE used for layout5.
        mute2.setVisibility(View.INVISIBLE);
        mute3 = view.findViewById(R.id.mute3);
        mute3.setVisibility(View.INVISIBLE);
        music_seekbar1 = view.findViewById(R.id.music_seekbar1);
        music_seekbar2 = view.findViewById(R.id.music_seekbar2);
        music_seekbar3 = view.findViewById(R.id.music_seekbar3);
        music_seekbar4 = view.findViewById(R.id.music_seekbar4);
        music_seekbar5 = view.findViewById(R.id.music_seekbar5);
        gaoyin_text = view.findViewById(R.id.gaoyin_text);
        gaoyin_text.setVisibility(View.INVISIBLE);
        diyin_text = view.findViewById(R.id.diyin_text);
        diyin_text.setVisibility(View.INVISIBLE);
        text_ch1 = view.findViewById(R.id.text_ch1);
        // The channel labels inherited from the layout are replaced with the zone names.
        text_ch1.setText(R.string.fenqu1);
        text_ch2 = view.findViewById(R.id.text_ch2);
        text_ch2.setText(R.string.fenqu2);
        text_ch3 = view.findViewById(R.id.text_ch3);
        text_ch3.setText(R.string.fenqu3);
        text_ch4 = view.findViewById(R.id.text_ch4);
        text_ch4.setText(R.string.fenqu4);

        zuoshengdao_lly = view.findViewById(R.id.zuoshengdao_lly);
        youshengdao_lly = view.findViewById(R.id.youshengdao_lly);
        layout5 = view.findViewById(R.id.layout5);
        // GONE drops the fifth row from measuring and layout entirely.
        layout5.setVisibility(View.GONE);
    }

    private void initview() {

        mute2.setOnClickListener(this);
        mute3.setOnClickListener(this);
        music_seekbar1.setOnRangeChangedListener(this);
        music_seekbar2.setOnRangeChangedListener(this);
        music_seekbar3.setOnRangeChangedListener(this);
        music_seekbar4.setOnRangeChangedListener(this);
        music_seekbar5.setOnRangeChangedListener(this);
        // Zone bars 1 to 4 use min_volume..max_volume; bar 5 uses the min_volume_gd..max_volume_gd
        // range.
        music_seekbar1.setRange(Constant.min_volume, Constant.max_volume);
        music_seekbar2.setRange(Constant.min_volume, Constant.max_volume);
        music_seekbar3.setRange(Constant.min_volume, Constant.max_volume);
        music_seekbar4.setRange(Constant.min_volume, Constant.max_volume);
        music_seekbar5.setRange(Constant.min_volume_gd, Constant.max_volume_gd);
    }

    public void isU9Price() {

        music_seekbar1.setProgress(Preferences.getfq1ZongYin());
        music_seekbar2.setProgress(Preferences.getfq2ZongYin());
        music_seekbar3.setProgress(Preferences.getfq3ZongYin());
        music_seekbar4.setProgress(Preferences.getfq4ZongYin());
        // Bar 5 shows the fq1 bass value. Drags on it match no case in onStopTrackingTouch, so
        // only the broadcast follows them.
        music_seekbar5.setProgress(Preferences.getfq1diyin());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {

        switch (view.getId()) {
            case R.id.music_seekbar1://总音量

                break;

            case R.id.music_seekbar2:

                break;

            case R.id.music_seekbar3:

                break;

            case R.id.music_seekbar4:

                break;
            case R.id.music_seekbar5:

                break;
        }
    }


    @Override
    public void onStartTrackingTouch(RangeSeekBar view , boolean isLeft) {

    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view , boolean isLeft) {

        // Rounds the left thumb's float progress half-even, so 3.5 gives 4 and 2.5 gives 2.
        DecimalFormat format=new DecimalFormat("#");
        int value = Integer.parseInt(format.format(view.getLeftSeekBar().getProgress()));

        switch (view.getId()) {
            case R.id.music_seekbar1://总音量
                // At the minimum, the speaker lock mute is written only if not already set, and
                // the value becomes 1. So PA1 receives "Volume 1" and 1 is saved, and the bar
                // reloads at 1 on resume.
                if (value == Constant.min_volume) {
                    if (!Constant.ismute1){
                        Constant.ismute1 = true;
                        Constant.execRootCmd("echo 1"+" > /sys/class/rk809_mute/spk1_lock_mute");
                    }
                    value = 1;
                } else {
                    // Moving off the minimum releases the lock once, and the next drag skips the
                    // write.
                    if (Constant.ismute1){
                        Constant.ismute1 = false;
                        Constant.execRootCmd("echo 0"+" > /sys/class/rk809_mute/spk1_lock_mute");
                    }
                }
                Constant.execRootCmd("pamodeset PA1 Volume " + value);
                Preferences.savefq1ZongYin(value);
                break;

            // Zone 2 repeats the zone 1 steps with ismute2, spk2_lock_mute and PA2.
            case R.id.music_seekbar2:
                if (value == Constant.min_volume) {
                    if (!Constant.ismute2){
                        Constant.ismute2 = true;
                        Constant.execRootCmd("echo 1"+" > /sys/class/rk809_mute/spk2_lock_mute");
                    }
                    value = 1;
                } else {
                    if (Constant.ismute2){
                        Constant.ismute2 = false;
                        Constant.execRootCmd("echo 0"+" > /sys/class/rk809_mute/spk2_lock_mute");
                    }
                }
                Constant.execRootCmd("pamodeset PA2 Volume " + value);
                Preferences.savefq2ZongYin(value);
                break;
            // Zone 3 repeats the same steps with ismute3, spk3_lock_mute and PA3.
            case R.id.music_seekbar3:
                if (value == Constant.min_volume) {
                    if (!Constant.ismute3){
                        Constant.ismute3 = true;
                        Constant.execRootCmd("echo 1"+" > /sys/class/rk809_mute/spk3_lock_mute");
                    }
                    value = 1;
                } else {
                    if (Constant.ismute3){
                        Constant.ismute3 = false;
                        Constant.execRootCmd("echo 0"+" > /sys/class/rk809_mute/spk3_lock_mute");
                    }
                }
                Constant.execRootCmd("pamodeset PA3 Volume " + value);
                Preferences.savefq3ZongYin(value);
                break;
            // Zone 4 repeats the same steps with ismute4, spk4_lock_mute and PA4.
            case R.id.music_seekbar4:
                if (value == Constant.min_volume) {
                    if (!Constant.ismute4){
                        Constant.ismute4 = true;
                        Constant.execRootCmd("echo 1"+" > /sys/class/rk809_mute/spk4_lock_mute");
                    }
                    value = 1;
                }else {
                    if (Constant.ismute4){
                        Constant.ismute4 = false;
                        Constant.execRootCmd("echo 0"+" > /sys/class/rk809_mute/spk4_lock_mute");
                    }
                }
                Constant.execRootCmd("pamodeset PA4 Volume " + value);
                Preferences.savefq4ZongYin(value);
                break;
        }
        // Sent after every drag end, including bar 5, which matches no case.
        getActivity().sendBroadcast(new Intent("com.sylanor.effect.updateui"));
    }
}
