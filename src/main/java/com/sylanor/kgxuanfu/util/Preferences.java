/*
 * Gives static get and save pairs over the app's default SharedPreferences, reached through
 * kgxuanfuinfo.getInstance() on each call. Every pair uses a fixed key and returns a fixed default
 * until a value has been saved. Saves use apply, so reads through the same SharedPreferences see
 * the new value at once while the disk write happens in the background. Settings include a
 * floating-ball switch, room and group ids, device mode and type, on/off switches, a theme, u6
 * levels, microphone-related levels and four numbered fq groups of five integer levels each.
 * NewWinImage reads the device type to choose which effect dialog a tap opens.
 */
package com.sylanor.kgxuanfu.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sylanor.kgxuanfu.kgxuanfuinfo;

/**
 *  存储应用的参数设置
 */
public class Preferences {

    /**
     * These strings are the stored keys; renaming one makes existing installs read the default
     * instead of their saved value.
     */
    private static final String zmxfq = "HoveringBall";
    private static final String DEVICE_MODE = "device_mode";
    private static final String DEVICE_TYPE = "device_type";
    private static final String SwitchOnOff = "SwitchOnOff";
    private static final String VoiceOnOff = "VoiceOnOff";
    private static final String VoiceOnOff2 = "VoiceOnOff2";
    private static final String fq1zousheng = "zousheng1";
    private static final String fq1yousheng = "yousheng1";
    private static final String fq1zongyinliang = "zongyinliang1";
    private static final String fq1gaoyin = "gaoyin1";
    private static final String fq1diyin = "diyin1";
    private static final String fq2zousheng = "zousheng2";
    private static final String fq2yousheng = "yousheng2";
    private static final String fq2zongyinliang = "zongyinliang2";
    private static final String fq2gaoyin = "gaoyin2";
    private static final String fq2diyin = "diyin2";
    private static final String fq3zousheng = "zousheng3";
    private static final String fq3yousheng = "yousheng3";
    private static final String fq3zongyinliang = "zongyinliang3";
    private static final String fq3gaoyin = "gaoyin3";
    private static final String fq3diyin = "diyin3";

    private static final String fq4zousheng = "zousheng4";
    private static final String fq4yousheng = "yousheng4";
    private static final String fq4zongyinliang = "zongyinliang4";
    private static final String fq4gaoyin = "gaoyin4";
    private static final String fq4diyin = "diyin4";

    private static final String u6_volume = "u6_volume";

    private static final String u6_zousheng = "zousheng1";
    private static final String u6_yousheng = "yousheng1";
    private static final String u6_gaoyin = "gaoyin1";
    private static final String u6_diyin = "diyin1";

    private static final String hunxiang = "hunxiang";
    private static final String huatong = "huatong";
    private static final String gaoyin = "gaoyin";
    private static final String diyin = "diyin";

    private static final String jingyin = "jingyin";

    private static final String Theme = "theme";
    //roomid
    public static final String ROOMID = "roomid";
    public static final String GROUPID = "groupid";

    /**
     * Room and group ids read 0 until saved.
     */
    public static int getRoomid() {
        return getInt(ROOMID, 0);
    }

    public static void saveRoomid(int roomid) {
        saveInt(ROOMID, roomid);
    }

    public static int getGroupid() {
        return getInt(GROUPID, 0);
    }

    public static void saveGroupid(int groupid) {
        saveInt(GROUPID, groupid);
    }

    /**
     * The floating-ball switch reads true until it is first saved.
     */
    public static boolean getZmxfq() {
            return getBoolean(zmxfq, true);
    }

    public static void saveZmxfq(boolean bool) {
        saveBoolean(zmxfq, bool);
    }


    /**
     * u6 levels: volume defaults to 8, the zousheng and yousheng levels to 13, and gaoyin and
     * diyin to 0.
     */
    public static int getu6_volume() {
        return getInt(u6_volume, 8);
    }

    public static void saveu6_volume(int zongyinliang) {
        saveInt(u6_volume, zongyinliang);
    }

    public static int getu6_zousheng() {
        return getInt(u6_zousheng, 13);
    }

    public static void saveu6_zousheng(int yuanyin) {
        saveInt(u6_zousheng, yuanyin);
    }

