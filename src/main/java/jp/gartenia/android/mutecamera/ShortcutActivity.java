/*
 * Launches another installed app whose package name arrives as a string extra, then calls
 * Common.mute with true and closes itself at once. The key of that extra comes from the native
 * method shortcut_key11, from the audio1 library that the static block loads when the class is
 * initialised.
 */
package jp.gartenia.android.mutecamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

public class ShortcutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);     // タイトル除去
        getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
        try {
            String packageName = "";
            // A missing extra gives null and only shows the te98702 toast. Any exception from the
            // lookup or the launch is caught, and finish below runs on every path through this
            // try.
            String packageName2 = getIntent().getStringExtra(shortcut_key11());
            if(packageName2 == null){
                try{//パッケージ名取得失敗時
                    Toast.makeText(getApplicationContext(), getString(R.string.te98702), Toast.LENGTH_LONG).show();
                }catch (Exception e1) {
                    e1.getStackTrace();
                }
            }else{//通常時
                packageName = packageName2;
                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                startActivity(intent);
                Common.mute(this, true);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        finish();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    public static native String shortcut_key11();

    static{
        System.loadLibrary("audio1");
    }
}
