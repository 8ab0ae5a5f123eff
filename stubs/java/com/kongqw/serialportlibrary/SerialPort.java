// Stand-in for the serial-port library's port: the device is the file
// <serialport.dir>/<device name>, read as a tty from its start; writes are appended to
// <serialport.dir>/<device name>.out.
package com.kongqw.serialportlibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {

    private final PortInputStream mInputStream;
    private final FileOutputStream mOutputStream;

    public SerialPort(File device, int baudrate, int flags) throws IOException {
        // Baud rate and flags are ignored, and only the device's file name is used, under the
        // folder named by the serialport.dir property, whereas the library opens the given device
        // node itself with that baud rate.
        String dir = System.getProperty("serialport.dir");
        if (dir == null) {
            throw new IOException("no serial port " + device + " (serialport.dir not set)");
        }
        File port = new File(dir, device.getName());
        if (!port.isFile()) {
            throw new IOException("no serial port " + port);
        }
        mInputStream = new PortInputStream(new RandomAccessFile(port, "r"));
        mOutputStream = new FileOutputStream(new File(dir, device.getName() + ".out"), true);
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    public void close() {
        mInputStream.close();
        try {
            mOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Waits for bytes beyond the read position; never ends while open, throws once closed. */
    private static class PortInputStream extends InputStream {
        private final RandomAccessFile file;
        private long position = 0;
        private boolean closed = false;

        PortInputStream(RandomAccessFile file) {
            this.file = file;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            read(one, 0, 1);
            return one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            while (true) {
                synchronized (this) {
                    if (closed) {
                        throw new IOException("serial port closed");
                    }
                    long available = file.length() - position;
                    if (available > 0) {
                        file.seek(position);
                        int n = file.read(b, off, (int) Math.min(len, available));
                        if (n > 0) {
                            position += n;
                            return n;
                        }
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
        }

        @Override
        public synchronized int available() throws IOException {
            if (closed) {
                throw new IOException("serial port closed");
            }
            return (int) Math.max(0, Math.min(Integer.MAX_VALUE, file.length() - position));
        }

        @Override
        public synchronized void close() {
            if (!closed) {
                closed = true;
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
