package com.sylanor.kgxuanfu.util;

/**
 * A single no-argument callback. It carries no detail about why the dismissal happened.
 */
public interface onMenuDiss {
    void onDismiss();
}
