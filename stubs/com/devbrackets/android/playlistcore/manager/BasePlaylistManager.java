/*
 * Stand-in for the playlist library's manager (the library is not served here). It holds the
 * items and the current position, plays the current item's stream through
 * android.media.MediaPlayer, and tells the registered listeners of item changes, playback states
 * and progress.
 */
package com.devbrackets.android.playlistcore.manager;

import android.media.MediaPlayer;

import com.devbrackets.android.playlistcore.b.b_2;
import com.devbrackets.android.playlistcore.b.c_2;
import com.devbrackets.android.playlistcore.b.d;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BasePlaylistManager<T extends PlaylistItem> {
    private final List<PlaylistListener<T>> playlistListeners = new CopyOnWriteArrayList<>();
    private final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    private List<T> items = new ArrayList<>();
    private int position;
    private long id;
    private c_2 state = c_2.STOPPED;
    private b_2 progress;
    private MediaPlayer player;
    private boolean prepared;

    /** Sets the items to play and the index to start at. */
    public void a(List<T> items, int startIndex) {
        this.items = new ArrayList<>(items);
        position = startIndex;
    }

    /** Sets the playlist's id. */
    public void a(long id) {
        this.id = id;
    }

    /** Sets the current position. */
    public void a(int position) {
        this.position = position;
    }

    /** Makes the current item the one playing, from the seek position, or paused before it starts. */
    public void a(long seekPosition, boolean startPaused) {
        release();
        T item = c();
        if (item == null) return;
        for (PlaylistListener<T> listener : playlistListeners) {
            listener.onPlaylistItemChanged(item, position < items.size() - 1, position > 0);
        }
        if (startPaused) setState(c_2.PAUSED);
        else play(item, seekPosition);
    }

    /** Pauses while playing, plays otherwise. */
    public void m() {
        if (state == c_2.PLAYING) {
            player.pause();
            setState(c_2.PAUSED);
        } else if (prepared) {
            player.start();
            setState(c_2.PLAYING);
        } else if (state != c_2.PREPARING && c() != null) {
            play(c(), 0);
        }
    }

    /** The current item, or null. */
    public T c() {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** The number of items. */
    public int d() {
        return items.size();
    }

    public c_2 h() {
        return state;
    }

    /** The latest progress, or null before any. */
    public b_2 i() {
        return progress;
    }

    /** The current item with its neighbours, or null. */
    public d<T> j() {
        T item = c();
        return item == null ? null : new d<>(item, position > 0, position < items.size() - 1);
    }

    /** Stops playback. */
    public void p() {
        release();
        setState(c_2.STOPPED);
    }

    public void a(PlaylistListener<T> listener) {
        playlistListeners.add(listener);
    }

    public void a(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void b(PlaylistListener<T> listener) {
        playlistListeners.remove(listener);
    }

    public void b(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    private void play(T item, final long seekPosition) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (seekPosition > 0) mp.seekTo((int) seekPosition);
            mp.start();
            setState(c_2.PLAYING);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            release();
            setState(c_2.ERROR);
            return true;
        });
        player.setOnCompletionListener(mp -> p());
        player.setOnBufferingUpdateListener((mp, percent) -> {
            progress = new b_2(mp.getCurrentPosition(), mp.getDuration(), percent);
            for (ProgressListener listener : progressListeners) listener.onProgressUpdated(progress);
        });
        setState(c_2.PREPARING);
        try {
            player.setDataSource(item.getMediaUrl());
            player.prepareAsync();
        } catch (Exception e) {
            release();
            setState(c_2.ERROR);
        }
    }

    private void release() {
        if (player != null) player.release();
        player = null;
        prepared = false;
    }

    private void setState(c_2 newState) {
        state = newState;
        for (PlaylistListener<T> listener : playlistListeners) listener.onPlaybackStateChanged(newState);
    }
}
