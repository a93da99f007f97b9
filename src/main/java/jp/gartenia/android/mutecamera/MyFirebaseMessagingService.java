/*
 * Receives Firebase Cloud Messaging pushes and turns each one that carries a notification payload
 * into a local notification that opens MainActivityNew. onMessageReceived logs the sender and any
 * data payload, then passes the notification's title and body to showNotification.
 * showNotification builds the notification, registers its channel on Android 8.0 and later, and
 * posts it under a fixed id, so a new push replaces one still on screen. A refreshed token is only
 * logged and then passed to sendRegistrationToServer.
 */
package jp.gartenia.android.mutecamera;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

// FirebaseMessagingService を継承する MyFirebaseMessagingService クラスを作成
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Reassigned on every showNotification call, so it holds the builder of the latest
     * notification.
     */
    NotificationCompat.Builder notificationBuilder;

    //プッシュ通知を受信したときの処理（Notificationを作成する）
    private void showNotification(String title, String body) {
        Intent intent = new Intent(this, MainActivityNew.class);
        // If MainActivityNew is already in the task, CLEAR_TOP closes the activities above it
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification uses request code 0, and FLAG_ONE_SHOT lets this intent be sent only
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        //通知音
        Uri defaultSoundUri                  = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //NotificationChannelの準備
        String id                       = "my_channel_id_03";
        String name                     = "message";

        // The builder uses the same channel id that is created below, because on Android 8.0 and
        // later a notification posted to a channel that does not exist is not shown.
        notificationBuilder             = new NotificationCompat.Builder(this, id);
        notificationBuilder.setSmallIcon(R.drawable.detect_notifi_icon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        // Auto cancel removes the notification once the user taps it.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager                 notificationManager              = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel whose id already exists adds no second channel, so repeating this
            // on every message still leaves one channel.
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        //通知の作成
        notificationManager.notify(6521 , notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }
    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token");
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        // No server registration is performed.
    }
}
