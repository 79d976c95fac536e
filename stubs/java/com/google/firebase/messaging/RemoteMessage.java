package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a received message whose notification
 * gives the title and body that FirebaseMessagingService read from its intent. A message with
 * neither (a data-only message) has no notification.
 */
public class RemoteMessage {

    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle data = extras == null ? new Bundle() : extras;
        boolean hasNotification = data.containsKey("title") || data.containsKey("body");
        notification = hasNotification ? new Notification(data.getString("title"), data.getString("body")) : null;
    }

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
}
