/*
 * Turns each incoming cloud message into a system notification. onMessageReceived reads the
 * "title" and "message" entries from the data payload and hands them to createNotification.
 * createNotification builds a notification on the "messages" channel that opens HomeActivity when
 * tapped.
 */
package com.nortezo.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nortezo.R;
import com.nortezo.activities.HomeActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        Log.e(TAG, "Notification Message Body: " + remoteMessage.getData().get("title"));
        Log.e(TAG, "Notification Message Body: " + remoteMessage.getData().get("message"));

        // Map lookups return null when the sender leaves a key out, so the notification then shows
        // no title or no text.
        String mTitle = remoteMessage.getData().get("title");
        String mMessage = remoteMessage.getData().get("message");

        createNotification(mTitle, mMessage);

    }
        private void createNotification(String mTitle, String mMessage)
        {
            Intent intent = new Intent(this, HomeActivity.class);
            // If HomeActivity is already in the task, the activities above it are closed so the
            // tap lands back on it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The pending intent can be fired only once; from Android 12 it must say whether it is mutable.
            PendingIntent resultIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The channel id given here must match the one created below, or Android 8 and later
            // will not show the notification.
            NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(this, "messages")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(mTitle)
                    .setContentText(mMessage)
                    .setSound(notificationSoundURI)
                    .setContentIntent(resultIntent);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android 8 a notification without a channel is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mNotificationManager.createNotificationChannel(new NotificationChannel("messages", "Messages", NotificationManager.IMPORTANCE_DEFAULT));

            // The fixed id 0 means each new message replaces the previous notification rather than
            // adding another.
            mNotificationManager.notify(0, mNotificationBuilder.build());
        }
    }
