/*
 * Runs after this app's package is replaced and ignores intents with any other action. It first
 * saves a model-dependent "mute_method" when none exists. It then starts PopService, DetectService
 * and NotifiService under the same preference conditions that StartupReceiver uses. Unlike
 * StartupReceiver, it leaves "mastermuting" untouched.
 */
package jp.gartenia.android.mutecamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class UpdateBroadcastReceiver extends BroadcastReceiver {
    Context context;
    private SharedPreferences preferences = null;
    public UpdateBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            this.context = context;
            //mute_method未設定なら機種に応じた初期値を設定
            preferences = context.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
            // contains is checked so an existing choice is never overwritten; only a missing key
            // is filled. Models whose Build.MODEL contains the checked substring get 2, all others
            // get 1. This block sits outside the try, so an exception here propagates out of
            // onReceive and no service starts.
            if (  preferences.contains("mute_method") == false  ){
                SharedPreferences.Editor editor = preferences.edit();
                if (Build.MODEL.contains("Pixel")) {
                    editor.putInt("mute_method", 2);
                }else{
                    editor.putInt("mute_method", 1);
                }
                editor.apply();
            }

            try {
                // Both running flags default to false, so PopService starts again only when a mode
                // was saved as running and pop is true.
                if (preferences.getBoolean("app_betsu_jikkoutyuu", false) || preferences.getBoolean("syudou_jikkoutyuu", false)) {//手動モード実行中かアプリモード実行中なら
                    if (preferences.getBoolean("pop", false)) {//事前popをONにしていたら
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//android8.0以上なら
                            this.context.startForegroundService(new Intent(this.context.getApplicationContext(), PopService.class));//PopService開始
                        } else {//android7.1以下なら
                            context.startService(new Intent(this.context.getApplicationContext(), PopService.class));//PopService開始
                        }
                    }
                }

                if (preferences.getBoolean("app_betsu", true)) {//アプリモードを設定保存済みなら

                    // As in the boot path, detect_by_accessibility must have been saved as false
                    // for DetectService to start, because its default is true.
                    if ( preferences.getBoolean("detect_by_accessibility", true)==false ){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//android8.0以上なら
                            this.context.startForegroundService(new Intent(this.context.getApplicationContext(), DetectService.class));//アプリモード検知用サービス開始
                        } else {//android7.1以下なら
                            context.startService(new Intent(this.context.getApplicationContext(), DetectService.class));//アプリモード検知用サービス開始
                        }
                    }
                }

                // notifi_pattern defaults to 3, so NotifiService starts only for a saved 1 or 2.
                // The inner try keeps a failure here separate from the service starts above.
                if (preferences.getInt("notifi_pattern", 3) == 1 || preferences.getInt("notifi_pattern", 3) == 2) {//notifi_patternが1か2なら（アプリモード実行中であろうとなかろうと）
                    try {//常駐通知サービス開始
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//android8.0以上なら
                            this.context.startForegroundService(new Intent(this.context.getApplicationContext(), NotifiService.class));//常駐通知サービス開始
                        } else {//android7.1以下なら
                            context.startService(new Intent(this.context.getApplicationContext(), NotifiService.class));//常駐通知サービス開始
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
}
