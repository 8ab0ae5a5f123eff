/*
 * Gson type token that lets a JSON array be parsed into an ArrayList<MusicInfo>.
 */
package com.sylanor.kgxuanfu.service;

import com.google.gson.reflect.TypeToken;
import com.sylanor.kgxuanfu.util.MusicInfo;

import java.util.ArrayList;

class MusicInfoListTypeA extends TypeToken<ArrayList<MusicInfo>> {
    MusicInfoListTypeA(kgAidlService kgAidlService) {
    }
}
