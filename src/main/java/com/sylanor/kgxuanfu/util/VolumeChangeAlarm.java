/*
 * Reports changes of the alarm stream volume to one listener. registerReceiver installs a receiver
 * for the system volume-change broadcast. That receiver keeps only alarm-stream broadcasts, reads
 * the current level through AudioManager and passes it on. It holds its owner weakly and reads the
 * listener field at each broadcast, so a listener set before or after registering is used.
 * unregisterReceiver removes the receiver and also clears the listener, so setVolumeChangeListener
 * has to be called again before the next registerReceiver gives callbacks.
 */
package com.sylanor.kgxuanfu.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.lang.ref.WeakReference;

/**
 * 监听系统闹钟音量变化（分区二的音量跟随 STREAM_ALARM），与 VolumeChangeMusic 相同，只是音频流不同
 */
public class VolumeChangeAlarm {
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"; // 音量大小变化的广播消息中extra信息中音频流的类型，int型
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"; // 音量大小变化的广播消息

    private VolumeChangeListener mVolumeChangeListener;
    private VolumeBroadcastReceiver mVolumeBroadcastReceiver;
    private boolean mRegistered = false;

    private AudioManager mAudioManager;
    private Context mContext;

    public VolumeChangeAlarm(Context context) {
        this.mContext = context;
        // The AudioManager comes from the application context, while mContext stays the caller's
        // context and is used to register and unregister.
        this.mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 当前闹钟音量，没有 AudioManager 时返回 -1
     */
    public int getCurrentAlarmVolume() {
        if (mAudioManager != null) {
            return mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        } else {
            return -1;
        }
    }

    public void setVolumeChangeListener(VolumeChangeListener volumeChangeListener) {
        this.mVolumeChangeListener = volumeChangeListener;
    }

    /**
     * 注册广播监听
     */
    public void registerReceiver() {
        mVolumeBroadcastReceiver = new VolumeBroadcastReceiver(this);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(VOLUME_CHANGED_ACTION);
        mContext.registerReceiver(mVolumeBroadcastReceiver, iFilter);
        mRegistered = true;
    }

    /**
     * 取消广播监听
     */
    public void unregisterReceiver() {
        if (mRegistered) {
            try {
                mContext.unregisterReceiver(mVolumeBroadcastReceiver);
                // The listener and the flag are cleared only when unregistering succeeds; if it
                // throws, the flag stays true and a later call tries again.
                mVolumeChangeListener = null;
                mRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class VolumeBroadcastReceiver extends BroadcastReceiver {
        /**
         * Weak, so the registered receiver on its own does not keep its owner reachable.
         */
        private WeakReference<VolumeChangeAlarm> mObserverWeakReference;

        public VolumeBroadcastReceiver(VolumeChangeAlarm volumeChangeObserver) {
            this.mObserverWeakReference = new WeakReference<>(volumeChangeObserver);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // 只处理闹钟音量的变化
            if (VOLUME_CHANGED_ACTION.equals(intent.getAction()) && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_ALARM) {
                VolumeChangeAlarm volumeChangeObserver = mObserverWeakReference.get();
                if (volumeChangeObserver != null) {
                    VolumeChangeListener volumeChangeListener = volumeChangeObserver.mVolumeChangeListener;
                    if (volumeChangeListener != null) {
                        int volume = volumeChangeObserver.getCurrentAlarmVolume();
                        // Skips the -1 returned when there is no AudioManager, so a listener only
                        // gets levels of zero or more.
                        if (volume >= 0) {
                            volumeChangeListener.onVolumeChanged(volume);
                        }
                    }
                }
            }
        }
    }

    /**
     * 音量变化监听接口
     */
    public interface VolumeChangeListener {
        void onVolumeChanged(int volume);
    }
}
