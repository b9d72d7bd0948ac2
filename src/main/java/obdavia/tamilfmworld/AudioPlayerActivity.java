/*
 * Shows the playing station, its state and a play/pause button. The playlist manager comes from
 * App in onResume; the activity registers there as its listener and unregisters in onPause, so
 * callbacks reach only a visible screen. Each resume replays the manager's current item and state
 * through the two callbacks, so the views catch up on changes made while paused. The state
 * callback also reports listens and errors through RadioUtils.
 */
package obdavia.tamilfmworld;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.devbrackets.android.playlistcore.b.c_2;
import com.devbrackets.android.playlistcore.b.d;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.model.FmStation;
import obdavia.tamilfmworld.playlist.PlaylistManager;

/**
 * Now-playing screen: the current station's image and name, its playback state and a play/pause
 * button, kept in step with the shared playlist manager as the small player of the other screens
 * is.
 */
public class AudioPlayerActivity extends AppCompatActivity implements PlaylistListener<FmStation> {
    public PlaylistManager playlistManager;
    public RequestManager imageLoader;
    public ImageView fmImage;
    public ImageView playButton;
    public ProgressBar loadingBar;
    public TextView fmName;
    public TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        imageLoader = com.bumptech.glide.Glide.with(this);
        fmImage = (ImageView) findViewById(R.id.fm_image_player);
        playButton = (ImageView) findViewById(R.id.playbutton);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        fmName = (TextView) findViewById(R.id.fm_name_player);
        stateView = (TextView) findViewById(R.id.playbackstate_player);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is assigned in onResume, not onCreate.
                playlistManager.m();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on every resume. App holds the single instance, so this screen and the
        // others share it.
        playlistManager = ((App) getApplicationContext()).getPlaylistManager();
        playlistManager.a(this);
        d<FmStation> currentItem = playlistManager.j();
        if (currentItem != null) {
            // When j() returns null, the image and name keep their layout defaults and only the
            // state is applied.
            onPlaylistItemChanged(currentItem.a(), currentItem.c(), currentItem.b());
        }
        onPlaybackStateChanged(playlistManager.h());
    }

    @Override
    protected void onPause() {
        super.onPause();
        playlistManager.b(this);
    }

    @Override
    public boolean onPlaylistItemChanged(FmStation item, boolean hasNext, boolean hasPrevious) {
        // A null item leaves the previous image and name in place.
        if (item != null) {
            imageLoader.load(item.getImageUrl()).into(fmImage);
            fmName.setText(item.getTitle());
        }
        return true;
    }

    @Override
    public boolean onPlaybackStateChanged(c_2 state) {
        // RETRIEVING, PREPARING and SEEKING count as loading: the button is hidden and the
        // progress bar takes its place. The pause icon shows only while PLAYING.
        boolean loading = state == c_2.RETRIEVING || state == c_2.PREPARING || state == c_2.SEEKING;
        playButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        loadingBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        playButton.setImageResource(state == c_2.PLAYING ? R.drawable.playlistcore_ic_pause_black : R.drawable.playlistcore_ic_play_arrow_black);
        switch (state) {
            case PLAYING:
                stateView.setText("Playing");
                // This runs on every change into PLAYING, and also on each resume while playing,
                // because onResume calls this method. c() is null-checked before its fmId is read.
                if (playlistManager.c() != null) RadioUtils.reportListen(playlistManager.c().fmId);
                break;
            case PAUSED:
                stateView.setText("Paused");
                break;
            case STOPPED:
                stateView.setText("Stopped");
                break;
            case ERROR:
                stateView.setText("Error");
                if (playlistManager.c() != null) RadioUtils.reportError(playlistManager.c().fmId);
                break;
            // Every state without its own case, including the loading ones, reads "Loading".
            default:
                stateView.setText("Loading");
                break;
        }
        return true;
    }
}
