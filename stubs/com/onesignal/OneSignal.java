/*
 * Stand-in for the push notification service's client (the service is not had here). It records
 * the handlers that the app gives it; a notification reaches the app only through deliver(), as
 * the push server would send it, or open(), as the user opens it from the notification tray.
 */
package com.onesignal;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class OneSignal {
    /** How a notification shows while the app is in front. */
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    /** Told when the user opens a notification. */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** Told when a notification arrives. */
    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    private static Builder started;
    private static OSNotificationOpenResult opened;

    /** Starts setting up the client for the app. */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Tags this device for the push server; the stand-in has no server to send it to. */
    public static void sendTag(String key, String value) {
    }

    /** Delivers a notification to the app, as the push server would. */
    public static void deliver(String title, String body, JSONObject data) {
        if (started != null && started.receivedHandler != null) {
            started.receivedHandler.notificationReceived(new OSNotification(new OSNotification.Payload(title, body, data)));
        }
    }

    /**
     * Opens a notification from the tray, as the device does: the app starts from its launcher
     * activity, and the client hands the notification to the opened handler when the app sets it up.
     */
    public static void open(Context context, String title, String body, JSONObject data) {
        opened = new OSNotificationOpenResult(new OSNotification(new OSNotification.Payload(title, body, data)));
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static class Builder {
        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            // Ignored here; OneSignal shows notifications in front by this option.
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            // Ignored here; OneSignal then unsubscribes the device when notifications are off.
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler openedHandler) {
            this.openedHandler = openedHandler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler receivedHandler) {
            this.receivedHandler = receivedHandler;
            return this;
        }

        /** Finishes the setup. */
        public void init() {
            started = this;
            if (opened != null && openedHandler != null) {
                openedHandler.notificationOpened(opened);
                opened = null;
            }
        }
    }
}
