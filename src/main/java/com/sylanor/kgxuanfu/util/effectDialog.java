/*
 * Drives two floating overlay panels of audio controls, one sending PA1 commands and one sending
 * PA2 commands, plus karaoke controls that are shown only while Constant.contantsKG is set. Slider
 * releases and clicks become root "pamodeset" shell commands, AudioManager stream volumes, saved
 * Preferences, or six-byte serial frames FA 00 code value check FE, sent through
 * kgxuanfuinfo.mAndroidportUtil or a sendbuffer broadcast. Incoming 0xFB serial frames, a touch-up
 * broadcast and the class's own updateui broadcast reach the inner receiver, which updates the
 * karaoke widgets, restarts the timer or re-reads every slider through initVolume. show registers
 * the receivers, lays out both windows and queries the module. A 10-second Handler timer,
 * restarted by each interaction, calls dismiss, which hides both panels and unregisters the
 * receivers; mute flags and mic status live in static Constant fields.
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
import android.view.ViewGroup;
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
 * Acts as the listener for its own seek bars and buttons; one instance owns both dialogs, and it
 * must be built on a thread with a Looper because mHandler uses the no-argument Handler
 * constructor.
 */
public class effectDialog implements View.OnClickListener, OnRangeChangedListener{
	private RangeSeekBar music_seekbar1;
	private RangeSeekBar music_seekbar2;
	private RangeSeekBar music_seekbar3;
	private RangeSeekBar music_seekbar4;
	private RangeSeekBar music_seekbar5;
	private RangeSeekBar music_seekbar6;
	private RangeSeekBar music_seekbar7;
	private RangeSeekBar music_seekbar8;
	private RangeSeekBar music_seekbar9;
	private ImageView mute2;
	private ImageView mute3;
	private ImageView guanbi_imageView;
	private Switch switch_autoplay;
	private Switch switch_kg;
	private LinearLayout hunxiang;
	private LinearLayout yinliang;
	private LinearLayout diyin;
	private LinearLayout gaoyin;
	private LinearLayout yuanyin;
	private TextView text_ch6;
	private TextView text_ch9;
	private TextView yuanyin_text;
	private TextView kg;
	TextView text_ch2;
	TextView text_ch3;
	TextView gaoyin_text;
	TextView diyin_text;
	private ImageView mute1;
	private ImageView huatong1;
	private ImageView huatong2;
	private ImageView mute2_fq2;
	private ImageView mute3_fq2;
	private ImageView guanbi_imageView_fq2;
	TextView gaoyin_text_fq2;
	TextView diyin_text_fq2;
	TextView text_ch2_fq2;
	TextView text_ch3_fq2;
	private RangeSeekBar music_seekbar1_fq2;
	private RangeSeekBar music_seekbar2_fq2;
	private RangeSeekBar music_seekbar3_fq2;
	private RangeSeekBar music_seekbar4_fq2;
	private RangeSeekBar music_seekbar5_fq2;
	private AlertDialog  mDialog;
	private AlertDialog  mDialog_fq2;
	/**
	 * Set to 1 by any handler that sends a serial frame; the executor task reads it later to
	 * decide on the trailing empty frame and resets it, so the UI thread and the executor both
	 * touch it.
	 */
	int distinguish;
	private Context mcontext;
	/**
	 * Value byte of the frames; it keeps the last slider value, so the frames from mute1 and the
	 * autoplay switch resend whatever was last stored here (0 before any slider frame).
	 */
	private byte volumeValue;
	private byte functionCode;
	/**
	 * Frame start marker and the first term of the check byte.
	 */
	private byte beginVal = (byte) 0xfa;
	private byte endVal= (byte) 0xfe;
	/**
	 * Low byte of beginVal + functionCode; checkEnd is (byte)0xff, which is -1 as an int, so the &
	 * keeps the whole sum and the byte cast does the truncation.
	 */
	private byte check;
	private byte checkEnd = (byte) 0xff;
	private byte[] instruction;
	/**
	 * One receiver object, registered by regBroadcastRecv and unregistered by dismiss;
	 * re-registering the same object after dismiss is what show relies on.
	 */
	private changeSources changeSourcesReceiver = new changeSources();
	VolumeChangeMusic mVolumeChangeObserver;
	VolumeChangeAlarm mVolumeChangeObserver_fq2;
	/**
	 * Kept in fields so show can attach the same listeners again after dismiss has unregistered
	 * the observers.
	 */
	private VolumeChangeMusic.VolumeChangeListener mVolumeChangeListener;
	private VolumeChangeAlarm.VolumeChangeListener mVolumeChangeListener_fq2;
	// Whether the receivers are registered.
	private boolean receiversRegistered;
	/**
	 * Action of incoming serial data; the bytes arrive in the extra named by buffername.
	 */
	private final String GETBUFFER_ACTION = "com.sylanor.serialport.getbuffer";
	private final String buffername = "buffer";

	protected Context getContext() {
		return mcontext;
	}

	/**
	 * Builds the second panel first, because the receiver registered at the end of inirootview
	 * touches mute1, huatong1 and huatong2, which only initview_fq2 finds, and isContainkg needs
	 * views from both layouts, so it runs last.
	 */
	public effectDialog(Context context){

		this.mcontext=context;
		View dialogView_fq2 = LayoutInflater.from(getContext()).inflate(R.layout.dialog_layout_fq2, null);
		AlertDialog.Builder builder_fq2 = new AlertDialog.Builder(getContext()).setView(dialogView_fq2);
		builder_fq2.setCancelable(false); //不可取消
		mDialog_fq2 = builder_fq2.create();
		mDialog_fq2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		inirootview_fq2(dialogView_fq2);

		View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_layout,null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setView(dialogView);
		builder.setCancelable(false); //不可取消
		mDialog = builder.create();
		inirootview(dialogView);

		isContainkg();
	}

