/*
 * Keeps an app widget showing the mute state and turns a tap on it into an OnOffService start.
 * Each start builds RemoteViews from R.layout.main, picks the icon from Common.isMuted, and makes
 * a tap restart this same service with touchAction. When a start carries that action,
 * updateMuteView starts OnOffService and swaps the icon. Only then is the finished view pushed to
 * WidgetProvider's widgets. On Android O and later a minimum-priority foreground notification is
 * posted first, and the service stops itself once the update is done.
 */
package jp.gartenia.android.mutecamera;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

public class WidgetService extends Service{

    /**
     * Marks a start as a widget tap: the same value set on the click intent below is compared with
     * each start intent's action.
     */
    private static String touchAction = "jp.gartenia.android.mutecamera.intent.ACTION_WIDGET_TOUCH";
    String channelId = "my_channel_id_0111111";
    androidx.core.app.NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    Intent settingsIntent;
    private SharedPreferences prefs = null;

    /**
     * Creates the channel on O and later and puts the service in the foreground with notification
     * id 999; on a later start the same channel id and notification id are reused, so the one
     * notification is replaced rather than added.
     */
    public void setupForegroundNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.ff2), importance);
            channel.setDescription(getString(R.string.ff3));
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            // Must come after setVibrationPattern, because setting a non-empty pattern turns
            // vibration on and this call turns it back off.
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        try {
            notificationBuilder = null;
            settingsIntent = null;
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Built on channelId so that on O and later the notification lands in the channel created
        // above.
        notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this, channelId);
        notificationBuilder.setWhen(0);
        notificationBuilder.setSmallIcon(R.drawable.detect_notifi_icon);
        notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setContentTitle(getString(R.string.ff4));
            notificationBuilder.setContentText(getString(R.string.ff5));
            settingsIntent = new Intent(getApplicationContext(), NotifiSettingActivity100.class);
            PendingIntent pendingIntent2 = PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, 0);
            notificationBuilder.setContentIntent(pendingIntent2);
        }
        startForeground(999, notificationBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

            // Foreground promotion comes before any widget work, so an exception in the update
            // below does not skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setupForegroundNotification();
            }

            try {
                // A null intent, which a restarted sticky service can receive, skips the widget
                // update, but stopSelf still runs.
                if (intent != null) {

                    prefs = getSharedPreferences("mute_camera", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

                    String pkg = getPackageName();
                    // The icon chosen here shows the state before any tap; on a tap start
                    // updateMuteView overwrites it.
                    RemoteViews widgetView = new RemoteViews(pkg, R.layout.main);
                    if (Common.isMuted(WidgetService.this)) {
                        widgetView.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_mute_on);
                    } else {
                        widgetView.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_mute_off);
                    }

                    // The tap intent names this service (implicit service intents are refused
                    // from API 21) and carries the touch action that marks a tap.
                    Intent serviceIntent = new Intent(this, WidgetService.class);
                    serviceIntent.setAction(touchAction);
                    PendingIntent pending = PendingIntent.getService(this, 0, serviceIntent, 0);
                    widgetView.setOnClickPendingIntent(R.id.widgetview, pending);

                    // Runs before updateAppWidget so the view that is pushed already carries the
                    // icon updateMuteView chose.
                    if (touchAction.equals(intent.getAction())) {
                        updateMuteView(widgetView);
                    }
                    ComponentName widgetComponent = new ComponentName(pkg, WidgetProvider.class.getName());
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
                    // Replaces the views of every instance of WidgetProvider's widget with this
                    // one view.
                    widgetManager.updateAppWidget(widgetComponent, widgetView);

                }
                stopSelf();
            } catch (Exception e) {
                e.getStackTrace();
            }
        return START_STICKY;
    }

    /**
     * Handles a tap: starts OnOffService and sets the icon opposite to the state isMuted reported.
     * Example: muted gives widget_mute_off; not muted gives widget_mute_on, unless isConnectingUSB
     * is true, in which case the widget_mute_off icon set in onStartCommand stays.
     */
    private void updateMuteView(RemoteViews widgetView) {
        try {

            prefs = getSharedPreferences( "mute_camera", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

            if (Common.isMuted(this)) {
                try {
                    startService(new Intent(this.getApplicationContext(), OnOffService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
                widgetView.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_mute_off);
            } else {
                try {
                    startService(new Intent(this.getApplicationContext(), OnOffService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }

                if (!prefs.getBoolean("isConnectingUSB", false)) {
                    widgetView.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_mute_on);
                }

            }

            // stopSelf does not interrupt the caller, so onStartCommand still pushes the updated
            // view after this returns.
            stopSelf();

        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
