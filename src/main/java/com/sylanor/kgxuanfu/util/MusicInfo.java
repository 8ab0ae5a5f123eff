/*
 * There is no setter, so getTitle returns null unless parsing filled title.
 */
package com.sylanor.kgxuanfu.util;

/**
 * 音乐播放器返回的歌曲信息（Gson 解析），只用到歌名。
 */
public class MusicInfo {
    private String title;

    public String getTitle() {
        return title;
    }
}
