package com.sylanor.kgxuanfu.util;

/**
 * Called when the right-edge menu is dismissed.
 */
public interface onMenuDiss {
    void onDismiss();
}
