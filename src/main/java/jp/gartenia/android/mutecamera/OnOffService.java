/*
 * Does one toggle per start: closes open system panels, hands the application context to
 * Common.toggleMute, then stops itself at once, so each startService call from the tiles or reset
 * activities leads to a single toggleMute call.
 */
package jp.gartenia.android.mutecamera;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class OnOffService extends Service {

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        try{
            // Collapses the notification shade and other system dialogs, so the quick settings
            // panel closes after the tile is tapped.
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(it);
        }catch(Exception e){
            e.getStackTrace();
        }

        getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);


        try{
            Common.toggleMute(getApplicationContext());
        }catch (RemoteException e){
            e.printStackTrace();
        }


        stopSelf();

        return START_STICKY;
    }

}
