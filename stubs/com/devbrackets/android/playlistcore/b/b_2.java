/*
 * Stand-in for the playlist library (not served here): playback progress, in milliseconds, and
 * how much of the stream is buffered, in percent.
 */
package com.devbrackets.android.playlistcore.b;

public class b_2 {
    public final long position;
    public final long duration;
    public final int bufferPercent;

    public b_2(long position, long duration, int bufferPercent) {
        this.position = position;
        this.duration = duration;
        this.bufferPercent = bufferPercent;
    }
}
