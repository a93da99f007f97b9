/*
 * Tests DetectService by faking the foreground app and reading the "mute_camera" preferences to
 * see whether the service entered or left per-app muting. Each test queues a UsageStatsManager
 * event with foreground, starts the service with start, then calls tick so the service's polling
 * timer fires while the main looper is pumped. setUp clears Common.con and commits per-app mode
 * with usage-stats detection and com.example.camera as a selected app. tearDown runs the service's
 * onDestroy after every test that started it.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Common.mute / Common.unmute stop at the hidden native values on this host; the first thing each
 * does is store its context in Common.con, which is how these tests see that one was called.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start; it stays null if a test fails before starting the service, which is why
     * tearDown checks it.
     */
    private ServiceController<DetectService> controller;

    @Before
    public void setUp() {
        // Common.con is static and outlives a test, so it is cleared here; a non-null value later
        // can then only come from this test's mute or unmute.
        Common.con = null;
        // commit writes synchronously, so the service sees these values as soon as it is created.
        prefs().edit().putBoolean("detect_by_accessibility", false).putBoolean("app_betsu", true)
                .putBoolean("com.example.camera", true).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    @Test
    public void postsNotificationMutesInStoredAppAndUnmutesAtOnceOnLeaving() throws Exception {
        // With delay off, leaving the camera app must unmute in the same poll.
        prefs().edit().putBoolean("delay", false).commit();
        foreground("com.example.camera");
        DetectService service = start();
        // The service must post its foreground notification with id 999.
        assertEquals(999, shadowOf(service).getLastForegroundNotificationId());

        tick();
        // A default of false means this passes only if true was actually stored.
        assertTrue(prefs().getBoolean("app_betsu_jikkoutyuu", false));
        assertNotNull("Common.mute called", Common.con);

        // Cleared again so the next check can only see the unmute.
        Common.con = null;
        foreground("com.example.other");
        tick();
        // A default of true means this passes only if false was actually written, not merely left
        // missing.
        assertFalse(prefs().getBoolean("app_betsu_jikkoutyuu", true));
        assertNotNull("Common.unmute called at once", Common.con);
    }

    @Test
    public void withDelayLeavingUnmutesOnlyAfterDelayTime() throws Exception {
        // Starts as if the camera app were already running, with a 5 s delay before unmuting.
        prefs().edit().putBoolean("app_betsu_jikkoutyuu", true).putBoolean("delay", true)
                .putInt("delay_time", 5).commit();
        foreground("com.example.other");
        start();
        tick();
        assertFalse(prefs().getBoolean("app_betsu_jikkoutyuu", true));
        // The running flag is cleared at once, but the unmute is still pending on the main looper.
        assertNull(Common.con);

        // 4900 ms is just short of 5 × 1000 = 5000 ms, so nothing may run yet; the next 100 ms
        // reaches 5000 exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(Common.con);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull("Common.unmute called after 5 s", Common.con);
    }

    @Test
    public void screenOffStopsPollingAndScreenOnRestartsIt() throws Exception {
        // Nothing is in the foreground yet, so the first tick only shows that polling is running.
        start();
        tick();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling delivers the screen-off broadcast before the camera event is queued.
        ShadowLooper.idleMainLooper();

        foreground("com.example.camera");
        tick();
        // The camera app is in front but the flag stays off, so no poll ran while the screen was
        // off.
        assertFalse(prefs().getBoolean("app_betsu_jikkoutyuu", false));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        tick();
        // After screen-on the next poll finds the camera app and starts per-app muting.
        assertTrue(prefs().getBoolean("app_betsu_jikkoutyuu", false));
    }

    private DetectService start() {
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        controller = Robolectric.buildService(DetectService.class).create().startCommand(0, 1);
        return controller.get();
    }

    private SharedPreferences prefs() {
        // The same preferences file and mode that the service reads.
        return app.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
    }

    private void foreground(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Stamped one millisecond before now, so the event is already in the past.
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /** Lets the 700 ms timer (a real thread) fire at least once and runs what it posted. */
    private static void tick() throws InterruptedException {
        // 900 ms is 200 ms more than the 700 ms period, so the timer fires at least once; each 50
        // ms step runs whatever it posted.
        long end = System.currentTimeMillis() + 900;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
