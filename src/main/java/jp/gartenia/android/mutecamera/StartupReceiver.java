/*
 * On any broadcast it receives, clears "mastermuting" in the shared "mute_camera" preferences,
 * then starts up to three services according to saved settings. Each service is started with
 * startForegroundService on Android 8.0 and later, and with startService below that. The three
 * checks are independent, so any combination of PopService, DetectService and NotifiService can
 * start.
 */
package jp.gartenia.android.mutecamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class StartupReceiver extends BroadcastReceiver {

    Context context = null;
    private SharedPreferences preferences = null;

    public StartupReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.context = context;
            preferences = context.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = preferences.edit();
            // mastermuting is reset to false before any service check, whatever happens
            // afterwards.
            editor.putBoolean("mastermuting", false);
            editor.apply();

            // Both running flags default to false, so PopService starts only when one of them was
            // saved as true and pop is also true.
            if(  preferences.getBoolean("app_betsu_jikkoutyuu",false)  ||  preferences.getBoolean("syudou_jikkoutyuu",false)   ) {//標準OFF
                if (preferences.getBoolean("pop", false)   ) {//標準OFF
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android8.0以上
                        context.startForegroundService(new Intent(this.context.getApplicationContext(), PopService.class));
                    }else{//Android7.1以下
                        context.startService(new Intent(this.context.getApplicationContext(), PopService.class));
                    }
                }
            }
            // DetectService starts only when app_betsu is true and detect_by_accessibility was
            // saved as false. With neither key saved, the defaults are true and true, so nothing
            // starts here.
            if (preferences.getBoolean("app_betsu", true)){
                if ( preferences.getBoolean("detect_by_accessibility", true)==false ){//アクセシビリティ非使用=常駐サービス使用
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android8.0以上
                        this.context.startForegroundService(new Intent(this.context.getApplicationContext(), DetectService.class));
                    }else{//Android7.1以下
                        context.startService(new Intent(this.context.getApplicationContext(), DetectService.class));
                    }
                }
            }
            // notifi_pattern defaults to 3, so only a saved 1 or 2 starts NotifiService; with no
            // saved value, 3 fails both comparisons and nothing starts.
            if (preferences.getInt("notifi_pattern", 3) == 1 || preferences.getInt("notifi_pattern", 3) == 2) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android8.0以上
                        this.context.startForegroundService(new Intent(this.context.getApplicationContext(), NotifiService.class));
                    }else{//Android7.1以下
                        context.startService(new Intent(this.context.getApplicationContext(), NotifiService.class));
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
