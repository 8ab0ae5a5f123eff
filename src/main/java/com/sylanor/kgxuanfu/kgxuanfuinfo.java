/*
 * Works out at process start which hardware variant the app runs on, stores the result through
 * Preferences, and rebuilds the matching effect dialog when the locale changes. onCreate hands
 * detection to the single-thread mExecutor. That job reads files under /system/vendor/auth via
 * loadFromSDFile, picks a device type from the screen size and marker strings in
 * authorization.txt, and takes a lower-cased model_eng from AboutDeviceInfo.txt.
 * Constant.max_volume_LR is set to 31 for the 3566 and rk3128 types, either during detection or,
 * on later launches, straight from the stored type. The dialog fields it replaces are held
 * statically on kgAidlService.
 */
package com.sylanor.kgxuanfu;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sylanor.kgxuanfu.service.kgAidlService;
import com.sylanor.kgxuanfu.util.AndroidportUtil;
import com.sylanor.kgxuanfu.util.Constant;
import com.sylanor.kgxuanfu.util.Preferences;
import com.sylanor.kgxuanfu.util.effectDialog;
import com.sylanor.kgxuanfu.util.effectDialog_3566;
import com.sylanor.kgxuanfu.util.effectDialog_u6;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class kgxuanfuinfo extends Application {
    public static AndroidportUtil mAndroidportUtil;
    /**
     * Assigned only in onCreate and never cleared, so getInstance returns null only before
     * onCreate has run.
     */
    private static kgxuanfuinfo instance;

    public static kgxuanfuinfo getInstance() {
        return instance;
    }

    /**
     * With one worker thread, jobs queued here run one at a time in the order they were submitted.
     */
    public static ExecutorService mExecutor = Executors.newSingleThreadExecutor();//创建一个无界阻塞队列

    /**
     * Each branch replaces a dialog only if one already exists, so a locale change never creates a
     * dialog, and the replacement is built from the application context. Types other than 3566,
     * U9, U6-2mic and rk3128 leave every dialog untouched.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);//切换时选定的语言
        Log.e("语言切换", newConfig.locale.getLanguage());
        if (Preferences.getDeviceType().equals("3566")) {
            if (kgAidlService.dialog_effect_3566 != null) {//更新一下语言
                kgAidlService.dialog_effect_3566 = null;
                kgAidlService.dialog_effect_3566 = new effectDialog_3566(getApplicationContext());

            }
        } else if (Preferences.getDeviceType().equals("U9")) {
            if (kgAidlService.dialog_effect != null) {//更新一下语言
                kgAidlService.dialog_effect = null;
                kgAidlService.dialog_effect = new effectDialog(getApplicationContext());
            }
        } else if (Preferences.getDeviceType().equals("U6-2mic") || Preferences.getDeviceType().equals("rk3128")) {
            if (kgAidlService.dialog_effect_u6 != null) {
                kgAidlService.dialog_effect_u6 = null;
                kgAidlService.dialog_effect_u6 = new effectDialog_u6(getApplicationContext());
            }
        }
    }

    /**
     * The try only covers work done on this thread. Exceptions thrown inside the executor job
     * happen later on the worker thread and are not caught here.
     */
    @Override
    public void onCreate() {

        super.onCreate();
        try {
            // The guard keeps the first instance if onCreate is ever called again.
            if (instance == null) {
                instance = this;
            }
            // Detection runs again on every launch until both values are non-empty. Otherwise only
            // the 3566 and rk3128 volume limit is applied again.
            if (Preferences.getDeviceType().isEmpty() || Preferences.getDeviceMode().isEmpty()) {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        DisplayMetrics dm = new DisplayMetrics();
                        // The real size comes from the app's resources. A 480x480 screen passes
                        // the small-screen test below, while 800x480 fails it because its width
                        // exceeds 500.
                        DisplayMetrics dm1 = getApplicationContext().getResources().getDisplayMetrics();
                        int w = dm1.widthPixels;
                        int h = dm1.heightPixels;
                        // The auth file is decoded as GB2312 so the non-ASCII text checked below
                        // can match. A missing file yields an empty string rather than null, so
                        // every contains call simply returns false.
                        String readexecuteResultstr = loadFromSDFile("authorization.txt", "GB2312");
                        // Small screens decide by markers alone, testing 3566 first and falling
                        // back to U6 when no marker matches.
                        if (w <= 500 && h <= 500) {
                            if (readexecuteResultstr.contains("YJY2023-3566")) {
                                Preferences.saveDeviceType("3566");
                                Constant.max_volume_LR = 31;
                            } else {
                                if (readexecuteResultstr.contains("YJYDFZTI5")) {
                                    Preferences.saveDeviceType("I5");
                                } else {
                                    if (readexecuteResultstr.contains("YJY4INCH2020U6")) {
                                        Preferences.saveDeviceType("U6-2mic");
                                    } else {
                                        Preferences.saveDeviceType("U6");
                                    }
                                }

                            }
                        } else {
                            // Large screens require the non-ASCII text first. The markers are then
                            // tested in order and the first match wins, so a file holding both the
                            // 3566 and U9 markers is saved as 3566.
                            if (readexecuteResultstr.contains("亿佳音")) {
                                if (readexecuteResultstr.contains("YJY2023-3566")) {
                                    Preferences.saveDeviceType("3566");
                                    Constant.max_volume_LR = 31;
                                } else if (readexecuteResultstr.contains("YJY7INCHrk3128")) {
                                   Preferences.saveDeviceType("rk3128");
                                    Constant.max_volume_LR = 31;
                                }
                                else if (readexecuteResultstr.contains("YJY8INCH2020U9")) {
                                    // Only the U9 type also stores theme 3.
                                    Preferences.saveDeviceType("U9");
                                    Preferences.saveTheme(3);
                                } else if (readexecuteResultstr.contains("YJY4INCH2020h5") || readexecuteResultstr.contains("YJY4INCH2020U6")) {
                                    Preferences.saveDeviceType("U6-2mic");
                                } else if (readexecuteResultstr.contains("YK7INCH2018")) {
                                    Preferences.saveDeviceType("U8");
                                } else if (readexecuteResultstr.contains("Y150012")) {
                                    Preferences.saveDeviceType("188");
                                } else if (readexecuteResultstr.contains("Y160013")) {
                                    Preferences.saveDeviceType("188");
                                } else if (readexecuteResultstr.contains("Y160011")) {
                                    // Y160011 splits on whether the named package is installed:
                                    // absent gives 86D, present gives 86E.
                                    if (!Constant.isApplicationAvilible("com.dfzt.btmusic")) {
                                        Preferences.saveDeviceType("86D");
                                    } else {
                                        Preferences.saveDeviceType("86E");
                                    }
                                } else if (readexecuteResultstr.contains("Y170011")) {
                                    Preferences.saveDeviceType("168");
                                } else if (readexecuteResultstr.contains("YJYDFZTYK")) {
                                    Preferences.saveDeviceType("DFZTYK");
                                } else if (readexecuteResultstr.contains("Y190011")) {
                                    Preferences.saveDeviceType("YJYSFQ7INCH");
                                } else {
                                    Preferences.saveDeviceType("unknow");
                                }
                            } else {
                                // Without the non-ASCII text a type is still saved (DFZTYK from
                                // API 24, unknow below that), then System.exit(0) ends the
                                // process. On this path AboutDeviceInfo.txt is never read, so an
                                // empty device mode stays empty and the next launch detects again.
                                if (Build.VERSION.SDK_INT >= 24) {
                                    Preferences.saveDeviceType("DFZTYK");
                                } else {
                                    Preferences.saveDeviceType("unknow");
                                }
                                System.exit(0);
                            }
                        }
                        // The file is read as UTF-8 and parsed as JSON. Only a model_eng key
                        // updates the device mode, stored lower-cased, so "U9-Pro" becomes
                        // "u9-pro". Malformed JSON is printed and leaves the mode unchanged.
                        String result = loadFromSDFile("AboutDeviceInfo.txt", "UTF-8");
                        if (result != null) {
                            if (!result.isEmpty()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.has("model_eng")) {
                                        String modelEng = jsonObject.optString("model_eng");
                                        Preferences.saveDeviceMode(modelEng.toLowerCase());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }else {
                // The limit lives in a static field, which starts over in each new process, so it
                // is set here from the saved type instead of through detection.
                if (Preferences.getDeviceType().equals("3566") || Preferences.getDeviceType().equals("rk3128")) {
                    Constant.max_volume_LR = 31;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole named file from /system/vendor/auth into memory and decodes it with the
     * given charset. It returns an empty string when the file is absent or any read or decode step
     * throws, so callers can use contains or isEmpty without a null check.
     */
    private String loadFromSDFile(String str,String type) {
        String result = "";
        String path = "/system/vendor/auth/"+str;
        try {
            File file = new File(path);
            if (file.exists()) {
                byte[] b = new byte[(int) file.length()];
                FileInputStream fis = new FileInputStream(file);
                fis.read(b);
                fis.close();
                result = new String(b, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
