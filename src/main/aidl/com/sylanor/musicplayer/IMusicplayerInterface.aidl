// Client copy of the music player app's bound interface: only the methods kgAidlService calls.
package com.sylanor.musicplayer;

interface IMusicplayerInterface {
    void play();
    void pause();
    void stop();
    void next();
    void previous();
    void setplayMode(int mode);
    int getplayMode();
    void setplaylisttype(int type);
    int getplaylisttype();
    int getCurrentSate();
    String getCurrentMusiListJson(int type);
    void playthis(String music);
    void playGedanMusic(String name);
    String getPlayingMusic();
    boolean iskwplaying();
    boolean ismgplaying();
    void playnew();
    void pausenew();
    void stopnew();
    void nextnew();
    void previousnew();
    void setplayModenew(int mode);
    int getplayModenew();
    void setplaylisttypenew(int type);
    int getplaylisttypenew();
    int getCurrentSatenew();
    String getCurrentMusiListJsonnew(int type);
    void playthisnew(String music);
    void playGedanMusicnew(String name);
}
