/*
 * Checks PermissionAutobackService, which polls for a permission on a timer and, once it is
 * granted, starts MainActivityNew and stops itself. Intent extras choose the permission:
 * accessibility when only save is given, usage access when detect_by_accessibility is false, and
 * overlay when overlay is true. Each test starts the service through start, which keeps the
 * controller so tearDown can destroy it. tick then waits in real time for the timer thread and
 * runs what it posted to the main looper.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class PermissionAutobackServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by start; tearDown destroys the service started last, so every test must call start
     * at least once.
     */
    private ServiceController<PermissionAutobackService> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void accessibilityModePollsUntilEnabledThenSavesAndReturnsToApp() throws Exception {
        PermissionAutobackService service = start(new Intent().putExtra("save", true));
        // The service runs in the foreground with notification id 999.
        assertEquals(999, shadowOf(service).getLastForegroundNotificationId());
        // A second start replaces the poll: the earlier timer is cancelled, not left running.
        Timer first = service.timer;
        controller.startCommand(0, 2);
        // Timer.schedule throws IllegalStateException once the timer is cancelled, which is how
        // the test proves the first poll was stopped.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
        tick();
        // Nothing is granted yet, so a poll must not return to the app.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Turns accessibility on and lists Access under this package in the package/class form the
        // secure setting uses, so the next poll sees the service enabled.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + Access.class.getName());
        tick();
        // The save extra makes the service set app_betsu once accessibility is granted.
        assertTrue(prefs().getBoolean("app_betsu", false));
        assertStartedMain();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void usageAndOverlayModesReturnOnceGrantedWithoutSaving() throws Exception {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Grants usage access to this app's uid before the start, so the first poll already
        // succeeds.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        PermissionAutobackService usage = start(new Intent().putExtra("detect_by_accessibility", false));
        tick();
        assertStartedMain();
        assertTrue(shadowOf(usage).isStoppedBySelf());
        // Destroyed here so the second start can replace controller; tearDown then destroys the
        // overlay service.
        controller.destroy();

        ShadowSettings.setCanDrawOverlays(true);
        PermissionAutobackService overlay = start(new Intent().putExtra("overlay", true).putExtra("save", true));
        tick();
        assertStartedMain();
        assertTrue(shadowOf(overlay).isStoppedBySelf());
        assertFalse("overlay mode never writes app_betsu", prefs().contains("app_betsu"));
    }

    private PermissionAutobackService start(Intent intent) {
        controller = Robolectric.buildService(PermissionAutobackService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
    }

    private void assertStartedMain() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), started.getComponent().getClassName());
        // Later polls after success must not start the activity a second time.
        assertNull("started once", shadowOf(app).getNextStartedActivity());
    }

    /** Lets the 700 ms timer (a real thread) fire at least once and runs what it posted. */
    private static void tick() throws InterruptedException {
        // 900 ms exceeds the 700 ms period, and sleeping in 50 ms steps with an idle after each
        // one runs posted work soon after the timer fires.
        long end = System.currentTimeMillis() + 900;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
