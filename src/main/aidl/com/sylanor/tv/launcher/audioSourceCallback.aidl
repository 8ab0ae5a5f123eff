// Client copy of the launcher's audio-source callback: the methods the app's Stubs implement.
package com.sylanor.tv.launcher;

interface audioSourceCallback {
    void audioSourceChange(int audioSource);
    void audioSource2Change(int audioSource);
    void doublezonecallback(boolean isOpen);
}
