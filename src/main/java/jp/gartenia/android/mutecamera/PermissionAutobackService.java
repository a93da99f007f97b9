/*
 * Runs in the foreground while the user is away granting a permission, polling every 700 ms; once
 * the permission is seen, it reopens MainActivityNew and stops. onStartCommand picks one check
 * from its extras: overlay permission, an enabled accessibility service of this package, or
 * usage-stats access. The three start methods share one timer and one handler, and each timer tick
 * posts the check onto the handler's thread, so the check, the timer cancel and the activity
 * launch all run there. A successful accessibility or usage-stats check with the save extra also
 * writes app_betsu = true to the mute_camera preferences, and onDestroy cancels any timer still
 * running.
 */
package jp.gartenia.android.mutecamera;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PermissionAutobackService extends Service {

    static boolean detected = false;
    static boolean overlayGranted = true;
    Timer timer;
    Handler handler;
    private SharedPreferences prefs = null;
    NotificationManager notificationManager;
    Intent settingsIntent;
    androidx.core.app.NotificationCompat.Builder builder;
    String channelId = "my_channel_id_0111111";
    boolean overlayMode = false;
    /**
     * These defaults match the onStartCommand extras: with no extras, the service polls for the
     * accessibility service and saves nothing.
     */
    boolean detectByAccessibility = true;
    boolean save = false;

    /**
     * Holds the last result of isAccessibilityEnabled and is reset to false at the start of each
     * call; it is static, so it is shared across instances in the process.
     */
    static boolean accessibilityEnabled = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean hasUsageStatsPermission()
    {
        AppOpsManager appOps = (AppOpsManager)getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
        // read as not granted.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }


    public void startForegroundNotification(){

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // IMPORTANCE_MIN keeps the notification silent and collapsed. Creating a channel with
            // an id that already exists does not reset settings the user has changed, so running
            // this on every start keeps the user's choices.
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.ff2), NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(getString(R.string.ff3));
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }

        try{
            builder = null;
            settingsIntent = null;
        }catch (Exception e){
            e.getStackTrace();
        }

        builder = new androidx.core.app.NotificationCompat.Builder(this, channelId);

        builder.setWhen(0);

        builder.setSmallIcon(R.drawable.detect_notifi_icon);

        builder.setPriority(Notification.PRIORITY_MIN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setContentTitle(getString(R.string.ff4));
            builder.setContentText(getString(R.string.ff5));

            // Tapping the notification opens NotifiSettingActivity100, which jumps to this
            // channel's settings page.
            settingsIntent = new Intent(getApplicationContext(), NotifiSettingActivity100.class);
            final PendingIntent settingsPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, 0);

            builder.setContentIntent(settingsPendingIntent);

        }

        Notification m = builder.build();

        // Called from onStartCommand before polling begins, so the service is already in the
        // foreground while the user is in the settings screens.
        startForeground(999, m);

    }

    public void startAccessibilityPolling(){

        try{

            // A Handler built with no Looper uses the calling thread's Looper; onStartCommand runs
            // on the main thread, so the posted checks run there too.
            handler = new Handler();

            // A timer left from an earlier start is cancelled, so only one poll runs.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // Delay 0 and period 700 ms: the first check runs at once, then again about every 700
            // ms until one succeeds.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Timer ticks run on the Timer's own thread; posting moves the check and the
                    // field updates onto the handler's thread.
                    handler.post(new Runnable() {
                        public void run() {

                            try{
                                if (isAccessibilityEnabled() ) {

                                    detected = false;

                                    // タイマーを停止
                                    if (timer != null) {
                                        // Cancelling stops further ticks, and the null lets
                                        // onDestroy and later start calls skip a second cancel.
                                        timer.cancel();
                                        timer = null;
                                    }

                                    // The save extra decides whether success is recorded as
                                    // app_betsu = true; apply writes to disk in the background.
                                    if (save) {
                                        prefs = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
                                        SharedPreferences.Editor editor = prefs.edit();

                                        editor.putBoolean("app_betsu", true);
                                        editor.apply();

                                    }

                                    Intent it = new Intent(getApplicationContext(), MainActivityNew.class);
                                    // A service is not an Activity, so starting an activity from
                                    // here needs NEW_TASK.
                                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(it);

                                    stopSelf();

                                }

                            }catch(Exception e){
                                e.getStackTrace();
                            }
                        }
                    });
                }
            }, 0, 700);
        }catch(Exception e){
            e.getStackTrace();
        }
    }

    /**
     * Same polling loop as startAccessibilityPolling, but success here means usage-stats access as
     * reported by hasUsageStatsPermission.
     */
    public void startUsageStatsPolling(){

        try{

            handler = new Handler();

            // A timer left from an earlier start is cancelled, so only one poll runs.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    handler.post(new Runnable() {
                        public void run() {

                            try{
                                if (hasUsageStatsPermission() ) {

                                    detected = false;

                                    // タイマーを停止
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }

                                    if (save) {
                                        prefs = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
                                        SharedPreferences.Editor editor = prefs.edit();

                                        editor.putBoolean("app_betsu", true);
                                        editor.apply();

                                    }

                                    Intent it = new Intent(getApplicationContext(), MainActivityNew.class);
                                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(it);

                                    stopSelf();

                                }

                            }catch(Exception e){
                                e.getStackTrace();
                            }
                        }
                    });
                }
            }, 0, 700);
        }catch(Exception e){
            e.getStackTrace();
        }
    }

    /**
     * Overlay variant: it does not write app_betsu, and like the others it stops the service after
     * success.
     */
    public void startOverlayPolling(){

        try{
            handler = new Handler();

            // A timer left from an earlier start is cancelled, so only one poll runs.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    handler.post(new Runnable() {
                        public void run() {

                            try{

                                // Below API 23, canDrawOverlays always returns true, so the first
                                // tick already succeeds.
                                if (canDrawOverlays()) {
                                    detected = false;

                                    // タイマーを停止
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }

                                    Intent it = new Intent(getApplicationContext(), MainActivityNew.class);
                                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(it);

                                    stopSelf();

                                }

                            }catch(Exception e){
                                e.getStackTrace();
                            }
                        }
                    });
                }
            }, 0, 700);
        }catch(Exception e){
            e.getStackTrace();
        }
    }

    public boolean isAccessibilityEnabled() {

        accessibilityEnabled = false;

        try {
            ContentResolver cResolver = getContentResolver();
            int result;
            // ACCESSIBILITY_ENABLED is the global switch. Any value other than 1, including a
            // missing value read as 0, returns false without reading the service list.
            result = Settings.Secure.getInt(cResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0);

            if (result == 1) {
                // The list joins enabled services with ':', as in "a.b/.Svc:c.d/.Other". Any entry
                // containing this app's package name, such as c.d/.Other for package c.d, sets the
                // result to true.
                String services = Settings.Secure.getString(cResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

                // A missing list is treated as empty, which yields no entries and a false result.
                if (services == null) {
                    services = "";
                }

                splitter.setString(services);

                for (String str : splitter) {

                    if (str.contains(getPackageName())) {
                        accessibilityEnabled = true;
                    }

                }
            } else {
                return accessibilityEnabled;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        return accessibilityEnabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            if (timer != null) {
                // Stops the poll when the service is destroyed from outside before any check
                // succeeded.
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        prefs = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

        // On API 26 and later, the foreground notification is posted before the extras are read
        // and polling starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }

        // The extras decide the check. overlay = true wins; otherwise detect_by_accessibility,
        // which defaults to true, picks accessibility over usage stats. Example: overlay false
        // with detect_by_accessibility false runs startUsageStatsPolling.
        overlayMode = intent.getBooleanExtra("overlay", false);

        detectByAccessibility = intent.getBooleanExtra("detect_by_accessibility", true);

        // save defaults to false, so only a caller that sets it gets app_betsu written on success.
        save = intent.getBooleanExtra("save", false);

        if (overlayMode == true) {
            startOverlayPolling();
        } else {
            if (detectByAccessibility == true) {
                startAccessibilityPolling();
            } else {
                startUsageStatsPolling();
            }
        }

        // With NOT_STICKY, a killed service is not restarted with a null intent, which the extra
        // reads above depend on not receiving.
        return START_NOT_STICKY;
    }


    public boolean canDrawOverlays() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(this)) {
                // Before API 23 the overlay permission comes with install, so it counts as
                // granted.
                overlayGranted = false;
            }else{
                overlayGranted = true;
            }
        } else {
            overlayGranted = true;
        }

        return overlayGranted;
    }



}
