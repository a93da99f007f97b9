/*
 * Runs CameraBoostService with two fake launcher apps, one listed in "mute_camera_booster". It
 * waits for the toast the boost shows when done, then checks that only the unlisted app was killed
 * and reads the freed-memory text.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraBoostServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void killsOtherLauncherAppsButNotExcludedOnesAndToastsFreedMemory() throws Exception {
        launcher("com.example.game");
        launcher("com.example.kept");
        // Mode 4 is Context.MODE_MULTI_PROCESS, the mode the other tests open these files with.
        app.getSharedPreferences("mute_camera_booster", 4).edit().putBoolean("com.example.kept", true).commit();

        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(CameraBoostService.class).create().startCommand(0, 1);
        // Polls at most 100 times 50 ms, about 5 s, until a toast appears.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50); // the boost runs in an AsyncTask and waits 1 s between readings
            ShadowLooper.idleMainLooper();
        }

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps the last package given to killBackgroundProcesses; the listed package
        // is passed over, so the unlisted one is last.
        assertEquals("last killed", "com.example.game", shadowOf(am).getBackgroundPackage());
        assertEquals(app.getString(R.string.ii5) + "\nFreed memory: 0 MB",
                ShadowToast.getTextOfLatestToast());
    }

    private void launcher(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        // Registered under the MAIN + LAUNCHER intent so a launcher-app query returns it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }
}
