/*
 * Posts and keeps a foreground notification whose icon, labels and buttons follow the mute state
 * from Common.isMuted, and whose shape follows the mute_camera preferences. Each onStartCommand
 * reads those preferences and may stop the service according to notifi_pattern. On API 26 and up
 * it then registers a channel chosen by the priority setting. It fills one
 * NotificationCompat.Builder step by step: icon, priority, fixed fields, then one of three designs
 * picked by notifi_design, either standard actions or a custom RemoteViews layout. The built
 * notification goes to startForeground under id 111, which onDestroy cancels.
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
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

/**
 * A started, not bound, service: each new start rebuilds the whole notification from the current
 * preferences and mute state, so nothing from an earlier build is kept on screen.
 */
public class NotifiService extends Service  {

    /**
     * Assigned at the start of each onStartCommand and null before the first start.
     */
    private SharedPreferences prefs = null;
    /**
     * Channel used for priority 1 (IMPORTANCE_MIN) on API 26 and up, and for notifi_pattern 2
     * below 26.
     */
    String lowPriorityChannelId = "my_channel_id_02";
    /**
     * Channel used for priority 2 or 3 (IMPORTANCE_LOW) on API 26 and up, and for notifi_pattern 1
     * and 4 below 26.
     */
    String defaultChannelId = "my_channel_id_01";

    /**
     * Read once per start; every icon, label and color choice in onStartCommand branches on it.
     */
    boolean muted = false;


    public NotifiService() {

    }




    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public IBinder onBind( Intent intent ) {
        // Returning null means clients cannot bind, so the service runs only through start
        // requests.
        return null;
    }

    NotificationManager notificationManager ;

    @Override
    public void onDestroy () {
        super.onDestroy();
        {
            try{
                // The manager is fetched locally, so the cancel works even if no start ever set
                // the field.
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService( Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(111);
            }catch (Exception e){
                e.getStackTrace();
            }
        }

    }




    @Override
    @SuppressWarnings("deprecation")
    public int onStartCommand( Intent intent, int flags, int startId ) {

        // Opened in multi-process mode, which is deprecated and is why the method suppresses
        // deprecation warnings. Defaults used below: notifi_pattern 1, priority 3, notifi_design
        // 1, notifi_dark_theme false.
        prefs = getSharedPreferences("mute_camera", MODE_MULTI_PROCESS );


        muted = Common.isMuted(this);

        // Pattern 3 always stops the service, and pattern 4 stops it only while unmuted. From API
        // 26 the code below still runs after stopSelf and calls startForeground for this start;
        // below 26 the start ends here, as pattern 3 builds no notification there.
        if ( (prefs.getInt("notifi_pattern", 1) == 4 && muted == false) || prefs.getInt("notifi_pattern", 1) == 3){
            stopSelf();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return START_STICKY;
            }
        }



        // Kept in the field; on API 26 and up it also registers the channels below.
        notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE);

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel on each start does no harm, since the system keeps
            // the importance a channel already has; a change of priority takes effect by switching
            // to the other channel id, not by editing this one.
            if(prefs.getInt("priority", 3) == 2 || prefs.getInt("priority", 3) == 3){
                // 通知チャンネルの作成
                NotificationChannel defaultChannel = new NotificationChannel( defaultChannelId,
                        "Mute ON/OFF Control", android.app.NotificationManager.IMPORTANCE_LOW );

                // 通知チャンネルの説明
                defaultChannel.setDescription( "Mute ON/OFF Control" );

                // 通知時のライトの色
                defaultChannel.enableLights( false );
                defaultChannel.setLightColor( Color.RED );

                // 通知時のバイブレーション
                defaultChannel.setVibrationPattern( new long[]{ 0, 1000, 500, 1000 } );

                defaultChannel.enableVibration( false );

                defaultChannel.setShowBadge(false);

                notificationManager.createNotificationChannel( defaultChannel );
            }



