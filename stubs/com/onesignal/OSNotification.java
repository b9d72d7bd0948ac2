/*
 * Stand-in for the push notification service's client (not had here): a notification.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    public final Payload payload;

    public OSNotification(Payload payload) {
        this.payload = payload;
    }

    /** Its title, body and custom data. */
    public static class Payload {
        public final String title;
        public final String body;
        public final JSONObject additionalData;

        public Payload(String title, String body, JSONObject additionalData) {
            this.title = title;
            this.body = body;
            this.additionalData = additionalData;
        }
    }
}
