/*
 * Callback interface that receives a byte buffer together with a size.
 */
package com.sylanor.kgxuanfu.util;

public interface OnDataReceiverListener {
    void onDataReceiver(byte[] data, int size);
}
