/*
 * A second Gson type token for parsing a JSON array into ArrayList<MusicInfo>.
 */
package com.sylanor.kgxuanfu.service;

import com.google.gson.reflect.TypeToken;
import com.sylanor.kgxuanfu.util.MusicInfo;

import java.util.ArrayList;

class MusicInfoListTypeB extends TypeToken<ArrayList<MusicInfo>> {
    MusicInfoListTypeB(kgAidlService kgAidlService) {
    }
}
