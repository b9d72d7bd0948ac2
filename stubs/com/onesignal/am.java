/*
 * Stand-in for the push notification service's client (not had here): an opened notification.
 */
package com.onesignal;

public class am {
    public final ak a;

    public am(ak notification) {
        a = notification;
    }
}
