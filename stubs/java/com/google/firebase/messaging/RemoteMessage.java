// Stand-in for the Firebase Cloud Messaging client library (com.google.firebase.messaging):
// a received message, read from the extras of the delivered intent:
//   "from"                    -> getFrom()
//   "gcm.notification.title"  -> getNotification().getTitle()
//   "gcm.notification.body"   -> getNotification().getBody()
//   every other String extra  -> getData()
// getNotification() is null when neither notification extra is present.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    static final String EXTRA_FROM = "from";
    static final String EXTRA_TITLE = "gcm.notification.title";
    static final String EXTRA_BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    @SuppressWarnings("deprecation") // Bundle.get: the one way to look at any extra's type
    RemoteMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        Map<String, String> values = new HashMap<String, String>();
        String title = null;
        String body = null;
        String sender = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!(value instanceof String)) {
                    continue;
                }
                if (EXTRA_FROM.equals(key)) {
                    sender = (String) value;
                } else if (EXTRA_TITLE.equals(key)) {
                    title = (String) value;
                } else if (EXTRA_BODY.equals(key)) {
                    body = (String) value;
                } else {
                    values.put(key, (String) value);
                }
            }
        }
        this.from = sender;
        this.data = Collections.unmodifiableMap(values);
        this.notification = title != null || body != null ? new Notification(title, body) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message. */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
