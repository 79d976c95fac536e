/*
 * Tests MyFirebaseMessagingService by starting it with intents whose extras carry a message. A
 * title and body become one posted notification, and its content intent opens MainActivity. A
 * second message with only a news_id extra must still post a notification, which brings the total
 * to two.
 */
package com.galrorel.tarppro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class PushTest extends ClubServerTest {

    @Test
    public void pushMessageBecomesNotificationThatOpensMain() {
        Intent message = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class)
                .putExtra("title", "お知らせ").putExtra("body", "明日は休館日です");
        // startCommand runs the service's onStartCommand with this intent, using start id 1 here
        // and 2 for the second message.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("お知らせ", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("明日は休館日です", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is read back through its shadow to get the component it will start.
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // A message with a data payload alone has no notification part, and still shows one.
        Intent dataOnly = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class)
                .putExtra("news_id", "13");
        Robolectric.buildService(MyFirebaseMessagingService.class, dataOnly).create().startCommand(0, 2);
        // All notifications posted so far are counted, the first one included.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }
}
