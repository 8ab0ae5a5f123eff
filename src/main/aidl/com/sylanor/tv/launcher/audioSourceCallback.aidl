// Client copy of the launcher's audio-source callback: the methods the app's Stubs implement.
package com.sylanor.tv.launcher;

interface audioSourceCallback {
    void audioSourceChange(int param);
    void audioSource2Change(int param);
    void doublezonecallback(boolean isOpen);
}
