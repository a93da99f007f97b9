/*
 * Opens the system notification settings page for the channel id that PermissionAutobackService
 * and PopService post their foreground notification on, then closes itself without showing a
 * screen of its own. Those services make this activity the target of a tap on that notification.
 * On API 26 and later the page is the channel page when an id is given and the app-wide page when
 * it is null. Below API 26 the intent gets no action.
 */
package jp.gartenia.android.mutecamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

public class NotifiSettingActivity100 extends Activity {

    public void openNotificationSettings(String channel_ID,Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 28) {
            if(channel_ID != null) {
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel_ID);
            }else{
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= 26) {
            if(channel_ID != null) {
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel_ID);
            }else{
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        // NEW_TASK lets a plain Context start the activity; CLEAR_TASK, which needs NEW_TASK,
        // empties the target task before the page opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            String channelId = "my_channel_id_0111111";
            openNotificationSettings(channelId,this);
        }catch(Exception e){
            e.getStackTrace();
        }

        finish();

    }
}
