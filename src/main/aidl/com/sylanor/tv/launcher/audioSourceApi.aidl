// Client copy of the launcher's audio-source interface: only the methods this app calls.
package com.sylanor.tv.launcher;

import com.sylanor.tv.launcher.audioSourceCallback;

interface audioSourceApi {
    void setAudioSource(int source);
    int getAudioSource();
    boolean isDoubleZoneOpen();
    void registerCallback(audioSourceCallback callback);
    void unregisterCallback(audioSourceCallback callback);
}
