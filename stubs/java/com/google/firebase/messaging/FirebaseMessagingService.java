// Stand-in for the Firebase Cloud Messaging client library (com.google.firebase.messaging):
// a Service that hands what it is started with to the subclass, on the main thread.
//   - An intent with a String extra "token" calls onNewToken(token).
//   - Any other intent with action com.google.firebase.MESSAGING_EVENT becomes a RemoteMessage
//     (see RemoteMessage for how its extras are read) and calls onMessageReceived.
// The service is not stopped afterwards, so a subclass may keep a foreground notification up.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String EXTRA_TOKEN = "token";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            if (token != null) {
                onNewToken(token);
            } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                onMessageReceived(new RemoteMessage(intent));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called for each delivered message. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called with a new registration token. */
    public void onNewToken(String token) {
    }
}
