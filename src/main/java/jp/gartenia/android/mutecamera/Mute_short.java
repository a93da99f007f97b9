/*
 * Serves as a launcher shortcut entry point. On creation it runs ShortcutTask, which sets a result
 * describing a shortcut back to this same activity, named by R.string.te154 with the
 * mute_short_new icon. It then starts OnOffService and finishes. Launched later from that
 * shortcut, it starts OnOffService again each time.
 */
package jp.gartenia.android.mutecamera;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

public class Mute_short extends Activity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This activity shows no UI of its own.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The string argument is never read by the task.
        new ShortcutTask(this).execute("Test");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class ShortcutTask extends AsyncTask<String, Integer, String> {

        public ShortcutTask(Mute_short activity) {}

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... params) {
            try {
                // The shortcut targets this activity itself, so tapping it runs this code again.
                Intent intent = new Intent(getApplicationContext(), Mute_short.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent intent2 = new Intent();
                intent2.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                intent2.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.mute_short_new));
                intent2.putExtra(Intent.EXTRA_SHORTCUT_NAME, Mute_short.this.getString(R.string.te154));
                // RESULT_OK tells the launcher to add the shortcut described by intent2.
                setResult(RESULT_OK, intent2);
                // Runs on every launch, whether the launcher asked for a shortcut or the shortcut
                // was tapped.
                Intent intent3 = new Intent(getApplicationContext(), OnOffService.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(intent3);
                finish();
            } catch (Exception e2) {
                e2.getStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {}
    }

}
