/*
 * Drives one serial port at 9600 baud and a GPIO file, both chosen by Preferences.getDeviceType().
 * openCOM opens the port, writes the GPIO idle value and starts a maximum-priority reader thread.
 * That thread hands every raw read to the registered listener and also reassembles 8-byte frames
 * that start with 251, broadcasting each one as com.sylanor.serialport.getbuffer. sendCMDNoThread
 * queues writes on kgxuanfuinfo.mExecutor and, for types other than U8 and U9, flips the GPIO
 * around each write. openCOM must succeed first, because both sides use the streams and the fos
 * handle it sets.
 */
package com.sylanor.kgxuanfu.util;

import android.content.Intent;
import android.util.Log;

import com.kongqw.serialportlibrary.SerialPort;
import com.kongqw.serialportlibrary.SerialPortFinder;
import com.sylanor.kgxuanfu.kgxuanfuinfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;

public class AndroidportUtil {
    private static final String TAG = "AndroidportUtil";
    public SerialPortFinder mSerialPortFinder;
    private SerialPort mSerialPort = null;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private ReadCOMThread mReadCOMThread;
    private String mDeviceName;
    private int mBaudRate;
    File gpioFile;
    /**
     * GPIO handle opened by openCOM and reused by sendCMDNoThread to toggle the line around each
     * write; it stays null when the GPIO file does not exist.
     */
    FileOutputStream fos = null;
    byte[] frameBuffer = new byte[2048];//初始化2K的缓存
    /**
     * Count of valid bytes at the start of frameBuffer. It never goes negative, because 8 is
     * subtracted only while more than 7 bytes are held.
     */
    int bytesize = 0;

