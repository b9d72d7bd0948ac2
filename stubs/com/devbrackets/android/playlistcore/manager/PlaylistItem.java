/*
 * Stand-in for the playlist library (not served here): what the manager needs of an item.
 */
package com.devbrackets.android.playlistcore.manager;

public interface PlaylistItem {
    String getMediaUrl();
}
