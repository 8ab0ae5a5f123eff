/*
 * Reports changes to the device's music-stream volume to one listener. The caller builds it with a
 * context, sets a VolumeChangeListener, then calls registerReceiver. The receiver filters
 * volume-change broadcasts down to the music stream, reads the current level back through
 * AudioManager and passes it to the listener. unregisterReceiver both detaches the receiver and
 * drops the listener, so a later registration needs the listener set again.
 */
package com.sylanor.kgxuanfu.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.lang.ref.WeakReference;

/**
 * 监听系统媒体音量变化
 */
public class VolumeChangeMusic {
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"; // 音量大小变化的广播消息中extra信息中媒体的类型，int型
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"; // 音量大小变化的广播消息

    private VolumeChangeListener mVolumeChangeListener;
    private VolumeBroadcastReceiver mVolumeBroadcastReceiver;
    private boolean mRegistered = false;

    private AudioManager mAudioManager;
    /**
     * Used for both the registerReceiver and unregisterReceiver calls, so the two go through the
     * same context; only the AudioManager lookup uses the application context.
     */
    private Context mContext;

    public VolumeChangeMusic(Context context) {
        this.mContext = context;
        this.mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns -1 when no AudioManager was obtained; the receiver treats any negative value as no
     * reading and skips the callback.
     */
    public int getCurrentMusicVolume() {
        if (mAudioManager != null) {
            return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } else {
            return -1;
        }
    }

    public int getMaxMusicVolume() {
        // Falls back to 15 steps when no AudioManager was obtained.
        return mAudioManager != null ? mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 15;
    }

    public VolumeChangeListener getVolumeChangeListener() {
        return mVolumeChangeListener;
    }

    public void setVolumeChangeListener(VolumeChangeListener volumeChangeListener) {
        this.mVolumeChangeListener = volumeChangeListener;
    }

    /**
     * 注册广播监听
     */
    public void registerReceiver() {
        // A new receiver is built for each registration, and it holds this object only through a
        // weak reference.
        mVolumeBroadcastReceiver = new VolumeBroadcastReceiver(this);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.sylanor.app.update");
        iFilter.addAction(VOLUME_CHANGED_ACTION);
        mContext.registerReceiver(mVolumeBroadcastReceiver, iFilter);
        mRegistered = true;
    }

    /**
     * 取消广播监听
     */
    public void unregisterReceiver() {
        // If unregistering throws, the flag stays true and the listener is kept, so a later call
        // tries again.
        if (mRegistered) {
            try {
                mContext.unregisterReceiver(mVolumeBroadcastReceiver);
                // Clearing the listener here means callers must set it again before the next
                // registerReceiver to keep getting updates.
                mVolumeChangeListener = null;
                mRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过弱引用持有VolumeChangeMusic，接收器不直接强引用外部对象。
     */
    private static class VolumeBroadcastReceiver extends BroadcastReceiver {
        private WeakReference<VolumeChangeMusic> mObserverWeakReference;

        public VolumeBroadcastReceiver(VolumeChangeMusic volumeChangeObserver) {
            this.mObserverWeakReference = new WeakReference<>(volumeChangeObserver);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the stream-type extra reads as -1, which never equals
            // STREAM_MUSIC, so it is ignored like other streams.
            if (VOLUME_CHANGED_ACTION.equals(intent.getAction()) && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) { // 音乐音量变化
                // Null once the outer object has been garbage-collected, in which case the
                // broadcast is dropped.
                VolumeChangeMusic volumeChangeObserver = mObserverWeakReference.get();
                if (volumeChangeObserver != null) {
                    VolumeChangeListener volumeChangeListener = volumeChangeObserver.getVolumeChangeListener();
                    if (volumeChangeListener != null) {
                        int volume = volumeChangeObserver.getCurrentMusicVolume();
                        if (volume >= 0) {
                            volumeChangeListener.onVolumeChanged(volume);
                        }
                    }
                }
            }else if ("com.sylanor.app.update".equals(intent.getAction())){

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
