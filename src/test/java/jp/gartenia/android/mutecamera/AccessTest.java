/*
 * Runs the Access service under Robolectric with a stored preference set and fake installed
 * packages. It feeds window-state events built by window() and reads the outcome from the
 * "mute_camera" preferences and Common.con. The tests cover the service's connection settings, the
 * mute when the stored package comes to the front, and the delayed unmute when another package
 * does. They also cover how a home-app window is skipped or handled depending on the time since
 * the previous event.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Common.con set = Common.mute / unmute was called (both stop at the hidden values here). */
@RunWith(RobolectricTestRunner.class)
public class AccessTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Access access;

    @Before
    public void setUp() {
        // Common.con is static, so it is cleared here to keep a call from an earlier test from
        // counting.
        Common.con = null;
        // Stores a true flag under com.example.camera; com.example.other gets no key, so it reads
        // as not stored.
        prefs().edit().putBoolean("app_betsu", true).putBoolean("com.example.camera", true).commit();
        // Both packages get an activity in the shadow PackageManager so the service can look them
        // up.
        install("com.example.camera");
        install("com.example.other");
        access = Robolectric.buildService(Access.class).create().get();
    }

    @Test
    public void connectsAndMutesInStoredAppThenUnmutesAfterDefaultDelay() {
        access.onServiceConnected();
        // mInfo is read by reflection to check the settings onServiceConnected built.
        AccessibilityServiceInfo info = ReflectionHelpers.getField(access, "mInfo");
        assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, info.eventTypes);
        assertEquals(AccessibilityServiceInfo.FEEDBACK_GENERIC, info.feedbackType);
        assertEquals(AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS, info.flags);

        window("com.example.camera");
        assertTrue(prefs().getBoolean("app_betsu_jikkoutyuu", false));
        assertNotNull("Common.mute called", Common.con);

        Common.con = null;
        // With zenkai_time at 0 the previous event looks long past, so the 400 ms skip from the
        // other test cannot apply to the next window.
        prefs().edit().putLong("zenkai_time", 0).commit();
        window("com.example.other");
        assertFalse(prefs().getBoolean("app_betsu_jikkoutyuu", true));
        // Nothing has run yet: the unmute is posted with a delay, so Common.con is set only once
        // the looper has advanced.
        assertNull(Common.con);
        // Advances the paused main looper's clock by 3 s, running every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull("Common.unmute called after delay_time 3 s", Common.con);
    }

    @Test
    public void homeAppWindowWithin400MsOfTheLastIsSkipped() {
        ComponentName home = install("com.example.launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // MAIN plus HOME and DEFAULT lets the launcher package resolve as a home app.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);

        window("com.example.camera");
        // Arrives right after the camera event, inside 400 ms, so the service skips it.
        window("com.example.launcher");
        assertTrue("skipped: still muted", prefs().getBoolean("app_betsu_jikkoutyuu", false));

        // Moves the previous event 1000 ms into the past, beyond 400 ms, so the next launcher
        // window is handled and clears app_betsu_jikkoutyuu.
        prefs().edit().putLong("zenkai_time", System.currentTimeMillis() - 1000).commit();
        window("com.example.launcher");
        assertFalse(prefs().getBoolean("app_betsu_jikkoutyuu", true));
    }

    private SharedPreferences prefs() {
        // The same file name and mode the service reads, so writes here are seen by the service.
        return app.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
    }

    private ComponentName install(String pkg) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        return component;
    }

    /**
     * Builds the event a window coming to the front would send and passes it straight to the
     * service.
     */
    private void window(String pkg) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(pkg + ".Main");
        access.onAccessibilityEvent(event);
    }
}
