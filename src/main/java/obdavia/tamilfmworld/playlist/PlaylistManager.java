package obdavia.tamilfmworld.playlist;

import android.os.Handler;
import android.os.Looper;

import com.devbrackets.android.playlistcore.manager.BasePlaylistManager;

import obdavia.tamilfmworld.model.FmStation;

/**
 * The app's one playlist manager, held by App: the library's manager plus a sleep timer.
 */
public class PlaylistManager extends BasePlaylistManager<FmStation> {
    /**
     * Bound to the main looper, so the timer runs on the UI thread whichever thread starts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks in either method drops exactly the pending
     * timer.
     */
    private final Runnable sleep = new Runnable() {
        public void run() {
            p();
        }
    };

    /** Stops playback once the time has passed; a new timer replaces an earlier one. */
    public void startSleepTimer(long millis) {
        handler.removeCallbacks(sleep);
        handler.postDelayed(sleep, millis);
    }

    /** Stops playback now and drops a pending timer. */
    public void stopPlayback() {
        handler.removeCallbacks(sleep);
        p();
    }
}