            // Priority 1 gets its own channel at IMPORTANCE_MIN, which the system shows with less
            // prominence than the LOW channel above.
            if(prefs.getInt("priority", 3) == 1 ){
                // 通知チャンネルの作成
                NotificationChannel minChannel = new NotificationChannel( lowPriorityChannelId,
                        "Mute ON/OFF Control", android.app.NotificationManager.IMPORTANCE_MIN );

                // 通知チャンネルの説明
                minChannel.setDescription( "Mute ON/OFF Control" );

                // 通知時のライトの色
                minChannel.enableLights( false );
                minChannel.setLightColor( Color.RED );

                // 通知時のバイブレーション
                minChannel.setVibrationPattern( new long[]{ 0, 1000, 500, 1000 } );

                minChannel.enableVibration( false );

                minChannel.setShowBadge(false);

                notificationManager.createNotificationChannel( minChannel );
            }


        }

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            if(prefs.getInt("priority", 3) == 2 || prefs.getInt("priority", 3) == 3){
                // The builder's channel id must match a channel created above; for example the
                // default priority 3 gives my_channel_id_01.
                builder = new androidx.core.app.NotificationCompat.Builder(this, defaultChannelId);
            }


            if(prefs.getInt("priority", 3) == 1){
                builder = new androidx.core.app.NotificationCompat.Builder(this, lowPriorityChannelId);
            }


        }else{

            // A notifi_pattern of 3 never gets here, as its start has already ended above.
            if(prefs.getInt("notifi_pattern", 1) == 1 || prefs.getInt("notifi_pattern", 1) == 4){
                // NotificationCompat ignores the channel id below API 26, so these two branches
                // differ only through the priority set further down.
                builder = new androidx.core.app.NotificationCompat.Builder(this, defaultChannelId);
            }

            if(prefs.getInt("notifi_pattern", 1) == 2){
                builder = new androidx.core.app.NotificationCompat.Builder(this, lowPriorityChannelId);
            }

        }








        // The status bar icon shows the current state: statusbar_mute_on when muted,
        // statusbar_mute_off otherwise.
        if(muted == true) {
            builder.setSmallIcon(R.drawable.statusbar_mute_on);
        }


        if(muted != true) {
            builder.setSmallIcon(R.drawable.statusbar_mute_off);
        }




        // 通知の優先度
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The priority is set on the builder as well as on the channel. The mapping is 1 to
            // MIN, 2 to DEFAULT and 3 to MAX.
            if(prefs.getInt("priority", 3) == 1){
                // On API 26 and up the channel's importance decides how the notification appears;
                // for example the default priority 3 pairs the LOW channel with PRIORITY_MAX here.
                builder.setPriority( Notification.PRIORITY_MIN );
            }else if(prefs.getInt("priority", 3) == 2){
                builder.setPriority( Notification.PRIORITY_DEFAULT );
            }else if(prefs.getInt("priority", 3) == 3){
                builder.setPriority( Notification.PRIORITY_MAX );
            }


        }else{

            if(prefs.getInt("notifi_pattern", 1) == 1 || prefs.getInt("notifi_pattern", 1) == 4){
                // Example: below 26 the default pattern 1 gives PRIORITY_MAX, and pattern 2 gives
                // PRIORITY_MIN.
                builder.setPriority( Notification.PRIORITY_MAX );
            }

            if(prefs.getInt("notifi_pattern", 1) == 2){
                builder.setPriority( Notification.PRIORITY_MIN );
            }

        }





        // 通知のタイムスタンプ
        builder.setWhen( 0L );



        builder.setContentTitle( getString( R.string.app_name) );



        // Ongoing with no auto-cancel keeps the notification from being swiped away or removed on
        // tap; it leaves only when the service stops.
        builder.setOngoing( true );



        builder.setAutoCancel( false );



        // Each design is a separate if; a notifi_design other than 1, 2 or 3 leaves only the
        // title, icon, priority and fixed fields.
        if(prefs.getInt("notifi_design", 1) == 1){




            builder.setContentInfo("Mute ON/OFF Control");

            mainActivityIntent = new Intent(getApplicationContext(), MainActivityNew.class );
            // This and the settings intent below target the same activity with request code 0 and
            // flags 0, so the system treats them as one PendingIntent and both open
            // MainActivityNew.
            PendingIntent mainPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mainActivityIntent, 0);
            builder.setContentIntent(mainPendingIntent );

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Android 6.0 and up shows te126 as content text; older versions show the app
                // name.
                builder.setContentText( getString( R.string.te126) );
            }

            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                builder.setContentText( getString( R.string.app_name) );
            }



            // 対象インテントの作成
            toggleIntent = new Intent( getApplicationContext(), OnOffService.class );






            // Tapping the action starts OnOffService; its icon and label show the opposite of the
            // current state.
            PendingIntent togglePendingIntent = PendingIntent.getService(getApplicationContext(), 0, toggleIntent, 0 );





            if(muted != true) {
                // Unmuted shows the statusbar_mute_on icon with te127; muted shows
                // statusbar_mute_off with te128.
                builder.addAction( R.drawable.statusbar_mute_on, getString(R.string.te127), togglePendingIntent );
            }

            if(muted == true) {
                builder.addAction( R.drawable.statusbar_mute_off, getString(R.string.te128), togglePendingIntent );
            }






            settingsIntent = new Intent(getApplicationContext(), MainActivityNew.class );
            PendingIntent settingsPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, 0);
            builder.addAction(R.mipmap.notifi_setting, getString(R.string.te130), settingsPendingIntent);



            // The accent color is applied only in design 1.
            builder.setColor(Color.parseColor("#0079d2"));

        }


        if(prefs.getInt("notifi_design", 1) == 2){



            // Design 2 has three tap targets: view1 opens ResetActivity0, view2 opens
            // ResetActivity2, view3 opens MainActivityNew. The toggleIntent field is reused here
            // with a different target.
            toggleIntent = new Intent( getApplicationContext(), ResetActivity0.class );
            // Both activity intents use request code 0 but target different components, so they
            // stay distinct. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same
            // intent.
            PendingIntent unmutePendingIntent = PendingIntent.getActivity( getApplicationContext(), 0, toggleIntent,  PendingIntent.FLAG_CANCEL_CURRENT);

            reset2Intent = new Intent( getApplicationContext(), ResetActivity2.class );
            PendingIntent mutePendingIntent = PendingIntent.getActivity( getApplicationContext(), 0, reset2Intent,  PendingIntent.FLAG_CANCEL_CURRENT);




            settingsIntent = new Intent(getApplicationContext(),   MainActivityNew.class );
            PendingIntent settingsPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, 0);



            if(prefs.getBoolean("notifi_dark_theme", false) == false){
                // API 24 and 25 get the layout3 files and every other version layout2; the dark
                // theme picks the _dark variant of the same pair.
                if(Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25){
                    remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_layout3);
                }else{
                    remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_layout2);
                }

            }else{
                if(Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25){
                    remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_layout3_dark);
                }else{
                    remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_layout2_dark);
                }
            }

            remoteViews.setOnClickPendingIntent(R.id.view1, unmutePendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.view2, mutePendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.view3, settingsPendingIntent);


            // The labels run the reverse of design 1's action: muted shows te127, unmuted te128.
            // The two image views swap between the 2 and 3 drawables (20 and 30 in dark), so each
            // state shows a different pair.
            if(prefs.getBoolean("notifi_dark_theme", false) == false){
                if(muted == true){
                    remoteViews.setTextViewText(R.id.text0,getString(R.string.te127));
                    remoteViews.setImageViewResource(R.id.img_view1, R.drawable.statusbar_mute_off2);
                    remoteViews.setImageViewResource(R.id.img_view2, R.drawable.statusbar_mute_on3);
                }else{
                    remoteViews.setTextViewText(R.id.text0,getString(R.string.te128));
                    remoteViews.setImageViewResource(R.id.img_view1, R.drawable.statusbar_mute_off3);
                    remoteViews.setImageViewResource(R.id.img_view2, R.drawable.statusbar_mute_on2);
                }

            }else{
                if(muted == true){
                    remoteViews.setTextViewText(R.id.text0,getString(R.string.te127));
                    remoteViews.setImageViewResource(R.id.img_view1, R.drawable.statusbar_mute_off20);
                    remoteViews.setImageViewResource(R.id.img_view2, R.drawable.statusbar_mute_on30);
                }else{
                    remoteViews.setTextViewText(R.id.text0,getString(R.string.te128));
                    remoteViews.setImageViewResource(R.id.img_view1, R.drawable.statusbar_mute_off30);
                    remoteViews.setImageViewResource(R.id.img_view2, R.drawable.statusbar_mute_on20);
                }
            }



            // Replaces the standard content view with this layout, so the title and text set
            // earlier are not what this design shows.
            builder.setContent( remoteViews );

        }




        // Design 3 has one toggle target, view1, which starts OnOffService, plus view3 for
        // settings. FLAG_CANCEL_CURRENT replaces any earlier toggle PendingIntent, including the
        // flag-0 one from design 1.
        if(prefs.getInt("notifi_design", 1) == 3) {


            toggleIntent = new Intent(getApplicationContext(), OnOffService.class);
            PendingIntent togglePendingIntent = PendingIntent.getService(getApplicationContext(), 0, toggleIntent, PendingIntent.FLAG_CANCEL_CURRENT);


            settingsIntent = new Intent(getApplicationContext(), MainActivityNew.class);
            PendingIntent settingsPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, 0);


            if (prefs.getBoolean("notifi_dark_theme", false) == false) {

                // With the light theme, API 19 and below still use the dark layout; the dark theme
                // always does.
                if (Build.VERSION.SDK_INT <= 19) {
                    remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_layout2_new_dark);
                } else {
                    remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_layout2_new_light);
                }

            } else {
                remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_layout2_new_dark);
            }

            remoteViews.setOnClickPendingIntent(R.id.view1, togglePendingIntent);

            remoteViews.setOnClickPendingIntent(R.id.view3, settingsPendingIntent);


            // Muted gives a blue text0 with te127 and the button label te002; unmuted gives a grey
            // text0 with te128 and te001.
            if (muted == true) {


                remoteViews.setTextColor(R.id.text0, Color.parseColor("#3790d8"));
                remoteViews.setTextViewText(R.id.text0, getString(R.string.te127));
                remoteViews.setTextViewText(R.id.button_text, getString(R.string.te002));

            } else {

                remoteViews.setTextColor(R.id.text0, Color.parseColor("#9d9d9d"));
                remoteViews.setTextViewText(R.id.text0, getString(R.string.te128));
                remoteViews.setTextViewText(R.id.button_text, getString(R.string.te001));

            }


            builder.setContent(remoteViews);



        }



        // The id 111 must match the cancel in onDestroy so the notification is removed when the
        // service stops. builder.build() must run after every setter above.
        startForeground(111,  builder.build());


        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // argument is never read, so a restart with a null intent takes the same path.
        return START_STICKY;

    }







    /**
     * The builder, intents and views are fields reassigned on each start; only the values from the
     * latest start describe the posted notification.
     */
    Intent mainActivityIntent;
    androidx.core.app.NotificationCompat.Builder builder;
    Intent settingsIntent;
    Intent toggleIntent;
    Intent reset2Intent;
    RemoteViews remoteViews;






}
