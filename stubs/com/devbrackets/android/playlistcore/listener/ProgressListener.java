/*
 * Stand-in for the playlist library (not served here): told of playback progress.
 */
package com.devbrackets.android.playlistcore.listener;

import com.devbrackets.android.playlistcore.b.b_2;

public interface ProgressListener {
    boolean onProgressUpdated(b_2 progress);
}