    public static int getu6_yousheng() {
        return getInt(u6_yousheng, 13);
    }

    public static void saveu6_yousheng(int yuanyin) {
        saveInt(u6_yousheng, yuanyin);
    }


    public static int getu6_gaoyin() {
        return getInt(u6_gaoyin, 0);
    }

    public static void saveu6_gaoyin(int zengyi) {
        saveInt(u6_gaoyin, zengyi);
    }

    public static int getu6_diyin() {
        return getInt(u6_diyin, 0);
    }

    public static void saveu6_diyin(int tiaojie) {
        saveInt(u6_diyin, tiaojie);
    }


    /**
     * huatong defaults to 16; gaoyin, diyin and hunxiang default to 10.
     */
    public static int gethuatong() {
        return getInt(huatong, 16);
    }

    public static void savehuatong(int huatong1) {
        saveInt(huatong, huatong1);
    }

    public static int getgaoyin() {
        return getInt(gaoyin, 10);
    }

    public static void savegaoyin(int gaoyin1) {
        saveInt(gaoyin, gaoyin1);
    }

    public static int getdiyin() {
        return getInt(diyin, 10);
    }

    public static void savediyin(int diyin1) {
        saveInt(diyin, diyin1);
    }
    public static int gethunxiang() {
        return getInt(hunxiang, 10);
    }

    public static void savehunxiang(int hunxiang1) {
        saveInt(hunxiang, hunxiang1);
    }

    //第1个
    public static int getfq1ZongYin() {
        return getInt(fq1zongyinliang, 50);
    }

    public static void savefq1ZongYin(int zongyinliang) {
        saveInt(fq1zongyinliang, zongyinliang);
    }
    public static int getfq1gaoyin() {
        return getInt(fq1gaoyin,0);
    }

    public static void savefq1gaoyin(int zengyi) {
        saveInt(fq1gaoyin, zengyi);
    }
    public static int getfq1diyin() {
        return getInt(fq1diyin,0);
    }

    public static void savefq1diyin(int tiaojie) {
        saveInt(fq1diyin, tiaojie);
    }
    public static int getfq1zousheng() {
        return getInt(fq1zousheng,13);
    }

    public static void savefq1zousheng(int yuanyin) {
        saveInt(fq1zousheng, yuanyin);
    }
    public static int getfq1yousheng() {
        return getInt(fq1yousheng,13);
    }

    public static void savefq1yousheng(int yuanyin) {
        saveInt(fq1yousheng, yuanyin);
    }

    //第2个
    public static int getfq2ZongYin() {
        return getInt(fq2zongyinliang, 50);
    }

    public static void savefq2ZongYin(int zongyinliang) {
        saveInt(fq2zongyinliang, zongyinliang);
    }
    public static int getfq2gaoyin() {
        return getInt(fq2gaoyin,0);
    }

    public static void savefq2gaoyin(int zengyi) {
        saveInt(fq2gaoyin, zengyi);
    }
    public static int getfq2diyin() {
        return getInt(fq2diyin,0);
    }

    public static void savefq2diyin(int tiaojie) {
        saveInt(fq2diyin, tiaojie);
    }
    public static int getfq2zousheng() {
        return getInt(fq2zousheng,13);
    }

    public static void savefq2zousheng(int yuanyin) {
        saveInt(fq2zousheng, yuanyin);
    }

    public static int getfq2yousheng() {
        return getInt(fq2yousheng,13);
    }

    public static void savefq2yousheng(int yuanyin) {
        saveInt(fq2yousheng, yuanyin);
    }

    //第3个
    public static int getfq3ZongYin() {
        return getInt(fq3zongyinliang, 50);
    }

    public static void savefq3ZongYin(int zongyinliang) {
        saveInt(fq3zongyinliang, zongyinliang);
    }
    public static int getfq3gaoyin() {
        return getInt(fq3gaoyin,0);
    }

    public static void savefq3gaoyin(int zengyi) {
        saveInt(fq3gaoyin, zengyi);
    }
    public static int getfq3diyin() {
        return getInt(fq3diyin,0);
    }

    public static void savefq3diyin(int tiaojie) {
        saveInt(fq3diyin, tiaojie);
    }
    public static int getfq3zousheng() {
        return getInt(fq3zousheng,13);
    }

