// Stand-in for the serial-port library's port finder: the app only holds a field of this type.
package com.kongqw.serialportlibrary;

public class SerialPortFinder {
    public SerialPortFinder() {
    }
}
