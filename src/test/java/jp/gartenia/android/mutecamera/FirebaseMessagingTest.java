/*
 * Sends MyFirebaseMessagingService two MESSAGING_EVENT intents through one ServiceController. The
 * first carries a "token" extra, and the second a notification-only payload. The test checks that
 * neither one makes the service start in the foreground. It also checks that the message posts
 * notification 6521 on channel my_channel_id_03, and that tapping it opens MainActivityNew.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest {

    @Test
    public void tokenIsTakenAndDeliveredMessagePostsItsNotification() {
        Context app = RuntimeEnvironment.getApplication();
        // As the stand-in documents: a "token" extra is a new token, any other MESSAGING_EVENT
        // intent a message.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app,
                MyFirebaseMessagingService.class);
        // The token intent is a copy, so the "token" extra never reaches the message intent that
        // is built later from event.
        ServiceController<MyFirebaseMessagingService> controller = Robolectric.buildService(
                MyFirebaseMessagingService.class, new Intent(event).putExtra("token", "t-1"))
                .create().startCommand(0, 1);
        // Taking a new token must not put the service in the foreground.
        assertNull(Shadows.shadowOf(controller.get()).getLastForegroundNotification());

        // A notification payload alone, with no data fields, is posted, and not as the service's
        // foreground notification.
        controller.withIntent(event.putExtra("from", "sender")
                .putExtra("gcm.notification.title", "Hello")
                .putExtra("gcm.notification.body", "World")).startCommand(0, 2);

        // Handling the message must not put the service in the foreground either.
        assertNull(Shadows.shadowOf(controller.get()).getLastForegroundNotification());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The message is posted through NotificationManager with id 6521.
        Notification posted = Shadows.shadowOf(manager).getNotification(6521);
        assertEquals("my_channel_id_03", posted.getChannelId());
        assertEquals("Hello", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", posted.extras.getString(Notification.EXTRA_TEXT));
        // The channel must exist after the post, so the service creates it.
        assertNotNull(manager.getNotificationChannel("my_channel_id_03"));
        // The PendingIntent shadow gives the Intent the notification was built with.
        Intent tap = Shadows.shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivityNew.class.getName(), tap.getComponent().getClassName());
    }
}
