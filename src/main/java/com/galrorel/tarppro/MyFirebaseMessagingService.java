/*
 * Turns each FCM message handed to onMessageReceived into a system notification that opens
 * MainActivity when tapped. The title and body come from the message's notification payload, with
 * empty strings used when it has none. Each notification gets a random ID, so a new one usually
 * appears beside earlier ones rather than replacing them.
 */
package com.galrorel.tarppro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //get message and then call other function
        String title = "";
        String message = "";

        // A missing title or body, or a message with no notification part (data only), becomes
        // an empty string in the notification, not null.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A message with only data has no notification part and still produces a notification,
        // with an empty title and text.
        if(notification != null && notification.getTitle() != null)
            title = notification.getTitle();

        if(notification != null && notification.getBody() != null)
            message = notification.getBody();

        Log.e("notification", "recieved");

        sendNotification(title, message);
    }

    @Override
    public void onNewToken(String s) {

    }

    // create the notification.
    private void sendNotification(String messageTitle, String messageBody) {

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in its task instead of
        // stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_40)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // IDs are random, so two notifications can share one and the newer then replaces the
        // older.
        notificationManager.notify(getRequestCode(), notificationBuilder.build());
    }

    public int getRequestCode() {
        Random rnd = new Random();
        // nextInt(900000) returns 0 to 899999, so the ID is between 100 and 900099; for example, 0
        // gives 100.
        int uniqueNotificationId = 100 + rnd.nextInt(900000);
        return uniqueNotificationId;
    }
}
