/*
 * Polls the foreground app every 700 ms. When per-app mode is on, it calls Common.mute on entering
 * an app whose package key is stored as true in the "mute_camera" preferences, and Common.unmute
 * on leaving it, either at once or after a delay. onStartCommand registers the ScreenReceiver and
 * starts the poll timer. It then either goes foreground with a minimum-importance notification or
 * stops itself when "detect_by_accessibility" is set. The Timer thread only posts to a Handler, so
 * the preference reads, the delayPending and "app_betsu_jikkoutyuu" flags and the mute calls all
 * run on the Handler's thread.
 */
package jp.gartenia.android.mutecamera;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public class DetectService extends Service implements ShortcutActionListener {

    /**
     * Intent behind the notification's tap action; it is only set on API 26 and later and stays
     * null on older releases.
     */
    Intent settingsIntent;
    NotificationCompat.Builder notificationBuilder;

    /**
     * Empty; it can be reached because onUnbind returns true.
     */
    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Reads the usage events of the last 10000 ms and keeps overwriting the result with each
     * MOVE_TO_FOREGROUND package, so the newest one wins: events for A then B give B. With no such
     * event in the window, for example after the user has stayed in one app for more than 10 s, it
     * returns lastPackage, so the poll sees no change.
     */
    @TargetApi(21)
    public String getForegroundPackage() {

        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();

        UsageEvents uEvents = usageStatsManager.queryEvents(time - (10000), time);
        String resultPackageName = null;

        if (uEvents != null) {
            while (uEvents.hasNextEvent()) {
                try {
                    UsageEvents.Event event = new UsageEvents.Event();
                    uEvents.getNextEvent(event);

                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        resultPackageName = event.getPackageName();
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
        if (resultPackageName == null) {
            // lastPackage starts as "test" and is only assigned from this method's results, so a
            // window without events repeats the last known package.
            resultPackageName = lastPackage;
        }

        return resultPackageName;
    }

    /**
     * Channel id shared by the channel created below and the notification builder, so both must
     * use this same field.
     */
    String channelId = "my_channel_id_0111111";

    /**
     * Puts the service in the foreground under notification id 999; a second call reuses that id,
     * so it replaces the notification rather than adding one. On API 26 and later it first creates
     * the channel at IMPORTANCE_MIN with lights and vibration off, then adds a title, text and a
     * tap action that opens NotifiSettingActivity100; older releases get only the icon.
     */
    public void startForegroundNotification() {

        String channelName = getString(R.string.ff2);
        String channelDescription = getString(R.string.ff3);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(channelDescription);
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

        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setWhen(0);
        notificationBuilder.setSmallIcon(R.drawable.detect_notifi_icon);
        // PRIORITY_MIN keeps the notification quiet on releases that predate
        // channels.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationBuilder.setContentTitle((getString(R.string.ff4)));
            notificationBuilder.setContentText((getString(R.string.ff5)));
            settingsIntent = new Intent(getApplicationContext(), NotifiSettingActivity100.class);
            PendingIntent settingsPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, 0);
            notificationBuilder.setContentIntent(settingsPendingIntent);
        }


        startForeground(999, notificationBuilder.build());
    }

    /**
     * Only set in onStartCommand; the poll task reads it on every tick.
     */
    private SharedPreferences prefs = null;
    NotificationManager notificationManager;
    private Handler delayHandler;
    /**
     * True from the moment restoreRunnable is posted until it runs, so a mute in between knows a
     * restore may still be queued.
     */
    boolean delayPending = false;
    /**
     * Delayed restore step that unmutes and clears delayPending; it is one shared instance, so
     * removeCallbacks with it cancels whichever restore is queued.
     */
    private final Runnable restoreRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Common.unmute(getApplicationContext(), false);
                delayPending = false;
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    };

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Read again on every start command.
        prefs = getSharedPreferences("mute_camera", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        try {
            // The same receiver instance gets screen-on and screen-off through two registrations;
            // the null check keeps later start commands from registering it again.
            if (screenReceiver == null) {

                screenReceiver = new ScreenReceiver(this);

                IntentFilter on = new IntentFilter(Intent.ACTION_SCREEN_ON);
                registerReceiver(screenReceiver, on);

                IntentFilter off = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                registerReceiver(screenReceiver, off);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        // A timer already running from an earlier start or from onAction is kept rather than
        // doubled.
        if (timer == null) {
            startTimer();
        }

        // The default true means accessibility detection, so the service stops itself; onDestroy
        // then cancels the timer started just above.
        if (!prefs.getBoolean("detect_by_accessibility", true)) {
            startForegroundNotification();
        } else {
            stopSelf();
        }

        // START_STICKY asks the system to recreate the service after it is killed; the intent,
        // which may then be null, is never read here.
        return START_STICKY;
    }

    /**
     * Null whenever no poll is scheduled; after cancel it is set back to null because a cancelled
     * Timer cannot be scheduled again.
     */
    Timer timer;
    /**
     * The placeholder "test" makes the first poll count as a change.
     */
    String currentPackage = "test";
    String lastPackage = "test";
    Handler handler;

    /**
     * The Handler binds to the calling thread's looper, the main thread when called from
     * onStartCommand, so the posted work runs there while the Timer thread only posts. Ticks start
     * at once and repeat every 700 ms.
     */
    public void startTimer() {
        try {
            handler = new Handler();
            timer = new Timer();
            TimerTask pollTask = new TimerTask() {
                @Override
                public void run() {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // No per-app handling while "syudou_jikkoutyuu" is true or
                                    // "app_betsu" is false.
                                    if (!prefs.getBoolean("syudou_jikkoutyuu", false)) {

                                        if (prefs.getBoolean("app_betsu", false)) {


                                            currentPackage = getForegroundPackage();

                                            // Acts only on a change of package, so staying in one
                                            // app costs one event query per tick and no preference
                                            // writes.
                                            if (!currentPackage.equals(lastPackage)) {
                                                lastPackage = currentPackage;


                                                // A package counts as listed only when its key
                                                // exists and is true; a key stored as false takes
                                                // the same path as a missing key below.
                                                if (prefs.contains(currentPackage)) {
                                                    if (prefs.getBoolean(currentPackage, false)) {

                                                        SharedPreferences.Editor editor = prefs.edit();
                                                        // Records that this service muted, so the leave
                                                        // branches only unmute after a mute from here.
                                                        editor.putBoolean("app_betsu_jikkoutyuu", true);
                                                        editor.apply();

                                                        if (!prefs.getBoolean("delay", true)) {
                                                            Common.mute(getApplicationContext(), false);
                                                        } else {

                                                            // Cancels a restore still queued from leaving a
                                                            // previous listed app. Without it, that restore
                                                            // would unmute in the middle of this app. Example:
                                                            // leave app A with delay_time 3 and enter listed app
                                                            // C 2 s later; the restore due at 3 s is removed
                                                            // before muting.
                                                            if (delayPending) {
                                                                try {
                                                                    delayHandler.removeCallbacks(restoreRunnable);
                                                                } catch (Exception e) {
                                                                    e.getStackTrace();
                                                                }
                                                            }

                                                            Common.mute(getApplicationContext(), false);

                                                        }

                                                    } else {

                                                        // Leaving a listed app: the flag is cleared, then
                                                        // unmute runs at once when "delay" is false, or
                                                        // restoreRunnable runs after delay_time seconds,
                                                        // default 3, that is 3 × 1000 = 3000 ms.
                                                        if (prefs.getBoolean("app_betsu_jikkoutyuu", false)) {

                                                            SharedPreferences.Editor editor = prefs.edit();
                                                            editor.putBoolean("app_betsu_jikkoutyuu", false);
                                                            editor.apply();

                                                            if (!prefs.getBoolean("delay", true)) {
                                                                Common.unmute(getApplicationContext(), false);
                                                            } else {

                                                                try {
                                                                    delayPending = true;
                                                                    // Created on the poll's Handler thread, so the
                                                                    // restore also runs there.
                                                                    delayHandler = new Handler();
                                                                    delayHandler.postDelayed(restoreRunnable, prefs.getInt("delay_time", 3) * 1000);
                                                                } catch (Exception e) {
                                                                    e.getStackTrace();
                                                                }

                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // Same leave handling for a package that has no key
                                                    // at all.
                                                    if (prefs.getBoolean("app_betsu_jikkoutyuu", false)) {

                                                        SharedPreferences.Editor editor = prefs.edit();
                                                        editor.putBoolean("app_betsu_jikkoutyuu", false);
                                                        editor.apply();

                                                        if (!prefs.getBoolean("delay", true)) {
                                                            Common.unmute(getApplicationContext(), false);
                                                        } else {

                                                            try {
                                                                delayPending = true;
                                                                delayHandler = new Handler();
                                                                delayHandler.postDelayed(restoreRunnable, prefs.getInt("delay_time", 3) * 1000);
                                                            } catch (Exception e) {
                                                                e.getStackTrace();
                                                            }

                                                        }
                                                    }

                                                }

                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }
                        });
                }
            };
            timer.schedule(pollTask, 0, 700);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind for later binds instead of onBind.
        return true;
    }

    /**
     * Carries no methods; binding clients get only the binder itself.
     */
    public class LocalBinder extends Binder {
    }

    /**
     * ShortcutActionListener callback that resumes polling if it had been cancelled.
     */
    @Override
    public void onAction() {
        try {
            if (timer == null) {
                startTimer();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onDismiss() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If onStartCommand never ran, screenReceiver is null and the call throws into the
            // catch.
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    ScreenReceiver screenReceiver;
}
