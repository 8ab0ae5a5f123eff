// Stand-in for the launcher's audio-source service (another app on the panel): keeps the current
// source and the double-zone flag and tells every registered callback when either changes.
package standin;

import android.os.RemoteException;

import com.sylanor.tv.launcher.audioSourceApi;
import com.sylanor.tv.launcher.audioSourceCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioSourceStandIn extends audioSourceApi.Stub {
    private final List<audioSourceCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile int audioSource = 1;
    private volatile boolean doubleZoneOpen = false;

    @Override
    public void setAudioSource(int source) throws RemoteException {
        audioSource = source;
        for (audioSourceCallback callback : callbacks) {
            callback.audioSourceChange(source);
        }
    }

    @Override
    public int getAudioSource() {
        return audioSource;
    }

    @Override
    public boolean isDoubleZoneOpen() {
        return doubleZoneOpen;
    }

    @Override
    public void registerCallback(audioSourceCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void unregisterCallback(audioSourceCallback callback) {
        callbacks.remove(callback);
    }

    /** The launcher opening or shutting the second zone. */
    public void setDoubleZoneOpen(boolean open) throws RemoteException {
        doubleZoneOpen = open;
        for (audioSourceCallback callback : callbacks) {
            callback.doublezonecallback(open);
        }
    }
}
