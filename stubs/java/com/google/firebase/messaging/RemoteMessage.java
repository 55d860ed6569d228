// Stands in for Firebase's RemoteMessage so the app runs here; a plain value object that code (such
// as tests) builds with RemoteMessage.Builder instead of receiving it from a server.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final String to;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(String from, String to, Map<String, String> data, Notification notification) {
        this.from = from;
        this.to = to;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** May be null: messages built here carry data only. */
    public Notification getNotification() {
        return notification;
    }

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

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new LinkedHashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(null, to, data, null);
        }
    }
}
