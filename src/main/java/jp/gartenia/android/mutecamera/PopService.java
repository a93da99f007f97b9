/*
 * Shows a small image in a window floating at the bottom-left of the screen for as long as the
 * service runs. Each start first checks the overlay permission and stops the service if it is
 * missing. With the permission, it goes foreground on the shared channel. Only on the first start,
 * it inflates one of two layouts chosen by the pop_pattern preference, adds it as a window that
 * takes no input, and slides the image in from the left. onDestroy slides the image out and
 * removes the window 300 ms later; view, windowManager and imageView carry the window from start
 * to destroy.
 */
package jp.gartenia.android.mutecamera;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class PopService extends Service {

    View view = null;
    WindowManager windowManager = null;
    WindowManager.LayoutParams layoutParams = null;
    LayoutInflater inflater = null;
    ImageView imageView;
    /**
     * Becomes true when the slide-in animation is started, 100 ms after the window is added.
     */
    boolean viewShown;
    String channelId = "my_channel_id_0111111";
    Intent settingsIntent;
    androidx.core.app.NotificationCompat.Builder builder;
    private SharedPreferences prefs = null;
    NotificationManager notificationManager;
    /**
     * Starts true, so below API 23, where checkOverlayPermission does not touch it, the permission
     * check always passes.
     */
    boolean overlayGranted = true;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void startForegroundNotification(){

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Same channel as PermissionAutobackService. Creating it again with an existing id
            // keeps any settings the user changed.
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
            // channel's settings.
            settingsIntent = new Intent(getApplicationContext(), NotifiSettingActivity100.class);
            final PendingIntent settingsPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, 0);

            builder.setContentIntent(settingsPendingIntent);

        }

        Notification m = builder.build();

        startForeground(999, m);

    }

    public void checkOverlayPermission() {

        //marshmellow以降のみ
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(this)) {
                overlayGranted = false;
            }else{
                overlayGranted = true;
            }
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try{
            if (imageView != null){
                // Slides the image out to the left over 300 ms while the window is still attached.
                YoYo.with(Techniques.SlideOutLeft)
                        .duration(300)
                        .playOn(imageView);
            }
        }catch (Exception e){
            e.getStackTrace();
        }

        // Removal waits the same 300 ms so the slide-out finishes first. If the view was never
        // added, for instance after a denied permission, removeView throws and the catch swallows
        // it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    windowManager.removeView(view);
                }catch(Exception e){
                    e.getStackTrace();
                }
            }
        }, 300);

    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Without the overlay permission, the service stops itself and shows nothing.
        checkOverlayPermission();
        if(overlayGranted) {

            startForegroundNotification();

            prefs = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

            // inflater is set only here, so a null inflater marks the first start. Later starts
            // only refresh the notification and add no second window.
            if (inflater == null) {

                inflater = (LayoutInflater.from(this));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26, apps must use TYPE_APPLICATION_OVERLAY for such windows, and
                    // TYPE_SYSTEM_ALERT is the older type. The flags make the window take neither
                    // focus nor touches, so taps pass through to whatever lies beneath.
                    layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);

                } else {
                    layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);

                }

                // With no x or y offset set, the window sits in the bottom-left corner.
                layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;

                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                try {
                    // A pop_pattern of 1, or no stored value, picks quick_search, and 2 picks
                    // quick_search2. A stored value of another type makes getInt throw
                    // ClassCastException, and the catch falls back to quick_search.
                    if (prefs.getInt("pop_pattern", 1) == 1) {
                        view = inflater.inflate(R.layout.quick_search, null);
                    } else if (prefs.getInt("pop_pattern", 1) == 2) {
                        view = inflater.inflate(R.layout.quick_search2, null);
                    }
                } catch (Exception e) {
                    view = inflater.inflate(R.layout.quick_search, null);
                    e.getStackTrace();
                }
                windowManager.addView(view, layoutParams);

                imageView = view.findViewById(R.id.quick_img);

                try {
                    // A zero-length slide-out puts the image off-screen at once, so it is hidden
                    // before the slide-in. After 100 ms the 400 ms slide-in runs, ending about 500
                    // ms after the window was added.
                    YoYo.with(Techniques.SlideOutLeft)
                            .duration(0)
                            .playOn(imageView);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            YoYo.with(Techniques.SlideInLeft)
                                    .duration(400)
                                    .playOn(imageView);
                            viewShown = true;
                        }
                    }, 100);
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }

        }else{
            stopSelf();
        }

        // On a sticky restart the intent may be null, which is harmless here because this method
        // never reads it.
        return START_STICKY;
    }

    public PopService() {
        // Slide-out animation followed by stopping the service; created but never scheduled
        new Runnable() {
            public void run() {
                YoYo.with(Techniques.SlideOutLeft)
                        .duration(200)
                        .playOn(imageView);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf();
                    }
                }, 200);
            }
        };
    }

}
