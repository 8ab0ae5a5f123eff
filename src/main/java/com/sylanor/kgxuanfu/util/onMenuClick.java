/*
 * Declares two no-argument callbacks, sound and sound2, for implementers to supply.
 */
package com.sylanor.kgxuanfu.util;

public interface onMenuClick {
    void sound();

    void sound2();
}
