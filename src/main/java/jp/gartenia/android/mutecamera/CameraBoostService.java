/*
 * Frees memory by asking the system to stop the background processes of other launchable apps,
 * then reports how many megabytes became available. onStartCommand opens the two preference files,
 * waits briefly when toasts are enabled, and starts a BoostTask. The task runs boostMemory on a
 * worker thread, which fills memBefore, memAfter and freedMem. Its UI-thread step then reads
 * freedMem to build the toast and stops the service. The fields carry the result between the two
 * threads, so the toast always shows the latest run.
 */
package jp.gartenia.android.mutecamera;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import java.util.List;

public class CameraBoostService extends Service {

	private SharedPreferences prefs = null;
	/**
	 * Keyed by package name; a true value exempts that package from being stopped.
	 */
	private SharedPreferences boosterPrefs = null;

	/**
	 * Available memory in whole megabytes, measured before and after the kill pass; freedMem is
	 * their difference, clamped at zero.
	 */
	int memBefore = 0;
	int memAfter = 0;
	int freedMem = 0;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// MODE_MULTI_PROCESS, so values written by other processes of the app are reread here.
		prefs = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
		boosterPrefs = getSharedPreferences("mute_camera_booster", Context.MODE_MULTI_PROCESS);

		try {
		// When toast messages are on, the boost starts half a second later.
		if (prefs.getBoolean("toast_message", true)) {
		Thread.sleep(500);
	}
} catch (Exception error) {
    error.getStackTrace();
}

		// The argument reaches doInBackground, which ignores it.
		new BoostTask(this).execute("Test");

		// If the system kills the service it is not restarted; each boost needs a fresh start
		// command.
		return START_NOT_STICKY;
	}

@Override
public IBinder onBind(Intent intent) {
		return null;
	}

	public void boostMemory() {
		try {
					ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(memoryInfo);
				// Bytes become megabytes by integer division, e.g. 1610612736 bytes gives 1536.
				memBefore = (int) (memoryInfo.availMem / 1024L / 1024L);

					final PackageManager pm = getPackageManager();
					final Intent main = new Intent(Intent.ACTION_MAIN, null);
					main.addCategory(Intent.CATEGORY_LAUNCHER);
					// Only packages with a launcher activity are candidates; a package with
					// several launcher activities appears more than once and is asked to stop each
					// time.
					final List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);
					if (launchables != null) {
					for (final ResolveInfo resolveInfo: launchables) {
					try {
					if (resolveInfo.activityInfo.packageName != null) {
					// The app's own package is never stopped.
					if (!(resolveInfo.activityInfo.packageName.equals(getPackageName()))) {
				try {
				// Packages absent from boosterPrefs default to false and so are stopped.
				if (!boosterPrefs.getBoolean(resolveInfo.activityInfo.packageName,false)) {
				activityManager.killBackgroundProcesses(resolveInfo.activityInfo.packageName);
			}
		} catch (Exception error) {
error.getStackTrace();
}
}
}
} catch (Exception error) {
error.getStackTrace();
}
}
}
				try {
				// Gives the system a second to reclaim memory before the second reading.
				Thread.sleep(1000);
			} catch (Exception error) {
		error.getStackTrace();
	}

				ActivityManager activityManager2 = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo memoryInfo2 = new ActivityManager.MemoryInfo();
				activityManager2.getMemoryInfo(memoryInfo2);
				memAfter = (int) (memoryInfo2.availMem / 1024L / 1024L);

				// Example: 1536 before and 1800 after gives 264; if other apps took memory
				// meanwhile the difference is negative and becomes 0.
				freedMem = memAfter - memBefore;

				if (freedMem < 0) {
				freedMem = 0;
				}

		} catch (Exception error) {
			// The exception is caught here, so doInBackground still returns normally and
			// onPostExecute still runs.
			stopSelf();
			error.getStackTrace();
		}
	}

	public class BoostTask extends AsyncTask<String, Integer, String> {

			/**
			 * The argument is not stored; the inner class reaches the service's fields through its
			 * enclosing instance.
			 */
			public BoostTask(CameraBoostService service) {

			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... string) {
				boostMemory();
				return "";
			}

		@Override
		protected void onPostExecute(String result) {
			try {
			// Two resource strings on separate lines, with freedMem in megabytes placed between
			// the second one and the suffix.
			String message = getString(R.string.ii5)+ "\n"+ getString(R.string.te418) + freedMem + getString(R.string.ii7);
			if (prefs.getBoolean("camera_booster_message", true)) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
		} catch (Exception error) {
		error.getStackTrace();
	}
// Stops the service whether or not the toast was shown.
stopSelf();
}

}
}