    public boolean openCOM() {
        try {

            mSerialPort = getSerialPort();

            if (mSerialPort == null) {
                return false;
            }

            // U6-2mic writes its GPIO outside the inner try, so a failure here reaches the outer
            // catch, which closes everything and returns false. The other branch only prints GPIO
            // errors and keeps opening the port.
            if (Preferences.getDeviceType().equals(Constant.U62mic)){
                gpioFile = new File("/sys/class/gpio/gpio113/value");
                if (gpioFile != null && gpioFile.exists()) {
                    fos = new FileOutputStream(gpioFile);
                    if (fos != null) {
                        Log.e(TAG, "/sys/class/gpio/gpio113/value 1");
                        fos.write("1".getBytes());
                    }
                }
            }else {
                gpioFile = new File("/sys/class/miscgpio/miscgpio/miscgpio");
                if (gpioFile != null) {
                    try {
                        if (gpioFile.exists()) {
                            fos = new FileOutputStream(gpioFile);
                            if (fos != null) {
                                // These three types idle the line at s0 and all other types at s1.
                                // sendCMDNoThread writes the opposite value during a send and this
                                // value afterwards, so both lists must change together.
                                if (Preferences.getDeviceType().equals(Constant.DEVICE_DFZTYK) || Preferences.getDeviceType().equals(Constant.DEVICE_U6) || Preferences.getDeviceType().equals(Constant.I5)) {
                                    fos.write("s0".getBytes());
                                } else
                                    fos.write("s1".getBytes());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            mOutputStream = mSerialPort.getOutputStream();//获取流
            mInputStream = mSerialPort.getInputStream();//获取流

            // The reader gets the instance stored in kgxuanfuinfo.mAndroidportUtil rather than
            // this one, and it reads that instance's streams, listener and frame buffer. If that
            // field is null when the thread starts, the thread ends at once.
            mReadCOMThread = new ReadCOMThread(kgxuanfuinfo.mAndroidportUtil);
            mReadCOMThread.setPriority(Thread.MAX_PRIORITY);//设置串口线程优先级为最高
            mReadCOMThread.start();
            return true;

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidParameterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeCOM();// releases what was opened before the failure
        return false;
    }

    /**
     * The reader's flag is checked only between reads, so clearing it does not interrupt a read
     * already in progress. The flag is cleared only when a port is open.
     */
    public void closeCOM() {

        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null != mOutputStream) {
            try {
                mOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (null != mInputStream) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mSerialPort != null) {
            if (mReadCOMThread != null) {
                mReadCOMThread.isrunthread = false;
                mReadCOMThread = null;
            }
            mSerialPort.close();
            mSerialPort = null;

        }
    }

    /**
     * Returns the already open port if there is one, so repeated openCOM calls reuse it. U8, 3566,
     * U9 and U6-2mic use ttyS3 and every other type uses ttyS0. Exceptions from the SerialPort
     * constructor go to openCOM's catch blocks.
     */
    private SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException {
        if (mSerialPort == null) {
            if (Preferences.getDeviceType().equals(Constant.DEVICE_U8) || Preferences.getDeviceType().equals(Constant.mainboard_3566)
                    || Preferences.getDeviceType().equals(Constant.DEVICE_U9) || Preferences.getDeviceType().equals(Constant.U62mic)) {
                mDeviceName = "/dev/ttyS3";
            } else {
                mDeviceName = "/dev/ttyS0";
            }
            /* Open the serial port */
            mBaudRate = 9600;
            if (mDeviceName.length() == 0 || mBaudRate == -1) {//检查串口设置
                Log.e(TAG,"没有配置端口");
                throw new InvalidParameterException();
            }
            Log.e(TAG,"mDeviceName:"+mDeviceName);
            mSerialPort = new SerialPort(new File(mDeviceName), mBaudRate, 0);//初始化串口
        }
        return mSerialPort;
    }

    /**
     * The owner is kept weakly until run starts; after that it is held in a local for the whole
     * loop.
     */
    private static class ReadCOMThread extends Thread {
        public boolean isrunthread = true;
        int size;
        byte[] buffer;
        WeakReference<AndroidportUtil> mOwnerReference;

        public ReadCOMThread(AndroidportUtil owner) {
            mOwnerReference = new WeakReference<>(owner);
            buffer = new byte[1024];
            Log.e(TAG, "ReadCOMThread 创建");
        }

        @Override
        public void run() {

            if (mOwnerReference == null) {
                return;
            }
            AndroidportUtil owner = mOwnerReference.get();
            // The loop stops when closeCOM clears isrunthread, when the stream is null, or on an
            // IOException. A read returning 0 or -1 only logs and reads again.
            while (owner != null && isrunthread) {
                try {
                    if (owner.mInputStream != null) {

                        size = owner.mInputStream.read(buffer);

                        if (size > 0) {
                            // The listener receives the shared 1024-byte read buffer and the count
                            // of valid bytes. The next read overwrites that array, so a listener
                            // that keeps data must copy it first.
                            if (owner.onDataReceiverListener != null) {
                                owner.onDataReceiverListener.onDataReceiver(buffer, size);
                            }

                            // Appends this read to the accumulator. Example: a 5-byte read
                            // starting with 251 leaves bytesize at 5, and the loop exits to wait.
                            // A following 6-byte read makes 11, so one broadcast is sent with size
                            // 11, then 8 bytes are dropped and 3 remain. Those 3 are kept only if
                            // the new first byte is also 251.
                            System.arraycopy(buffer, 0, owner.frameBuffer, owner.bytesize, size);
                            owner.bytesize += size;
                            while (owner.bytesize > 7 || (owner.frameBuffer[0] & 0xFF) != 251) {
                                // A frame must start with byte 251. Anything else discards all
                                // accumulated bytes and waits for the next read. A frame is sent
                                // once all 8 of its bytes are here, and every whole frame here is
                                // sent before the next read.
                                if ((owner.frameBuffer[0] & 0xFF) != 251) {
                                    owner.bytesize = 0;
                                    break;
                                }
                                Intent intent = new Intent("com.sylanor.serialport.getbuffer");
                                // A copy of the whole 2048-byte accumulator is sent, as it is
                                // shifted below. Receivers must use the size extra to know how
                                // many bytes are valid.
                                intent.putExtra("buffer", owner.frameBuffer.clone());
                                intent.putExtra("size", owner.bytesize);
                                kgxuanfuinfo.getInstance().sendBroadcast(intent);

                                // Drops the first 8 bytes by shifting the rest down.
                                byte[] shifted = new byte[owner.frameBuffer.length];
                                System.arraycopy(owner.frameBuffer, 8, shifted, 0, owner.frameBuffer.length - 8);
                                System.arraycopy(shifted, 0, owner.frameBuffer, 0, owner.frameBuffer.length);
                                owner.bytesize -= 8;
                            }
                        } else {
                            Log.e(TAG, "size<=0");
                        }
                    } else {
                        Log.e(TAG, "mInputStream is null");
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
            buffer = null;
            Log.e(TAG, "ReadCOMThread读线程结束");
        }
    }

    private OnDataReceiverListener onDataReceiverListener;

    /**
     * Returns true once the command is queued, not when it is written; a null command returns
     * false and queues nothing. Write errors are only logged on the executor thread, so the caller
     * never learns of them.
     */
    public boolean sendCMDNoThread(final byte[] CMD) {
        if (CMD == null) return false;
        kgxuanfuinfo.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (Preferences.getDeviceType().equals(Constant.DEVICE_U8) || Preferences.getDeviceType().equals(Constant.DEVICE_U9)) {
                    try {
                        if (mOutputStream != null) {
                            mOutputStream.write(CMD);
                            mOutputStream.flush();
                        } else {
                            Log.e(TAG, "mOutputStream is null");
                        }
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                } else {
                    try {
                        // With a GPIO handle open, the line is set to the opposite of the idle
                        // value openCOM wrote. It is held for 50 ms before and after the write,
                        // then set back. Example for U6-2mic: idle at 1, then 0, wait, command,
                        // wait, 1, which takes about 100 ms of executor time per send.
                        if (fos != null) {
                            if (Preferences.getDeviceType().equals(Constant.U62mic)){
                                fos.write("0".getBytes());
                            }else
                            if (Preferences.getDeviceType().equals(Constant.DEVICE_DFZTYK) || Preferences.getDeviceType().equals(Constant.DEVICE_U6) || Preferences.getDeviceType().equals(Constant.I5)) {
                                fos.write("s1".getBytes());
                            } else
                                fos.write("s0".getBytes());

                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            try {
                                if (mOutputStream != null) {
                                    mOutputStream.write(CMD);
                                    mOutputStream.flush();
                                } else {
                                    Log.e(TAG, "mOutputStream is null");
                                }
                            } catch (IOException e) {
                                Log.e(TAG, e.getMessage());
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (Preferences.getDeviceType().equals(Constant.U62mic)){
                                fos.write("1".getBytes());
                            }else
                            if (Preferences.getDeviceType().equals(Constant.DEVICE_DFZTYK) || Preferences.getDeviceType().equals(Constant.DEVICE_U6) || Preferences.getDeviceType().equals(Constant.I5)) {
                                fos.write("s0".getBytes());
                            } else {
                                fos.write("s1".getBytes());
                            }

                        } else {
                            // Without a GPIO handle, for example when the GPIO file was missing,
                            // the command is written directly.
                            if (mOutputStream != null) {
                                mOutputStream.write(CMD);
                                mOutputStream.flush();
                            } else {
                                Log.e(TAG, "mOutputStream is null");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return true;
    }

    /**
     * Replaces any previous listener. The reader checks the field for null before each callback,
     * so passing null stops the callbacks.
     */
    public void setOnDataReceiverListener(OnDataReceiverListener onDataReceiverListener) {
        this.onDataReceiverListener = onDataReceiverListener;
    }
}
