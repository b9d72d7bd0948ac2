package obdavia.tamilfmworld;

import android.app.Application;

import obdavia.tamilfmworld.playlist.PlaylistManager;

/**
 * The application: holds the one playlist manager that every screen fetches.
 */
public class App extends Application {
    /**
     * Created in onCreate, before any activity runs; screens reach it by casting
     * getApplicationContext to App.
     */
    private PlaylistManager playlistManager;

    @Override
    public void onCreate() {
        super.onCreate();
        playlistManager = new PlaylistManager();
    }

    public PlaylistManager getPlaylistManager() {
        return playlistManager;
    }
}
