// Stand-in for the music player app's bound service: keeps play state (0 stopped, 1 playing,
// 2 paused), play mode, list type and the playing song for the plain and the "new" families of
// calls; each list type holds a short song list as JSON objects with a title.
package standin;

import com.sylanor.musicplayer.IMusicplayerInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicPlayerStandIn extends IMusicplayerInterface.Stub {
    private static final int SONGS_PER_LIST = 3;

    /** One player family's state. */
    public static class Player {
        public int state = 0;
        public int mode = 0;
        public int listType = 1;
        public int index = 0;
        public String playing = null;
        public String songList = null;

        String list(int type) {
            JSONArray songs = new JSONArray();
            try {
                for (int i = 1; i <= SONGS_PER_LIST; i++) {
                    songs.put(new JSONObject().put("title", "Song " + type + "-" + i));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return songs.toString();
        }

        void play() {
            if (playing == null) {
                select(index);
            }
            state = 1;
        }

        void select(int position) {
            try {
                JSONArray songs = new JSONArray(list(listType));
                index = (position % songs.length() + songs.length()) % songs.length();
                playing = songs.getJSONObject(index).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            state = 1;
        }

        void setListType(int type) {
            listType = type;
            index = 0;
            playing = null;
        }

        void playthis(String music) {
            playing = music;
            state = 1;
        }

        void playSongList(String name) {
            songList = name;
            try {
                playthis(new JSONObject().put("title", name + " 1").toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public final Player plain = new Player();
    public final Player fresh = new Player();

    @Override public void play() { plain.play(); }
    @Override public void pause() { if (plain.state == 1) plain.state = 2; }
    @Override public void stop() { plain.state = 0; }
    @Override public void next() { plain.select(plain.index + 1); }
    @Override public void previous() { plain.select(plain.index - 1); }
    @Override public void setplayMode(int mode) { plain.mode = mode; }
    @Override public int getplayMode() { return plain.mode; }
    @Override public void setplaylisttype(int type) { plain.setListType(type); }
    @Override public int getplaylisttype() { return plain.listType; }
    @Override public int getCurrentSate() { return plain.state; }
    @Override public String getCurrentMusiListJson(int type) { return plain.list(type); }
    @Override public void playthis(String music) { plain.playthis(music); }
    @Override public void playGedanMusic(String name) { plain.playSongList(name); }

    /** The song playing in either family, as JSON; "{}" before anything played. */
    @Override
    public String getPlayingMusic() {
        String song = fresh.state != 0 && fresh.playing != null ? fresh.playing : plain.playing;
        return song != null ? song : "{}";
    }

    /** No other music app runs beside this stand-in. */
    @Override public boolean iskwplaying() { return false; }
    @Override public boolean ismgplaying() { return false; }

    @Override public void playnew() { fresh.play(); }
    @Override public void pausenew() { if (fresh.state == 1) fresh.state = 2; }
    @Override public void stopnew() { fresh.state = 0; }
    @Override public void nextnew() { fresh.select(fresh.index + 1); }
    @Override public void previousnew() { fresh.select(fresh.index - 1); }
    @Override public void setplayModenew(int mode) { fresh.mode = mode; }
    @Override public int getplayModenew() { return fresh.mode; }
    @Override public void setplaylisttypenew(int type) { fresh.setListType(type); }
    @Override public int getplaylisttypenew() { return fresh.listType; }
    @Override public int getCurrentSatenew() { return fresh.state; }
    @Override public String getCurrentMusiListJsonnew(int type) { return fresh.list(type); }
    @Override public void playthisnew(String music) { fresh.playthis(music); }
    @Override public void playGedanMusicnew(String name) { fresh.playSongList(name); }
}
