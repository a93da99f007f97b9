/*
 * Drives a second widget that shows and flips the app_betsu preference. Each start draws
 * R.layout.main2 with an on or off icon taken from that flag, makes a tap restart this service
 * with touchAction, and on a tap runs handleAppToggle before pushing the view to WidgetProvider2's
 * widgets. Turning the flag on needs the permission picked by detect_by_accessibility: either an
 * enabled accessibility service of this package, or the usage stats app op, in which case
 * DetectService is also started. As in WidgetService, a foreground notification is posted on O and
 * later, and the service stops itself after each update.
 */
package jp.gartenia.android.mutecamera;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

public class WidgetService2 extends Service{

    /**
     * Compared with each start intent's action; only the click intent built in onStartCommand
     * carries it.
     */
    private static String touchAction = "jp.gartenia.android.mutecamera.intent.ACTION_WIDGET_TOUCH2";
    String channelId = "my_channel_id_0111111";
    androidx.core.app.NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    Intent settingsIntent;
    private SharedPreferences prefs = null;
    boolean accessibilityEnabled = false;
    /**
     * Matched as a substring against each enabled accessibility service entry in
     * checkAccessibilityEnabled.
     */
    String appPackage = "jp.gartenia.android.mutecamera";

    /**
     * True only when the usage stats app op is MODE_ALLOWED for this uid and package;
     * MODE_DEFAULT, MODE_IGNORED or MODE_ERRORED all give false. checkOpNoThrow reports errors as
     * a mode instead of throwing.
     */
    @TargetApi(19)
    public boolean hasUsageStatsPermission() {
        boolean hasPermission = false;
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int opMode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
        hasPermission = opMode == AppOpsManager.MODE_ALLOWED;
        return hasPermission;
    }

    /**
     * Uses the same channel id and notification id 999 as WidgetService, so posting here replaces
     * that notification rather than adding a second one.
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

    /**
     * Sets the accessibilityEnabled field and returns it. Example: with ACCESSIBILITY_ENABLED at 1
     * and the list "a/b:jp.gartenia.android.mutecamera/x", splitting on ':' gives two entries; the
     * second contains appPackage, so the result is true. If the global switch is not 1, or the
     * list is null and so read as empty, the result stays false.
     */
    public boolean checkAccessibilityEnabled() {

        accessibilityEnabled = false;

        try {
            ContentResolver resolver = getContentResolver();

            if (Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1) {
                String str = Settings.Secure.getString(resolver, android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                if (str != null) {
                    splitter.setString(str);
                } else {
                    splitter.setString("");
                }

                while (splitter.hasNext()) {
                    String componentName = splitter.next();

                    if (componentName.contains(appPackage)) {
                        accessibilityEnabled = true;
                    }
                }
            }

            return accessibilityEnabled;

        } catch (Exception e) {
            // After an exception the field keeps whatever value it held when the throw happened,
            // and that value is returned.
            e.getStackTrace();
        }
        return accessibilityEnabled;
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

            // Foreground promotion comes first, so it still happens when the widget update throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setupForegroundNotification();
            }

            try {
                // A null intent skips the update; stopSelf still runs.
                if (intent != null) {

                    prefs = getSharedPreferences("mute_camera", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

                    String pkg = getPackageName();
                    RemoteViews widgetView = new RemoteViews(pkg, R.layout.main2);

                    // When app_betsu has never been written it reads as true, so the on icon is
                    // shown.
                    if (prefs.getBoolean("app_betsu", true)) {
                        widgetView.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_app_on);
                    } else {
                        widgetView.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_app_off);
                    }
                    Intent serviceIntent = new Intent(this, WidgetService2.class);
                    serviceIntent.setAction(touchAction);
                    PendingIntent pending = PendingIntent.getService(this, 0, serviceIntent, 0);
                    widgetView.setOnClickPendingIntent(R.id.widgetview, pending);

                    // Must run before updateAppWidget so the pushed view carries the icon and flag
                    // handleAppToggle just set.
                    if (touchAction.equals(intent.getAction())) {
                        handleAppToggle(widgetView); // アプリ別設定ON/OFF切り替え処理
                    }

                    ComponentName widgetComponent = new ComponentName(pkg, WidgetProvider2.class.getName());
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
                    widgetManager.updateAppWidget(widgetComponent, widgetView);
                }
                stopSelf();
            } catch (Exception e) {
                e.getStackTrace();
            }
        return START_STICKY;
    }

    /**
     * Flips app_betsu on a tap. Turning it off always goes ahead; turning it on goes ahead only
     * when the permission for the current detection mode is present. Otherwise a toast is shown,
     * and both the false flag and the off icon from onStartCommand stay.
     */
    private void handleAppToggle(RemoteViews widgetView) {
        try {

            prefs = getSharedPreferences( "mute_camera", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            // Called for its effect on the accessibilityEnabled field, which the branch below
            // reads; the field is reset to false at the start of each call.
            checkAccessibilityEnabled();

            if (!prefs.getBoolean("app_betsu", true)) {
                // ONに変更

                if (prefs.getBoolean("detect_by_accessibility", true)) {

                    // In accessibility mode, enabling needs an accessibility service of this
                    // package to be on; no service is started here.
                    if (!accessibilityEnabled) {
                        Toast.makeText(this.getApplicationContext(), getString(R.string.te200000), Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            Toast.makeText(this.getApplicationContext(), getString(R.string.te200001), Toast.LENGTH_LONG).show();

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("app_betsu", true);
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so later reads in this process already see true.
                            editor.apply();
                            widgetView.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_app_on);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                } else {

                    // In usage stats mode the flag is enabled only with the app op granted, and
                    // DetectService is started as well.
                    if (!hasUsageStatsPermission()) {
                        Toast.makeText(this.getApplicationContext(), getString(R.string.te200000), Toast.LENGTH_LONG).show();
                    } else {
                        try {

                            Toast.makeText(this.getApplicationContext(), getString(R.string.te200001), Toast.LENGTH_LONG).show();
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("app_betsu", true);
                            editor.apply();
                            widgetView.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_app_on);

                            try {
                                // Runs after the flag is saved as true; a failure to start is
                                // caught here, so the saved flag and icon change still stand.
                                startService(new Intent(this.getApplicationContext(), DetectService.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }

                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }

            } else {

                try {
                    Toast.makeText(this.getApplicationContext(), getString(R.string.te200002), Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("app_betsu", false);
                    editor.apply();
                    widgetView.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_app_off);

                    // DetectService is stopped only in usage stats mode, the same mode in which
                    // turning the flag on starts it; in accessibility mode nothing is stopped.
                    if (!prefs.getBoolean("detect_by_accessibility", true)) {
                        try {
                            stopService(new Intent(this.getApplicationContext(), DetectService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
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
