/*
 * Sends boot and package-replaced broadcasts to the app's manifest receivers, then checks the
 * shared preferences and the order of the services they start. setUp saves Build.MODEL and
 * tearDown restores it, because one test overwrites that static field and the change would
 * otherwise leak into later tests.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Application app;
    private ShadowApplication shadowApp;
    private SharedPreferences prefs;
    private String model;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = Shadows.shadowOf(app);
        prefs = app.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
        model = Build.MODEL;
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
    }

    /** Sends the broadcast to the receivers the manifest declares for it. */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so it is idled before any assertion.
        ShadowLooper.idleMainLooper();
    }

    private String nextStarted() {
        Intent started = shadowApp.getNextStartedService();
        // Returns null once the queue of started services is empty, so the end of the sequence can
        // be asserted.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void bootClearsMutingAndStartsPopDetectAndNotifiServices() {
        // With these flags, boot is expected to start PopService, DetectService and NotifiService
        // in that order.
        prefs.edit().putBoolean("mastermuting", true).putBoolean("app_betsu_jikkoutyuu", true)
                .putBoolean("pop", true).putBoolean("detect_by_accessibility", false)
                .putInt("notifi_pattern", 1).commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);

        // Boot clears mastermuting even though it was stored as true.
        assertFalse(prefs.getBoolean("mastermuting", true));
        assertEquals(PopService.class.getName(), nextStarted());
        assertEquals(DetectService.class.getName(), nextStarted());
        assertEquals(NotifiService.class.getName(), nextStarted());
    }

    @Test
    public void packageReplacedFillsMuteMethodByModelAndStartsServices() {
        // The model Pixel 4 is expected to yield mute_method 2.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Pixel 4");
        prefs.edit().putBoolean("mastermuting", true).putBoolean("syudou_jikkoutyuu", true)
                .putBoolean("pop", true).putInt("notifi_pattern", 2).commit();
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);

        assertEquals(2, prefs.getInt("mute_method", -1));
        // Unlike boot, replacing the package leaves mastermuting true.
        assertTrue(prefs.getBoolean("mastermuting", false));
        assertEquals(PopService.class.getName(), nextStarted());
        assertEquals(NotifiService.class.getName(), nextStarted());
        // Only two services start in this case; no DetectService follows NotifiService.
        assertNull(nextStarted());
    }
}
