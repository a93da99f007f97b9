/*
 * Checks the launcher-shortcut activities and the two mute reset activities. When started with
 * CREATE_SHORTCUT, Mute_short and App_short answer the launcher, as assertShortcutResult verifies,
 * and then act as if tapped. When App_short is started with MAIN, it switches per-app muting on
 * only if the chosen detection method's permission is granted. Service starts are read in order
 * through nextService, and state goes through the mute_camera preferences, which each test writes
 * with commit before launching.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    /**
     * This app's package name, used as the AppOps package, in the icon resource name and in the
     * accessibility service list.
     */
    private static final String OWN = "jp.gartenia.android.mutecamera";
    private final Application app = RuntimeEnvironment.getApplication();

    private final SharedPreferences prefs = app.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

    private <T extends Activity> T launch(Class<T> type, String action) {
        // setClass makes the intent explicit, and setup runs create through resume, so work done
        // in those steps has happened before the assertions.
        return Robolectric.buildActivity(type, new Intent(action).setClass(app, type)).setup().get();
    }

    private String nextService() {
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    /** The CREATE_SHORTCUT answer: RESULT_OK with name, icon and an intent back to the activity. */
    private void assertShortcutResult(Activity activity, int name, String icon) {
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals(app.getString(name), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The icon is checked as a full package:type/name resource name.
        assertEquals(OWN + ":mipmap/" + icon, ((Intent.ShortcutIconResource)
                result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName);
        assertEquals(activity.getClass().getName(), ((Intent) result.getParcelableExtra(
                Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void muteShortcutAnswersTheLauncherAndStartsTheToggle() {
        // Runs paused AsyncTask work on the calling thread, so anything Mute_short starts through
        // an AsyncTask happens during launch.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Mute_short activity = launch(Mute_short.class, Intent.ACTION_CREATE_SHORTCUT);
        assertShortcutResult(activity, R.string.te154, "mute_short_new");
        assertEquals(OnOffService.class.getName(), nextService());
    }

    @Test
    public void appShortcutTurnsPerAppMutingOffAndStopsDetection() {
        // Per-app muting is on with usage-based detection, so the shortcut is expected to turn it
        // off and stop DetectService.
        prefs.edit().putBoolean("app_betsu", true).putBoolean("detect_by_accessibility", false).commit();
        App_short activity = launch(App_short.class, Intent.ACTION_CREATE_SHORTCUT);
        assertShortcutResult(activity, R.string.te156, "app_short_new");
        assertEquals(app.getString(R.string.te200002), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("app_betsu", true));
        assertEquals(DetectService.class.getName(),
                Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(WidgetService2.class.getName(), nextService());
    }

    /** Launches App_short with per-app muting off, the given detection and its permission. */
    private void assertSwitchOn(boolean byAccessibility, boolean permitted) {
        prefs.edit().putBoolean("app_betsu", false)
                .putBoolean("detect_by_accessibility", byAccessibility).commit();
        // Usage access is granted only when permitted is true and usage detection is chosen;
        // otherwise it stays at MODE_DEFAULT.
        Shadows.shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), OWN,
                permitted && !byAccessibility ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
        // The accessibility flag follows permitted while the list always names Access, so for
        // accessibility detection the flag alone decides.
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_enabled", permitted ? 1 : 0);
        // Two colon-separated entries, with this app's entry in the short .Access form, so the
        // check must find it among other services.
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                "other.app/.Service:" + OWN + "/.Access");
        launch(App_short.class, Intent.ACTION_MAIN);

        assertEquals(app.getString(permitted ? R.string.te200001 : R.string.te200000),
                ShadowToast.getTextOfLatestToast());
        // The default is the opposite of the expected value, so a missing key fails.
        assertEquals(permitted, prefs.getBoolean("app_betsu", !permitted));
        // With accessibility detection Access reads app_betsu itself: no DetectService.
        if (permitted && !byAccessibility) {
            assertEquals(DetectService.class.getName(), nextService());
        }
        // WidgetService2 starts in every case, after DetectService when that one starts.
        assertEquals(WidgetService2.class.getName(), nextService());
    }

    @Test
    public void appShortcutTurnsOnOnlyWithTheChosenDetectionsPermission() {
        // All four pairs run in one test, so state carries over between calls; this is why each
        // call rewrites app_betsu, the detection flag and both permissions.
        assertSwitchOn(false, false);
        assertSwitchOn(false, true);
        assertSwitchOn(true, false);
        assertSwitchOn(true, true);
    }

    @Test
    public void shortcutActivityStopsAtTheHiddenExtraKeyAndFinishes() {
        ShortcutActivity activity = launch(ShortcutActivity.class, Intent.ACTION_VIEW);
        assertTrue(activity.isFinishing());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    /** Whether the reset activity asks OnOffService to toggle in this mute state. */
    private boolean togglesWhen(Class<? extends Activity> reset, boolean muted) {
        // true means muted.
        prefs.edit().putBoolean("mastermuting", muted).commit();
        assertTrue(launch(reset, Intent.ACTION_MAIN).isFinishing());
        // Only the first queued start is checked; a reset that starts nothing yields null and so
        // false.
        return OnOffService.class.getName().equals(nextService());
    }

    @Test
    public void resetActivitiesToggleOnlyTowardsTheirState() {
        // ResetActivity0 toggles only when muted, and ResetActivity2 only when not muted.
        assertTrue(togglesWhen(ResetActivity0.class, true));
        assertFalse(togglesWhen(ResetActivity0.class, false));
        assertFalse(togglesWhen(ResetActivity2.class, true));
        assertTrue(togglesWhen(ResetActivity2.class, false));
    }
}