    public static void savefq3zousheng(int yuanyin) {
        saveInt(fq3zousheng, yuanyin);
    }
    public static int getfq3yousheng() {
        return getInt(fq3yousheng,13);
    }

    public static void savefq3yousheng(int yuanyin) {
        saveInt(fq3yousheng, yuanyin);
    }

    //第4个
    public static int getfq4ZongYin() {
        return getInt(fq4zongyinliang, 50);
    }

    public static void savefq4ZongYin(int zongyinliang) {
        saveInt(fq4zongyinliang, zongyinliang);
    }
    public static int getfq4gaoyin() {
        return getInt(fq4gaoyin,0);
    }

    public static void savefq4gaoyin(int zengyi) {
        saveInt(fq4gaoyin, zengyi);
    }
    public static int getfq4diyin() {
        return getInt(fq4diyin,0);
    }

    public static void savefq4diyin(int tiaojie) {
        saveInt(fq4diyin, tiaojie);
    }
    public static int getfq4zousheng() {
        return getInt(fq4zousheng,13);
    }

    public static void savefq4zousheng(int yuanyin) {
        saveInt(fq4zousheng, yuanyin);
    }
    public static int getfq4yousheng() {
        return getInt(fq4yousheng,13);
    }

    public static void savefq4yousheng(int yuanyin) {
        saveInt(fq4yousheng, yuanyin);
    }




    public static String getDeviceMode() {
        return getString(DEVICE_MODE, "");
    }

    public static void saveDeviceMode(String mode) {
        saveString(DEVICE_MODE, mode);
    }
    /**
     * NewWinImage compares this value with exact, case-sensitive equals against its device names;
     * any other value makes a tap open no dialog.
     */
    public static String getDeviceType() {
        return getString(DEVICE_TYPE, "");
    }

    public static void saveDeviceType(String type) {
        saveString(DEVICE_TYPE, type);
        // Logs every saved type under the tag shown.
        Log.i("Preferences:", type);
    }

    /**
     * All switches read true until first saved.
     */
    public static boolean getVoiceOnOff() {
        return getBoolean(VoiceOnOff, true);
    }

    public static void saveVoiceOnOff(boolean bool) {
        saveBoolean(VoiceOnOff, bool);
    }

    public static boolean getVoiceOnOff2() {
        return getBoolean(VoiceOnOff2, true);
    }

    public static void saveVoiceOnOff2(boolean bool) {
        saveBoolean(VoiceOnOff2, bool);
    }

    public static boolean getSwitchOnOff() {
        return getBoolean(SwitchOnOff, true);
    }

    public static void saveSwitchOnOff(boolean bool) {
        saveBoolean(SwitchOnOff, bool);
    }

    public static boolean getjingyin() {
        return getBoolean(jingyin, true);
    }

    public static void savejingyin(boolean bool) {
        saveBoolean(jingyin, bool);
    }

    /**
     * Theme reads 0 until saved.
     */
    public static int getTheme() {
        return getInt(Theme, 0);
    }

    public static void saveTheme(int theme) {
        saveInt(Theme, theme);
    }


    /**
     * SharedPreferences throws ClassCastException if the key was stored with another type, so each
     * key must keep a single type.
     */
    private static int getInt(String name, int defaultValue) {
        return getPreferences().getInt(name, defaultValue);
    }

    private static void saveInt(String name, int value) {
        // apply reports no write failure; the call returns before the value reaches disk.
        getPreferences().edit().putInt(name, value).apply();
    }


    private static String getString(String name, String defaultValue) {
        return getPreferences().getString(name, defaultValue);
    }

    private static void saveString(String name, String value) {
        getPreferences().edit().putString(name, value).apply();
    }

    private static SharedPreferences getPreferences() {
        // Needs kgxuanfuinfo.getInstance() to return a usable Context before any accessor runs;
        // the platform caches the preferences object per file, so repeated lookups reuse it.
        return PreferenceManager.getDefaultSharedPreferences(kgxuanfuinfo.getInstance());
    }

    private static boolean getBoolean(String name, boolean defaultValue) {
        return getPreferences().getBoolean(name, defaultValue);
    }

    private static void saveBoolean(String name, boolean value) {
        getPreferences().edit().putBoolean(name, value).apply();
    }



}
