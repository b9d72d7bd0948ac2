/*
 * Stand-in for the push notification service's client (not had here): a notification.
 */
package com.onesignal;

import org.json.JSONObject;

public class ak {
    public final Payload d;

    public ak(Payload payload) {
        d = payload;
    }

    /** Its title, body and custom data. */
    public static class Payload {
        public final String d;
        public final String e;
        public final JSONObject f;

        public Payload(String title, String body, JSONObject data) {
            d = title;
            e = body;
            f = data;
        }
    }
}
