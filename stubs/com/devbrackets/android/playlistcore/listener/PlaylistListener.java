/*
 * Stand-in for the playlist library (not served here): told when the current item or the
 * playback state changes.
 */
package com.devbrackets.android.playlistcore.listener;

import com.devbrackets.android.playlistcore.b.c_2;

public interface PlaylistListener<T> {
    boolean onPlaylistItemChanged(T item, boolean hasNext, boolean hasPrevious);

    boolean onPlaybackStateChanged(c_2 state);
}
