/*
 * Stand-in for the playlist library (not served here): the playback state.
 */
package com.devbrackets.android.playlistcore.b;

public enum c_2 {
    RETRIEVING, PREPARING, SEEKING, PLAYING, PAUSED, STOPPED, ERROR
}
