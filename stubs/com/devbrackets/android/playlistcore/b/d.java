/*
 * Stand-in for the playlist library (not served here): the current item, and whether the playlist
 * has one before and after it.
 */
package com.devbrackets.android.playlistcore.b;

public class d<T> {
    private final T item;
    private final boolean hasPrevious;
    private final boolean hasNext;

    public d(T item, boolean hasPrevious, boolean hasNext) {
        this.item = item;
        this.hasPrevious = hasPrevious;
        this.hasNext = hasNext;
    }

    public T a() {
        return item;
    }

    public boolean b() {
        return hasPrevious;
    }

    public boolean c() {
        return hasNext;
    }
}
