/*
 * Starts NotifiService directly with different saved notification settings and checks the
 * foreground notification it posts: channel, icon, text, actions and custom layout. Custom layouts
 * are inflated from the notification's RemoteViews and clicked, so the pending intent behind each
 * button can be checked by the activity or service it starts. Each start() builds a new service
 * instance, while the preferences persist within a test. A test can therefore change a setting and
 * start again.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class NotifiServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void patternOneDesignOnePostsActionsToToggleAndSettings() {
        // With nothing seeded, this is the notification for the default, unmuted settings.
        Notification n = posted(start());
        assertEquals("my_channel_id_01", n.getChannelId());
        assertEquals(R.drawable.statusbar_mute_off, n.getSmallIcon().getResId());
        assertEquals(app.getString(R.string.te126), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        assertEquals(2, n.actions.length);
        assertEquals(app.getString(R.string.te127), n.actions[0].title.toString());
        // The first action must reach OnOffService through a service PendingIntent, not an
        // activity one.
        ShadowPendingIntent toggle = shadowOf(n.actions[0].actionIntent);
        assertTrue(toggle.isServiceIntent());
        assertEquals(OnOffService.class.getName(), toggle.getSavedIntent().getComponent().getClassName());
        assertEquals(app.getString(R.string.te130), n.actions[1].title.toString());
        assertEquals(MainActivityNew.class.getName(),
                shadowOf(n.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void designTwoDarkButtonsOpenResetActivities() {
        // Design 2 with the dark theme selects the dark variant of the second layout.
        prefs().edit().putInt("notifi_design", 2).putBoolean("notifi_dark_theme", true)
                .putBoolean("mastermuting", true).commit();
        Notification n = posted(start());
        assertEquals(R.layout.notification_layout2_dark, n.contentView.getLayoutId());

        // apply() inflates the RemoteViews into real views, so their click pending intents fire on
        // performClick.
        View view = n.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.te127), ((TextView) view.findViewById(R.id.text0)).getText().toString());
        assertEquals(ResetActivity0.class.getName(), clickStartsActivity(view, R.id.view1));
        assertEquals(ResetActivity2.class.getName(), clickStartsActivity(view, R.id.view2));
    }

    @Test
    public void designThreeShowsStateTextAndItsButtonStartsOnOffService() {
        prefs().edit().putInt("notifi_design", 3).putBoolean("mastermuting", true).commit();
        Notification n = posted(start());
        assertEquals(R.layout.notification_layout2_new_light, n.contentView.getLayoutId());

        View view = n.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.te127), ((TextView) view.findViewById(R.id.text0)).getText().toString());
        assertEquals(app.getString(R.string.te002), ((TextView) view.findViewById(R.id.button_text)).getText().toString());
        view.findViewById(R.id.view1).performClick();
        ShadowLooper.idleMainLooper();
        // The button's pending intent is a service intent, so the start shows up in the
        // started-services queue rather than among the activities.
        assertEquals(OnOffService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void patternsDecideWhetherItStaysAndPriorityOneUsesTheMinChannel() {
        // Pattern 3 stops the service as soon as it starts. Pattern 4 depends on "mastermuting":
        // it stops while unmuted and stays, with the muted icon, once muted.
        prefs().edit().putInt("notifi_pattern", 3).commit();
        assertTrue("pattern 3 stops", shadowOf(start()).isStoppedBySelf());

        prefs().edit().putInt("notifi_pattern", 4).commit();
        assertTrue("pattern 4 stops while unmuted", shadowOf(start()).isStoppedBySelf());
        prefs().edit().putBoolean("mastermuting", true).commit();
        NotifiService muted = start();
        assertFalse("pattern 4 stays while muted", shadowOf(muted).isStoppedBySelf());
        assertEquals(R.drawable.statusbar_mute_on, posted(muted).getSmallIcon().getResId());

        // Pattern 2 keeps the service running, and priority 1 moves the notification to the second
        // channel, which is created with minimum importance.
        prefs().edit().putInt("notifi_pattern", 2).putInt("priority", 1).commit();
        NotifiService low = start();
        assertFalse(shadowOf(low).isStoppedBySelf());
        assertEquals("my_channel_id_02", posted(low).getChannelId());
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("my_channel_id_02");
        assertEquals(NotificationManager.IMPORTANCE_MIN, channel.getImportance());
    }

    private NotifiService start() {
        // Calls create() and then onStartCommand with flags 0 and start id 1, the order the system
        // uses for a first start.
        return Robolectric.buildService(NotifiService.class).create().startCommand(0, 1).get();
    }

    private Notification posted(NotifiService service) {
        // The service must be in the foreground under notification id 111; the helper fails before
        // returning the notification otherwise.
        assertEquals(111, shadowOf(service).getLastForegroundNotificationId());
        return shadowOf(service).getLastForegroundNotification();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
    }

    private String clickStartsActivity(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // The click has to have started an activity; otherwise getNextStartedActivity returns
        // null.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
