/*
 * Stand-in for the push notification service's client (not had here): an opened notification.
 */
package com.onesignal;

public class OSNotificationOpenResult {
    public final OSNotification notification;

    public OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