	/**
	 * Named like Context.sendBroadcast but takes a frame: when the serial helper exists it gets
	 * the bytes directly, otherwise they go out in a "buffer" extra of a sendbuffer broadcast.
	 * Callers also pass empty arrays, which take the same path.
	 */
	private void sendBroadcast(byte[] instruction) {
		if (kgxuanfuinfo.mAndroidportUtil != null) {
			kgxuanfuinfo.mAndroidportUtil.sendCMDNoThread(instruction);
		}else {
			Intent intent = new Intent("com.sylanor.serialport.sendbuffer");
			intent.putExtra("buffer", instruction);
			getContext().sendBroadcast(intent);
		}
		System.out.println(bytesToHex(instruction)+"=");
	}

	/**
	 * Each byte becomes two uppercase hex digits, e.g. (byte)0xFA is -6, plus 256 gives 250,
	 * giving "FA", and 0x05 gets a leading "0" to give "05"; an empty array gives "".
	 */
	public String bytesToHex(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		//把数组每一字节换成两位16进制连成字符串
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				hex.append(0);
			}
			hex.append(Integer.toHexString(digital).toUpperCase());
		}
		return hex.toString();
	}

	/**
	 * Logging helper: 40 hex characters cover the first 20 bytes; shorter frames come back whole.
	 */
	private String hexPrefix(byte[] bytes) {
		String hex = bytesToHex(bytes);
		return hex.substring(0, Math.min(40, hex.length()));
	}

	/**
	 * Dragging has no effect; every case falls through to break, so all work happens on release in
	 * onStopTrackingTouch.
	 */
	@Override
	public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
		if (isFromUser){
			switch (view.getId()) {
				case R.id.music_seekbar1_fq2:

				case R.id.music_seekbar7:

				case R.id.music_seekbar8:

				case R.id.music_seekbar9:
					break;
			}
		}
	}

	@Override
	public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
		// The float progress is rounded by DecimalFormat("#"), which rounds half to even: 12.5
		// gives 12 and 12.6 gives 13.
		int value = Integer.parseInt(new DecimalFormat("#").format(view.getLeftSeekBar().getProgress()));
		dialogAutoDismiss();
		// Cleared first so only the serial-frame cases below (seek bars 6 to 9) leave it at 1.
		distinguish = 0;
		switch (view.getId()) {
			case R.id.music_seekbar1_fq2:
				// On the empty device type this slider drives the Android alarm stream instead of
				// a PA2 shell command.
				if (Preferences.getDeviceType().equals("")) {
					AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
					am.setStreamVolume(AudioManager.STREAM_ALARM, value, AudioManager.FLAG_SHOW_UI);

					// While Constant.isOpen is false the two panels' master volumes are tied: the
					// other slider and the music stream follow the same value.
					if (!Constant.isOpen) {

						music_seekbar1.setProgress(value);
						am.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_SHOW_UI);
					}
				}else{
					// On 3566 the lowest slider position is sent as volume 1 rather than
					// Constant.min_volume.
					if (value == Constant.min_volume &&  Preferences.getDeviceType().equals("3566")) {
						value = 1;
					}
					Constant.execRootCmd("pamodeset PA2 Volume " + value);
					Preferences.savefq2ZongYin(value);
				}
				break;

			case R.id.music_seekbar1:
				// Mirror of the fq2 case with the roles swapped: 3566 uses the PA1 shell command,
				// other types use the music stream and, while isOpen is false, copy the value to
				// the alarm stream and the fq2 slider.
				if (Preferences.getDeviceType().equals("3566")) {
					if (value == Constant.min_volume) {
						value = 1;
					}
					Constant.execRootCmd("pamodeset PA1 Volume " + value);
					Preferences.savefq1ZongYin(value);
				}else{

					AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
					am.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_SHOW_UI);
					if (!Constant.isOpen) {

						music_seekbar1_fq2.setProgress(value);
						am.setStreamVolume(AudioManager.STREAM_ALARM, value, AudioManager.FLAG_SHOW_UI);
					}
				}


				break;
			case R.id.music_seekbar2:
				// Clearing the mute flag first makes the performClick below take onClick's muting
				// branch: releasing at 0 saves 0, then onClick sets the flag, sends
				// "SpeakerVolumeL mute" and greys the label; a later unmute click resends the
				// saved 0.
				Constant.isZuoshengdaoMute = false;
				Preferences.savefq1zousheng(value);
				if (value == 0) {
					mute2.performClick();
				}else{
					Constant.execRootCmd("pamodeset PA1 SpeakerVolumeL " + value);
					setSeekBar2Clickable(0);
				}
				break;
			case R.id.music_seekbar2_fq2:
				Constant.isZuoshengdaoMute_fq2 = false;
				Preferences.savefq2zousheng(value);
				if (value == 0) {
					mute2_fq2.performClick();
				}else{
					Constant.execRootCmd("pamodeset PA2 SpeakerVolumeL " + value);
					setSeekBar2Clickable_fq2(0);
				}
				break;
			case R.id.music_seekbar3:
				Constant.isYuoshengdaoMute = false;
				Preferences.savefq1yousheng(value);
				if (value == 0) {
					mute3.performClick();
				}else{
					Constant.execRootCmd("pamodeset PA1 SpeakerVolumeR " + value);
					setSeekBar3Clickable(0);
				}

				break;
			case R.id.music_seekbar3_fq2:
				Constant.isYuoshengdaoMute_fq2 = false;
				Preferences.savefq2yousheng(value);
				if (value == 0) {
					mute3_fq2.performClick();
				}else{
					Constant.execRootCmd("pamodeset PA2 SpeakerVolumeR " + value);
					setSeekBar3Clickable_fq2(0);
				}

				break;
			case R.id.music_seekbar4:
				// Treble and bass go straight to the shell, are saved and shown as a number beside
				// the slider.
				Constant.execRootCmd("pamodeset PA1 Treble " + value);
				Preferences.savefq1gaoyin(value);

				gaoyin_text.setText(""+value);
				break;
			case R.id.music_seekbar4_fq2:
				Constant.execRootCmd("pamodeset PA2 Treble " + value);
				Preferences.savefq2gaoyin(value);

				gaoyin_text_fq2.setText(""+value);
				break;
			case R.id.music_seekbar5:
				Constant.execRootCmd("pamodeset PA1 Bass " + value);
				Preferences.savefq1diyin(value);

				diyin_text.setText(""+value);
				break;
			case R.id.music_seekbar5_fq2:
				Constant.execRootCmd("pamodeset PA2 Bass " + value);
				Preferences.savefq2diyin(value);

				diyin_text_fq2.setText(""+value);
				break;
			// These four sliders only choose a function code; the frame is built after the switch,
			// e.g. seek bar 6 gives FA 00 CB vv C5 FE.
			case R.id.music_seekbar6:
				this.functionCode = (byte) 0xCB;
				distinguish = 1;
				break;
			case R.id.music_seekbar7:
				this.functionCode = (byte) 0xC5;
				distinguish = 1;
				// Moving the mic slider resets the mute1 icon to its unmuted look.
				mute1.setImageResource(R.drawable.unmute_selector);
				break;
			case R.id.music_seekbar8:
				this.functionCode = (byte) 0xC7;
				distinguish = 1;
				break;
			case R.id.music_seekbar9:
				this.functionCode = (byte) 0xC9;
				distinguish = 1;
				break;

		}
		// When the receiver is registered this broadcast comes back to changeSources, which posts
		// initVolume, so every slider is re-read from Preferences and the streams.
		getContext().sendBroadcast(new Intent("com.sylanor.effect.updateui"));
		if (distinguish == 1) {
			// Values above 127 keep their bit pattern in the byte, e.g. 200 is sent as 0xC8.
			this.volumeValue = Integer.valueOf(value).byteValue();
			// + binds tighter than &, so this is (0xFA + code) & 0xFF: for 0xCB, 0xFA + 0xCB =
			// 0x1C5 and the check byte is 0xC5.
			this.check = (byte) (beginVal + functionCode + 0 & checkEnd);
			this.instruction = new byte[] {beginVal,0x00, functionCode, volumeValue, check, endVal};
			sendBroadcast(instruction);
		}
        // The task reads distinguish when it runs, not when it is queued, and sends the empty
        // frame 500 ms later only if the field is still 1 then.
        kgxuanfuinfo.mExecutor.execute(new Runnable(){
            @Override
            public void run() {
            	if (distinguish == 1) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					sendBroadcast(new byte[] {});
					distinguish = 0;
				}
            }
        });
	}

	/**
	 * Shows the karaoke rows, microphone icons and kg switch when Constant.contantsKG is set,
	 * otherwise hides them and disables the karaoke sliders.
	 */
	public void isContainkg(){
		if (Constant.contantsKG) {
			huatong1.setVisibility(View.VISIBLE);
			huatong2.setVisibility(View.VISIBLE);
			switch_kg.setVisibility(View.VISIBLE);
			yuanyin.setVisibility(View.VISIBLE);
			gaoyin.setVisibility(View.VISIBLE);
			diyin.setVisibility(View.VISIBLE);
			hunxiang.setVisibility(View.VISIBLE);
			yinliang.setVisibility(View.VISIBLE);
			kg.setVisibility(View.VISIBLE);
			if (Preferences.getVoiceOnOff()) {
				// setChecked calls the kg switch listener from initview whenever the state
				// changes, which reruns the channel shell commands and shows a toast.
				switch_kg.setChecked(true);
				setSeekBarClickable(0);
			}else{
				switch_kg.setChecked(false);
				setSeekBarClickable(1);
			}
			// Status 1 marks the first mic with microphone2, 2 the second, 3 both, 0 neither; any
			// other value leaves the icons unchanged.
			if (Constant.huatongStatus == 1) {
				huatong1.setImageResource(R.mipmap.microphone2);
				huatong2.setImageResource(R.mipmap.microphone);
			}else if(Constant.huatongStatus == 2) {
				huatong1.setImageResource(R.mipmap.microphone);
				huatong2.setImageResource(R.mipmap.microphone2);
			}else if(Constant.huatongStatus == 3) {
				huatong1.setImageResource(R.mipmap.microphone2);
				huatong2.setImageResource(R.mipmap.microphone2);
			}else if(Constant.huatongStatus == 0) {
				huatong1.setImageResource(R.mipmap.microphone);
				huatong2.setImageResource(R.mipmap.microphone);
			}

		}else{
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
	 * Message 0 is the auto-dismiss timer posted by dialogAutoDismiss.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				dismiss();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sets up the first panel's overlay window, views, music-volume observer and the shared
	 * broadcast receiver.
	 */
	public void inirootview(View view){

		// The overlay window type depends on the API level: application overlay from O, system
		// alert from M, toast below that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}else {
			mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		}
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();

		lp.format = PixelFormat.RGBA_8888;

		lp.gravity = Gravity.LEFT | Gravity.TOP;

		// Touches outside the panel pass to windows underneath, and the panel never takes key
		// focus.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Starting position only; show sets x and width again each time it runs.
		lp.x=1000;
		lp.y=10;
		mDialog.getWindow().setAttributes(lp);

		initview(view);

		mVolumeChangeObserver= new VolumeChangeMusic(getContext());
		// On 3566 the slider shows the PA1 shell volume, so music-stream changes are ignored
		// there.
		mVolumeChangeObserver.setVolumeChangeListener(mVolumeChangeListener = new VolumeChangeMusic.VolumeChangeListener() {
			@Override
			public void onVolumeChanged(int volume) {
				if (!Preferences.getDeviceType().equals("3566")) {
					music_seekbar1.setProgress(volume);
				}
			}
		});
		mVolumeChangeObserver.registerReceiver();

		regBroadcastRecv();
	}

	/**
	 * Same setup for the second panel, watching the alarm stream; it does not register
	 * changeSources.
	 */
	public void inirootview_fq2(View view){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mDialog_fq2.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mDialog_fq2.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}else {
			mDialog_fq2.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		}
		WindowManager.LayoutParams lp = mDialog_fq2.getWindow().getAttributes();

		lp.format = PixelFormat.RGBA_8888;

		lp.gravity = Gravity.LEFT | Gravity.TOP;

		lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.x=50;
		lp.y=10;
		mDialog_fq2.getWindow().setAttributes(lp);

		initview_fq2(view);

		mVolumeChangeObserver_fq2 = new VolumeChangeAlarm(getContext());
		mVolumeChangeObserver_fq2.setVolumeChangeListener(mVolumeChangeListener_fq2 = new VolumeChangeAlarm.VolumeChangeListener() {
			@Override
			public void onVolumeChanged(int volume) {
				// The fq2 slider follows the alarm stream only on the empty device type, where it
				// sets that stream.
				if (Preferences.getDeviceType().equals("")) {
					music_seekbar1_fq2.setProgress(volume);
				}
			}
		});
		mVolumeChangeObserver_fq2.registerReceiver();
	}

	/**
	 * Serial data and touch-up actions are only listened for on the empty device type; updateui is
	 * always included.
	 */
	public void regBroadcastRecv(){
		IntentFilter filter = new IntentFilter();

		if (Preferences.getDeviceType().equals("")) {
			filter.addAction(GETBUFFER_ACTION);
			filter.addAction("com.android.touchevent.up");
		}
		filter.addAction("com.sylanor.effect.updateui");
		// Registering the same receiver twice without dismiss in between is avoided by the
		// receiversRegistered check in show.
		getContext().registerReceiver(changeSourcesReceiver, filter);
		receiversRegistered = true;
	}

	/**
	 * Handles serial replies, touch-up events and updateui.
	 */
	private class changeSources extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action == null){
				return;
			}
			if(action.equals(GETBUFFER_ACTION)){
				byte[] buffer = intent.getByteArrayExtra(buffername);
				// A frame needs at least 8 bytes so buffer[7] is valid and must start with 0xFB;
				// any such frame marks the kg module present and shows its controls.
				if (buffer != null && buffer.length > 7 && (buffer[0] & 0xFF) == 0xfb) {
					Constant.contantsKG = true;
					isContainkg();
					// Byte 7 tags the reply: 0xFC mute state, 0xFE parameter values, 0xFD
					// microphone status.
					if ((buffer[7] & 0xFF) == 0xfc) {
						Log.e("", hexPrefix(buffer));
						// Byte 3 equal to 1 means muted; otherwise the icon also shows muted while
						// karaoke is switched off.
						if ((buffer[3] & 0xFF) == 0x01) {
							mute1.setImageResource(R.drawable.mute_selector);
							Preferences.savejingyin(true);
						}else{
							if (!Preferences.getVoiceOnOff()) {
								mute1.setImageResource(R.drawable.mute_selector);
							}else{
								mute1.setImageResource(R.drawable.unmute_selector);
							}
							Preferences.savejingyin(false);
						}
					}else if ((buffer[7] & 0xFF) == 0xfe) {
						Log.i("", hexPrefix(buffer));
						// Bytes 1 to 4 carry the mic volume, mic treble, mic bass and reverb
						// slider values, and byte 5 the autoplay flag.
						int huatong_value = buffer[1] & 0xFF;
						int gaoyin_value = buffer[2] & 0xFF;
						int diyin_value = buffer[3] & 0xFF;
						int hunxiang_value = buffer[4] & 0xFF;
						int autoPlay = buffer[5] & 0xFF;
						// The switch is only ever checked here, never cleared; a state change runs
						// its listener, which saves the preference and sends a 0xCC frame.
						if (autoPlay == 0x01) {
							if (Preferences.getVoiceOnOff()) {
								switch_autoplay.setChecked(true);
							}
						}
						music_seekbar7.setProgress(huatong_value);
						music_seekbar8.setProgress(gaoyin_value);
						music_seekbar9.setProgress(diyin_value);
						music_seekbar6.setProgress(hunxiang_value);
					}else if ((buffer[7] & 0xFF) == 0xfd) {
						Log.i("", hexPrefix(buffer));
						// Stored in the shared Constant field, so isContainkg later draws the same
						// icons.
						Constant.huatongStatus = buffer[1] & 0xFF;
						if (Constant.huatongStatus == 1) {
							huatong1.setImageResource(R.mipmap.microphone2);
							huatong2.setImageResource(R.mipmap.microphone);
						}else if(Constant.huatongStatus == 2) {
							huatong1.setImageResource(R.mipmap.microphone);
							huatong2.setImageResource(R.mipmap.microphone2);
						}else if(Constant.huatongStatus == 3) {
							huatong1.setImageResource(R.mipmap.microphone2);
							huatong2.setImageResource(R.mipmap.microphone2);
						}else if(Constant.huatongStatus == 0) {
							huatong1.setImageResource(R.mipmap.microphone);
							huatong2.setImageResource(R.mipmap.microphone);
						}
					}
				}

			}else if("com.android.touchevent.up".equals(action)){
				// Any touch-up event restarts the 10-second timer.
				dialogAutoDismiss();
			}else if("com.sylanor.effect.updateui".equals(action)){
				// Posted through mHandler so initVolume runs on the handler's thread.
				mHandler.post(initvolumerunnable);
			}
		}
	}
	/**
	 * Copies saved Preferences, the stream volumes and the mute flags into both panels' sliders,
	 * labels and mute icons.
	 */
	public void initVolume(){

		System.out.println(Preferences.getfq1gaoyin()+"-"+Preferences.getfq1diyin()+"-"+
				Preferences.getfq1zousheng()+"-"+Preferences.getfq1yousheng());
		// The microphone icons stay while a kg module is present, as isContainkg shows them.
		huatong1.setVisibility(Constant.contantsKG ? View.VISIBLE : View.INVISIBLE);
		huatong2.setVisibility(Constant.contantsKG ? View.VISIBLE : View.INVISIBLE);
		// Master volume comes from the saved PA1 value on 3566 and from the music stream
		// otherwise.
		if (Preferences.getDeviceType().equals("3566")) {
			music_seekbar1.setProgress(Preferences.getfq1ZongYin());

		}else {
			music_seekbar1.setProgress(mVolumeChangeObserver.getCurrentMusicVolume());
		}
		music_seekbar4.setProgress(Preferences.getfq1gaoyin());
		gaoyin_text.setText(""+Preferences.getfq1gaoyin());
		music_seekbar5.setProgress(Preferences.getfq1diyin());
		diyin_text.setText(""+Preferences.getfq1diyin());
		music_seekbar2.setProgress(Preferences.getfq1zousheng());
		music_seekbar3.setProgress(Preferences.getfq1yousheng());

		// The fq2 master volume comes from the alarm stream on the empty device type and from the
		// saved PA2 value otherwise.
		if (Preferences.getDeviceType().equals("")) {
			music_seekbar1_fq2.setProgress(mVolumeChangeObserver_fq2.getCurrentAlarmVolume());
		}else {
			music_seekbar1_fq2.setProgress(Preferences.getfq2ZongYin());
		}
		music_seekbar4_fq2.setProgress(Preferences.getfq2gaoyin());
		gaoyin_text_fq2.setText(""+Preferences.getfq2gaoyin());
		music_seekbar5_fq2.setProgress(Preferences.getfq2diyin());
		diyin_text_fq2.setText(""+Preferences.getfq2diyin());
		music_seekbar2_fq2.setProgress(Preferences.getfq2zousheng());
		music_seekbar3_fq2.setProgress(Preferences.getfq2yousheng());

		// Mute flags drive the label colour and icon; a muted channel keeps its slider position.
		if (Constant.isZuoshengdaoMute) {
			setSeekBar2Clickable(1);
		}else{
			setSeekBar2Clickable(0);
		}
		if (Constant.isYuoshengdaoMute) {
			setSeekBar3Clickable(1);
		}else{
			setSeekBar3Clickable(0);
		}

		if (Constant.isZuoshengdaoMute_fq2) {
			setSeekBar2Clickable_fq2(1);
		}else{
			setSeekBar2Clickable_fq2(0);
		}
		if (Constant.isYuoshengdaoMute_fq2) {
			setSeekBar3Clickable_fq2(1);
		}else{
			setSeekBar3Clickable_fq2(0);
		}
	}

	/**
	 * Queries the kg module once per show on the empty device type; kgAidlService.isQuerying keeps
	 * a second query from starting while one runs.
	 */
	public void initialized(){
		if (Preferences.getDeviceType().equals("") && !kgAidlService.isQuerying) {
			kgAidlService.isQuerying = true;
			kgxuanfuinfo.mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					yincode = (byte) 0xA0;
					yinValue = (byte) 0x20;
					// Locals: the UI thread builds its own frames in the fields meanwhile.
					byte check = (byte) (beginVal + yincode + 0 & checkEnd);
					// Check byte: 0xFA + 0xA0 = 0x19A, so 0x9A, giving FA 00 A0 20 9A FE.
					byte[] instruction = new byte[]{beginVal, 0x00, yincode, yinValue, check, endVal};
					sendBroadcast(instruction);
					// The query is followed by two empty frames, 500 ms and then 300 ms later.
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
					// Cleared only after both empty frames are sent, so a show within about 800 ms
					// skips the query.
					kgAidlService.isQuerying = false;
				}
			});
		}
	}

	/**
	 * 1 checks the autoplay switch; any other value, including the 2 used by its listener,
	 * unchecks it.
	 */
	private void setSwitchClickable(int flags) {
		if (flags == 1) {
			switch_autoplay.setChecked(true);
		}else{
			switch_autoplay.setChecked(false);
		}
	}

	/**
	 * 0 enables the karaoke sliders and controls with white labels, 1 disables them with gray
	 * labels; other values change nothing.
	 */
	private void setSeekBarClickable(int flags) {
		if (flags == 0 ){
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
			// A state change here runs the autoplay listener, which sends a 0xCC or 0xCD frame.
			if(Preferences.getSwitchOnOff()){
				switch_autoplay.setChecked(true);
			}else{
				switch_autoplay.setChecked(false);
			}

			// The saved flag picks the mute1 icon; while disabled it shows the unmute icon and
			// ignores clicks.
			if (Preferences.getjingyin()) {
				mute1.setImageResource(R.mipmap.tv_btn_unmute_03);
			}else{
				mute1.setImageResource(R.mipmap.tv_btn_mute_03);
			}

			mute1.setClickable(true);

		}else if(flags == 1){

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
	/**
	 * Found in the second panel's layout by initview_fq2 but recolored by setSeekBarClickable
	 * along with the first panel's labels.
	 */
	private TextView text_ch7;
	private TextView text_ch8;
	/**
	 * Binds the first panel's widgets, sets slider ranges and installs the two switch listeners.
	 */
	private void initview(View view){
		mute2 = view.findViewById(R.id.mute2);
		mute3 = view.findViewById(R.id.mute3);
		music_seekbar1 = view.findViewById(R.id.music_seekbar1);
		music_seekbar2 = view.findViewById(R.id.music_seekbar2);
		music_seekbar3 = view.findViewById(R.id.music_seekbar3);
		music_seekbar4 = view.findViewById(R.id.music_seekbar4);
		music_seekbar5 = view.findViewById(R.id.music_seekbar5);
		music_seekbar6 = view.findViewById(R.id.music_seekbar6);
		switch_autoplay = view.findViewById(R.id.switch_autoplay);
		switch_kg = view.findViewById(R.id.switch_kg);
		text_ch6 = view.findViewById(R.id.text_ch6);
		text_ch2 = view.findViewById(R.id.text_ch2);
		text_ch3 = view.findViewById(R.id.text_ch3);
		yuanyin_text = view.findViewById(R.id.yuanyin_text);
		guanbi_imageView = view.findViewById(R.id.guanbi_imageView);
		kg = view.findViewById(R.id.kg);
		yuanyin = view.findViewById(R.id.yuanyin);
		hunxiang = view.findViewById(R.id.hunxiang);
		diyin = view.findViewById(R.id.diyin);
		text_ch9 = view.findViewById(R.id.text_ch9);
		music_seekbar9 = view.findViewById(R.id.music_seekbar9);
		gaoyin_text = view.findViewById(R.id.gaoyin_text);
		diyin_text = view.findViewById(R.id.diyin_text);

		music_seekbar9.setOnRangeChangedListener(this);
		mute2.setOnClickListener(this);
		mute3.setOnClickListener(this);
		guanbi_imageView.setOnClickListener(this);
		music_seekbar1.setOnRangeChangedListener(this);
		music_seekbar2.setOnRangeChangedListener(this);
		music_seekbar3.setOnRangeChangedListener(this);
		music_seekbar4.setOnRangeChangedListener(this);
		music_seekbar5.setOnRangeChangedListener(this);
		music_seekbar6.setOnRangeChangedListener(this);


		// The master range matches its target: the Constant min and max for the PA1 shell command
		// on 3566, the music stream's maximum otherwise.
		if (Preferences.getDeviceType().equals("3566")) {
			music_seekbar1.setRange(Constant.min_volume, Constant.max_volume);
		}else{
			AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			music_seekbar1.setRange(0, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		}

		music_seekbar2.setRange(0, Constant.max_volume_LR);
		music_seekbar3.setRange(0, Constant.max_volume_LR);

		music_seekbar4.setRange(Constant.min_volume_gd, Constant.max_volume_gd);
		music_seekbar5.setRange(Constant.min_volume_gd, Constant.max_volume_gd);

		music_seekbar6.setRange(0, Constant.max_volume_hx);

		music_seekbar9.setRange(0, Constant.max_volume_htgd);

		switch_autoplay.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Already in this state, so it does not fire the listener again.
				switch_autoplay.setChecked(isChecked);
				if (isChecked) {
					Toast.makeText(getContext(), R.string.yin_on, Toast.LENGTH_SHORT).show();
					Preferences.saveSwitchOnOff(true);
					functionCode = (byte) 0xCC;
					setSwitchClickable(1);
				}else{
					Toast.makeText(getContext(), R.string.yin_off, Toast.LENGTH_SHORT).show();
					Preferences.saveSwitchOnOff(false);
					functionCode = (byte) 0xCD;
					setSwitchClickable(2);
				}
				// Same frame layout as the sliders: 0xCC on gives check 0xC6 and 0xCD off gives
				// 0xC7, with the last stored volumeValue.
				check = (byte) (beginVal + functionCode + 0 & checkEnd);
				instruction = new byte[] {beginVal,0x00, functionCode, volumeValue, check, endVal};
				sendBroadcast(instruction);
				// The empty frame follows after 200 ms, with no distinguish check.
				kgxuanfuinfo.mExecutor.execute(new Runnable(){
					@Override
					public void run() {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						sendBroadcast(new byte[] {});
					}
				});
			}
		});

		switch_kg.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Toast.makeText(getContext(), R.string.kg_text1, Toast.LENGTH_SHORT).show();
					// PA2 is switched along with PA1 only while isOpen is false on the empty
					// device type; channel 1 is used when karaoke is on and channel 4 when it is
					// off.
					if(!Constant.isOpen && Preferences.getDeviceType().equals("")){
						Constant.execRootCmd("pamodeset PA2 Channel 1");
					}
					Constant.execRootCmd("pamodeset PA1 Channel 1");
					Preferences.saveVoiceOnOff(true);
					Intent it = new Intent("");
					getContext().sendBroadcast(it);
					setSeekBarClickable(0);
				 }else{
					Toast.makeText(getContext(), R.string.kg_text2, Toast.LENGTH_SHORT).show();
					if(!Constant.isOpen && Preferences.getDeviceType().equals("")){
						Constant.execRootCmd("pamodeset PA2 Channel 4");
					}
					Constant.execRootCmd(" pamodeset PA1 Channel 4");
					Preferences.saveVoiceOnOff(false);

					Intent it = new Intent("");
					getContext().sendBroadcast(it);
					setSeekBarClickable(1);
				}
			}
		});
	}

	/**
	 * Binds the second panel, which also holds mute1, the microphone icons and mic sliders 7 and
	 * 8.
	 */
	private void initview_fq2(View view) {
		mute2_fq2 = view.findViewById(R.id.mute2_fq2);
		mute3_fq2 = view.findViewById(R.id.mute3_fq2);
		music_seekbar1_fq2 = view.findViewById(R.id.music_seekbar1_fq2);
		music_seekbar2_fq2 = view.findViewById(R.id.music_seekbar2_fq2);
		music_seekbar3_fq2 = view.findViewById(R.id.music_seekbar3_fq2);
		music_seekbar4_fq2 = view.findViewById(R.id.music_seekbar4_fq2);
		music_seekbar5_fq2 = view.findViewById(R.id.music_seekbar5_fq2);
		guanbi_imageView_fq2 = view.findViewById(R.id.guanbi_imageView_fq2);
		gaoyin_text_fq2 = view.findViewById(R.id.gaoyin_text_fq2);
		diyin_text_fq2 = view.findViewById(R.id.diyin_text_fq2);
		text_ch2_fq2 = view.findViewById(R.id.text_ch2_fq2);
		text_ch3_fq2 = view.findViewById(R.id.text_ch3_fq2);
		huatong1 = view.findViewById(R.id.huatong1);
		huatong2 = view.findViewById(R.id.huatong2);
		gaoyin = view.findViewById(R.id.gaoyin);
		yinliang = view.findViewById(R.id.yinliang);
		text_ch7 = view.findViewById(R.id.text_ch7);
		text_ch8 = view.findViewById(R.id.text_ch8);
		mute1 = view.findViewById(R.id.mute1);
		music_seekbar7 = view.findViewById(R.id.music_seekbar7);
		music_seekbar8 = view.findViewById(R.id.music_seekbar8);

		music_seekbar7.setOnRangeChangedListener(this);
		music_seekbar8.setOnRangeChangedListener(this);
		music_seekbar7.setRange(0, Constant.max_volume_ht);
		music_seekbar8.setRange(0, Constant.max_volume_htgd);

		mute1.setOnClickListener(this);
		mute2_fq2.setOnClickListener(this);
		mute3_fq2.setOnClickListener(this);
		guanbi_imageView_fq2.setOnClickListener(this);
		music_seekbar1_fq2.setOnRangeChangedListener(this);
		music_seekbar2_fq2.setOnRangeChangedListener(this);
		music_seekbar3_fq2.setOnRangeChangedListener(this);
		music_seekbar4_fq2.setOnRangeChangedListener(this);
		music_seekbar5_fq2.setOnRangeChangedListener(this);

		// The range matches what the fq2 master slider sets: the alarm stream on the empty device
		// type, the PA2 shell volume otherwise.
		if (Preferences.getDeviceType().equals("")) {
			AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			music_seekbar1_fq2.setRange(0, am.getStreamMaxVolume(AudioManager.STREAM_ALARM));
		}else{
			music_seekbar1_fq2.setRange(Constant.min_volume, Constant.max_volume);
		}

		music_seekbar2_fq2.setRange(0, Constant.max_volume_LR);
		music_seekbar3_fq2.setRange(0, Constant.max_volume_LR);

		music_seekbar4_fq2.setRange(Constant.min_volume_gd, Constant.max_volume_gd);
		music_seekbar5_fq2.setRange(Constant.min_volume_gd, Constant.max_volume_gd);
	}

	/**
	 * Restarts the timer, then acts per button; only mute1 sends a serial frame.
	 */
	public void onClick(final View view) {
		dialogAutoDismiss();
		distinguish = 0;

		switch (view.getId()) {
			case R.id.mute1:
				// Frame FA 00 B2 vv AC FE, since 0xFA + 0xB2 = 0x1AC.
				functionCode = (byte) 0xB2;
				distinguish = 1;
				break;
			case R.id.mute2:
				// Toggles the left channel: unmuting resends the saved level, muting sends the
				// word "mute"; the saved level is not changed.
				if (Constant.isZuoshengdaoMute) {
					Constant.isZuoshengdaoMute = false;
					Constant.execRootCmd("pamodeset PA1 SpeakerVolumeL " + Preferences.getfq1zousheng());
					setSeekBar2Clickable(0);
				}else{
					Constant.isZuoshengdaoMute = true;
					Constant.execRootCmd("pamodeset PA1 SpeakerVolumeL mute");
					setSeekBar2Clickable(1);
				}
				break;
			case R.id.mute3:
				if (Constant.isYuoshengdaoMute) {
					Constant.isYuoshengdaoMute = false;
					Constant.execRootCmd("pamodeset PA1 SpeakerVolumeR " + Preferences.getfq1yousheng());
					setSeekBar3Clickable(0);
				}else{
					Constant.isYuoshengdaoMute = true;
					Constant.execRootCmd("pamodeset PA1 SpeakerVolumeR mute");
					setSeekBar3Clickable(1);
				}
				break;
			// Closing one panel leaves the timer running while the other is shown, so the timer
			// can still close both later.
			case R.id.guanbi_imageView:
				mDialog.dismiss();
				if (!mDialog_fq2.isShowing()) {
					if (mHandler.hasMessages(0)){
						mHandler.removeMessages(0);
					}
					// Both panels are closed: the dialog lets its receivers go as dismiss does.
					dismiss();
				}
				// Returns early, so no updateui broadcast or follow-up task; the second panel's
				// close button uses break and still broadcasts.
				return;
			case R.id.mute2_fq2:
				if (Constant.isZuoshengdaoMute_fq2) {
					Constant.isZuoshengdaoMute_fq2 = false;
					Constant.execRootCmd("pamodeset PA2 SpeakerVolumeL " + Preferences.getfq2zousheng());
					setSeekBar2Clickable_fq2(0);
				}else{
					Constant.isZuoshengdaoMute_fq2 = true;
					Constant.execRootCmd("pamodeset PA2 SpeakerVolumeL mute");
					setSeekBar2Clickable_fq2(1);
				}
				break;
			case R.id.mute3_fq2:
				if (Constant.isYuoshengdaoMute_fq2) {
					Constant.isYuoshengdaoMute_fq2 = false;
					Constant.execRootCmd("pamodeset PA2 SpeakerVolumeR " + Preferences.getfq2yousheng());
					setSeekBar3Clickable_fq2(0);
				}else{
					Constant.isYuoshengdaoMute_fq2 = true;
					Constant.execRootCmd("pamodeset PA2 SpeakerVolumeR mute");
					setSeekBar3Clickable_fq2(1);
				}
				break;
			case R.id.guanbi_imageView_fq2:
				mDialog_fq2.dismiss();
				if (!mDialog.isShowing()) {
					if (mHandler.hasMessages(0)){
						mHandler.removeMessages(0);
					}
					// Both panels are closed: the dialog lets its receivers go as dismiss does.
					dismiss();
				}
				break;
		}
		// Uses whatever volumeValue the last slider frame stored.
		if (distinguish == 1) {
			check = (byte) (beginVal + functionCode + 0 & checkEnd);
			instruction = new byte[] {beginVal,0x00, functionCode, volumeValue, check, endVal};
			sendBroadcast(instruction);
		}

		// Makes initVolume re-read everything, so mute icons and labels match the Constant flags
		// just changed.
		getContext().sendBroadcast(new Intent("com.sylanor.effect.updateui"));

		// As in onStopTrackingTouch, only a still-set distinguish leads to the empty frame 500 ms
		// later.
		kgxuanfuinfo.mExecutor.execute(new Runnable(){
			@Override
			public void run() {
				if (distinguish == 1) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					sendBroadcast(new byte[] {});
					distinguish = 0;
				}
			}
		});
	}

	/**
	 * 0 shows the channel as active (white label, unmute icon), 1 as muted (gray label, mute
	 * icon); the slider stays enabled in both.
	 */
	private void setSeekBar2Clickable(int flags) {
		if (flags == 0) {
			text_ch2.setTextColor(getContext().getResources().getColor(R.color.white));
			mute2.setImageResource(R.drawable.unmute_selector);
		}else if(flags == 1){
			text_ch2.setTextColor(getContext().getResources().getColor(R.color.gray));
			mute2.setImageResource(R.drawable.mute_selector);
		}
	}

	private void setSeekBar3Clickable(int flags) {
		if (flags == 0) {
			text_ch3.setTextColor(getContext().getResources().getColor(R.color.white));
			mute3.setImageResource(R.drawable.unmute_selector);
		}else if(flags == 1){
			text_ch3.setTextColor(getContext().getResources().getColor(R.color.gray));
			mute3.setImageResource(R.drawable.mute_selector);
		}
	}

	private void setSeekBar2Clickable_fq2(int flags) {
		if (flags == 0) {
			text_ch2_fq2.setTextColor(getContext().getResources().getColor(R.color.white));
			mute2_fq2.setImageResource(R.drawable.unmute_selector);
		}else if(flags == 1){
			text_ch2_fq2.setTextColor(getContext().getResources().getColor(R.color.gray));
			mute2_fq2.setImageResource(R.drawable.mute_selector);
		}
	}

	private void setSeekBar3Clickable_fq2(int flags) {
		if (flags == 0) {
			text_ch3_fq2.setTextColor(getContext().getResources().getColor(R.color.white));
			mute3_fq2.setImageResource(R.drawable.unmute_selector);
		}else if(flags == 1){
			text_ch3_fq2.setTextColor(getContext().getResources().getColor(R.color.gray));
			mute3_fq2.setImageResource(R.drawable.mute_selector);
		}
	}

	/**
	 * True only while both panels are shown; with one panel closed this returns false.
	 */
	public boolean isShowing(){
		return mDialog.isShowing() && mDialog_fq2.isShowing();
	}

	/**
	 * Registers the receivers again if dismiss dropped them, refreshes values, shows both windows
	 * and places them by screen shape.
	 */
	public void show(){
		Log.e("","显示对话框了");
		// dismiss lets the receivers go, so they are registered again for each showing.
		if (!receiversRegistered) {
			mVolumeChangeObserver.setVolumeChangeListener(mVolumeChangeListener);
			mVolumeChangeObserver.registerReceiver();
			mVolumeChangeObserver_fq2.setVolumeChangeListener(mVolumeChangeListener_fq2);
			mVolumeChangeObserver_fq2.registerReceiver();
			regBroadcastRecv();
		}
		initVolume();
		mDialog.show();
		// The transparent background is set after show, once the window is created.
		mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.format = PixelFormat.RGBA_8888;
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Overrides the x of 1000 set in inirootview.
		lp.x=50;
		lp.y=10;

		mDialog_fq2.show();
		mDialog_fq2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp_fq2 = mDialog_fq2.getWindow().getAttributes();
		lp_fq2.format = PixelFormat.RGBA_8888;
		lp_fq2.gravity = Gravity.LEFT | Gravity.TOP;
		lp_fq2.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp_fq2.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp_fq2.y=10;

		DisplayMetrics dm = mcontext.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Portrait stacks the panels: each is two thirds wide and centred, the second starting
		// halfway down, e.g. 1080x1920 gives width 720, x 180 and second y 960.
		if (width <= height) {
			lp.width = width * 2/3;
			lp_fq2.x = lp.x = width /6 ;
			lp_fq2.y = height/2;
			lp_fq2.width = lp.width;
		}else{
			// Landscape puts them side by side at fixed sizes: first at x 50; at 1400 px or wider,
			// 620 wide with the second at 750 (50 + 620 = 670, an 80 px gap), otherwise 570 wide
			// with the second at 660.
			int localWidth = getContext().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			if (localWidth >= 1400) {
				lp.width = 620;
				lp_fq2.x = 750;
				lp_fq2.width=620;
			}else {
				lp.width = 570;
				lp_fq2.x = 660;
				lp_fq2.width=570;
			}
		}
		mDialog.getWindow().setAttributes(lp);
		mDialog_fq2.getWindow().setAttributes(lp_fq2);
		// The query runs after the windows are shown, so replies update visible widgets.
		initialized();
		dialogAutoDismiss();
	}

	/**
	 * Posted from the receiver so the refresh runs on mHandler's thread.
	 */
	Runnable initvolumerunnable = new Runnable() {
		@Override
		public void run() {
			initVolume();
		}
	};

	/**
	 * Hides both panels, cancels the timer and unregisters the observers and receiver; the flag
	 * makes a second call skip unregistering, which would otherwise throw for a receiver that is
	 * not registered.
	 */
	public void dismiss(){
		Log.e("","关闭对话框了");
		mDialog.dismiss();
        mDialog_fq2.dismiss();
		if (mHandler.hasMessages(0)){
			mHandler.removeMessages(0);
		}
		if (receiversRegistered) {
			receiversRegistered = false;
			mVolumeChangeObserver.unregisterReceiver();
			mVolumeChangeObserver_fq2.unregisterReceiver();
			getContext().unregisterReceiver(changeSourcesReceiver);
		}
	}

	/**
	 * Replaces any pending timer, so the panels close 10000 ms after the latest interaction.
	 */
	public void dialogAutoDismiss(){
		if (mHandler.hasMessages(0)){
			mHandler.removeMessages(0);
		}
		mHandler.sendEmptyMessageDelayed(0,10000);
	}

	@Override
	public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
	}

	/**
	 * Function code and value of the query frame; only initialized's worker writes them.
	 */
	private byte yincode;
	private byte yinValue;

}
