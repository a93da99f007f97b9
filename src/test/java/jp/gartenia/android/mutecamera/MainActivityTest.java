/*
 * Tests the older MainActivity screen and also holds static helpers for other tests. The tests
 * cover first-launch defaults, which differ between a fresh install and an existing HUAWEI one,
 * and the main mute button in both audio states. They also cover the setup dialogs on resume for
 * each detection mode, the review prompt on Back, and the landscape layout. Tests that replace
 * Build.BRAND or AudioManager's cached audio service rely on restore to undo the change after each
 * test.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Also holds the helpers the other older-screen tests share. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Captured before any test changes it, so restore can put it back.
     */
    private final String brand = android.os.Build.BRAND;

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(android.os.Build.class, "BRAND", brand);
        // Clears the cached audio service so a proxy installed by one test does not answer for
        // later tests.
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // 4 is the value of Context.MODE_MULTI_PROCESS, the mode the other tests use.
        return app().getSharedPreferences("mute_camera", 4);
    }

    /** The stored value, or null when the key was never written. */
    static Object pref(String key) {
        // Returning null for a missing key lets assertEquals tell "never written" apart from
        // false.
        return prefs().getAll().get(key);
    }

    /** Drains the started (or stopped) services and returns their short class names. */
    static List<String> services(boolean stopped) {
        List<String> names = new ArrayList<>();
        // Reads until the queue is empty, so calling this also discards everything queued so far.
        for (Intent i; (i = stopped ? Shadows.shadowOf(app()).getNextStoppedService()
                : Shadows.shadowOf(app()).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getShortClassName());
        }
        return names;
    }

    static void usageAccess(int mode) {
        // Sets the usage-stats app op for this process's uid and the app's package.
        Shadows.shadowOf(app().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), "jp.gartenia.android.mutecamera", mode);
    }

    static void accessibilityServiceOn() {
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // Turns accessibility on and lists the app's .Access service as enabled.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "jp.gartenia.android.mutecamera/.Access");
    }

    static int resId(Drawable d) {
        // The resource id the drawable was loaded from.
        return Shadows.shadowOf(d).getCreatedFromResId();
    }

    /** Short class name (or action) of the next activity started from a, or null. */
    static String started(Activity a) {
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        // Explicit intents give a short class name, and implicit settings intents give their
        // action.
        return i == null ? null : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction();
    }

    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the next activity started after the click, or null.
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    static Fragment dialog(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static <T extends View> T inDialog(FragmentActivity a, int id) {
        return ((DialogFragment) dialog(a)).getDialog().findViewById(id);
    }

    static Intent clickInDialog(FragmentActivity a, int id) {
        inDialog(a, id).performClick();
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /**
     * Only the package name is set, since the scans tested here are checked by package key.
     */
    private static void addResolve(Intent intent, String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        Shadows.shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, ri);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ActivityController<MainActivity> afterIntro(boolean byAccessibility) {
        // Marking the intro as shown skips it, so the setup dialogs are reached.
        prefs().edit().putBoolean("intro_hyoujizumi", true).putBoolean("detect_by_accessibility", byAccessibility).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void firstLaunchFillsDefaultsStartsIntroAndScansPackages() {
        // AsyncTask work runs inline, so the package scan finishes during start.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // com.cam is a camera and launcher app, and com.other is a launcher app only.
        addResolve(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.cam");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        addResolve(launcher, "com.cam");
        addResolve(launcher, "com.other");

        MainActivity a = start();

        // These are the defaults a fresh install gets.
        assertEquals(true, pref("camera_booster"));
        assertEquals(2, pref("notifi_design"));
        assertEquals(true, pref("delay"));
        assertEquals(true, pref("detect_by_accessibility"));
        assertEquals(".MainIntroActivity", started(a));
        assertEquals(true, pref("com.cam"));
        assertEquals(false, pref("com.other"));
    }

    @Test
    public void existingInstallOnHuaweiGetsOlderDefaultsAndNoIntro() {
        // A HUAWEI brand, a review time one minute ago and an intro already shown make this an
        // existing install.
        ReflectionHelpers.setStaticField(android.os.Build.class, "BRAND", "HUAWEI");
        prefs().edit().putLong("reviewtime", System.currentTimeMillis() - 60_000).putBoolean("intro_hyoujizumi", true).commit();

        MainActivity a = start();

        // That install gets the older defaults and no intro.
        assertEquals(false, pref("camera_booster"));
        assertEquals(1, pref("notifi_design"));
        assertEquals(false, pref("delay"));
        assertEquals(false, pref("detect_by_accessibility"));
        assertNull(started(a));
    }

    @Test
    public void mainButtonMutesThroughSetMasterMuteAndShowsUnmutedLook() {
        // pop is on, so PopService should be among the services started by muting.
        prefs().edit().putBoolean("pop", true).commit();
        MainActivity a = start();
        Button button = a.findViewById(R.id.button1);
        // The host's audio service answers isMasterMute with false: the unmuted look, and a tap mutes.
        assertEquals(a.getString(R.string.te001), button.getText().toString());
        assertEquals(R.drawable.settei5, resId(button.getBackground()));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.kabu_text).getVisibility());
        // Drains the services started during launch, so only those the tap starts are checked.
        services(false);

        button.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(a.getString(R.string.te127), ShadowToast.getTextOfLatestToast());
        assertEquals(true, pref("syudou_jikkoutyuu"));
        List<String> services = services(false);
        assertTrue(services.toString(), services.contains(".PopService"));
        assertTrue(services.contains(".NotifiService"));
        assertTrue(services.contains(".WidgetService"));
        assertTrue(services.contains(".QuickSettingTileService"));
    }

    @Test
    public void masterMutedShowsMutedLookAndButtonUnmutes() throws Exception {
        // Puts the host in the muted state: AudioManager's service answers isMasterMute with true.
        Class<?> service = Class.forName("android.media.IAudioService");
        // Any method on the proxy answers true for isMasterMute, false for other boolean methods,
        // 0 for int methods and null otherwise.
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", Proxy.newProxyInstance(
                service.getClassLoader(), new Class<?>[]{service},
                (p, m, args) -> m.getName().equals("isMasterMute") ? Boolean.TRUE
                        : m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null));
        prefs().edit().putBoolean("pop", true).putBoolean("syudou_jikkoutyuu", true).commit();
        MainActivity a = start();
        Button button = a.findViewById(R.id.button1);
        assertEquals(a.getString(R.string.te002), button.getText().toString());
        assertEquals(R.drawable.settei5_2, resId(button.getBackground()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.kabu_text).getVisibility());

        button.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(a.getString(R.string.te128), ShadowToast.getTextOfLatestToast());
        assertEquals(false, pref("syudou_jikkoutyuu"));
        // Unmuting stops PopService.
        assertTrue(services(true).contains(".PopService"));
    }

    @Test
    public void onResumeInAccessibilityModeAsksForServiceThenCompletesSetup() {
        ActivityController<MainActivity> c = afterIntro(true);
        MainActivity a = c.get();
        // Accessibility mode is chosen but the service is off, so the setup dialog opens.
        assertTrue(dialog(a) instanceof MainActivity.AccessibilitySetupDialog);

        // The dialog's second button opens accessibility settings and marks setup as waiting.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, clickInDialog(a, R.id.dialog_button2).getAction());
        assertEquals(true, pref("accessibility_settei_mati"));

        accessibilityServiceOn();
        // After the service is enabled, resuming finishes setup and clears the waiting flag.
        c.pause().resume();
        ShadowLooper.idleMainLooper();

        assertTrue(dialog(a) instanceof MainActivity.SetupCompleteDialog);
        assertEquals(true, pref("setup_complete"));
        assertEquals(false, pref("accessibility_settei_mati"));
    }

    @Test
    public void onResumeInUsageModeStartsDetectServiceOnlyWithUsageAccess() {
        usageAccess(AppOpsManager.MODE_IGNORED);
        MainActivity a = afterIntro(false).get();
        assertTrue(dialog(a) instanceof MainActivity.AccessibilitySetupDialog);
        // In usage-stats mode the setup dialog hides its image, and DetectService is not started
        // without access.
        assertEquals(View.GONE, inDialog(a, R.id.gazou).getVisibility());
        assertFalse(services(false).contains(".DetectService"));

        usageAccess(AppOpsManager.MODE_ALLOWED);
        // A fresh start with access granted shows the completion dialog and starts DetectService.
        a = start();

        assertTrue(dialog(a) instanceof MainActivity.SetupCompleteDialog);
        assertTrue(services(false).contains(".DetectService"));
    }

    @Test
    public void backStartsReviewOnlyWhenDueAndNotDone() {
        // reviewtime is 2 × 24 × 3600000 = 172800000 ms ago, so a review is due.
        prefs().edit().putLong("reviewtime", System.currentTimeMillis() - 2 * 24 * 3600_000L).commit();
        MainActivity a = start();
        // Discards any activity started during launch, so only the one started by Back is read.
        started(a);
        a.onBackPressed();
        assertEquals(".Review", started(a));

        // With reviewzumi set, Back starts nothing even though a review is due.
        prefs().edit().putBoolean("reviewzumi", true).commit();
        a = start();
        started(a);
        a.onBackPressed();
        assertNull(started(a));
    }

    @Test
    public void rotationLoadsLandLayoutWithWorkingButtons() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        started(a);

        // Switches to landscape qualifiers before the configuration change, so the land layout is
        // loaded.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();

        ViewGroup content = a.findViewById(android.R.id.content);
        // The land root is a horizontal LinearLayout, and its buttons still open their screens.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) content.getChildAt(0)).getOrientation());
        assertEquals(".SupportActivity", click(a, R.id.support_layout).getComponent().getShortClassName());
        assertEquals(".AppActivity", click(a, R.id.button2).getComponent().getShortClassName());
        assertEquals(".NotifiSettingActivity", click(a, R.id.button3).getComponent().getShortClassName());
    }
}
