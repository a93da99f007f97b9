/*
 * Drives the main activity under Robolectric and checks its launch defaults, setup-flow dialogs,
 * bottom-navigation tabs, big mute button and options menu. Results are read from the
 * "mute_camera" preferences, from the dialog fragment tagged "dialog" and from the intents the
 * shadow application queued. The static helpers are shared with the tab tests, and a test runs in
 * a fixed order: seed preferences (often through laterStart), launch, tap, then inspect. Intent
 * lookups consume the queue, so each check has to come in the order the code starts things. The
 * default night mode is process-wide, so it is put back after every test.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Supplier;

/** The main screen, its setup flow and options menu. Helpers shared by the tab tests. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * JUnit builds a new instance for each test, so this reads the night mode as it was before
     * that test. AppCompatDelegate keeps the mode statically for the process, so a test that
     * switches it would otherwise leave dark mode set for the tests that run after it.
     */
    private final int nightBefore = AppCompatDelegate.getDefaultNightMode();

    @After
    public void restoreNightMode() {
        AppCompatDelegate.setDefaultNightMode(nightBefore);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Every test seeds and checks state through this one file. Robolectric gives each test a
        // fresh application, so values carry between launches within one test but not between
        // tests.
        return app().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
    }

    /** A later start: intro, setup and first-run scan done. */
    static SharedPreferences.Editor laterStart() {
        // The three flags are written but not committed: callers chain more values and call commit
        // themselves, so nothing is saved until then.
        return prefs().edit().putBoolean("intro_hyoujizumi", true).putBoolean("setup_complete", true)
                .putBoolean("initial_app_check_complete_new", true);
    }

    static ActivityController<MainActivityNew> launch() {
        // setup() runs create, start, postCreate, resume and visible. Idling afterwards runs what
        // those steps posted, such as dialog fragment transactions, so that dialog() can find
        // them.
        ActivityController<MainActivityNew> c = Robolectric.buildActivity(MainActivityNew.class).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** Selects a tab and forgets what the launch started. */
    static Fragment openTab(ActivityController<MainActivityNew> c, int navId) {
        ((BottomNavigationViewEx) c.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(navId);
        // Idling first lets the fragment transaction and anything it posts run. The two empty
        // loops then pop every queued service and activity start, so later lookups see only
        // intents sent after this call.
        ShadowLooper.idleMainLooper();
        while (shadowOf(app()).getNextStartedService() != null) { }
        while (shadowOf(app()).getNextStartedActivity() != null) { }
        return c.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static DialogFragment dialog(MainActivityNew a) {
        // Every dialog in these tests is shown under the tag "dialog". The lookup gives null when
        // none is showing, and the cast throws if that fragment is not a DialogFragment.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static void tapInDialog(MainActivityNew a, int id) {
        // This fails with a NullPointerException if no dialog is showing or the id is not in its
        // view. Idling afterwards runs the click's posted work, such as dismissal.
        dialog(a).getDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Takes intents from {@code source} up to the first whose action or class is {@code what}; null if none. */
    private static Intent next(Supplier<Intent> source, String what) {
        // Each get() removes an intent from the shadow's queue, including the non-matching ones
        // before the match. Example: with the queue holding a chooser and then a Review start, a
        // lookup for Review returns it and empties the queue, so a later lookup for the chooser
        // returns null.
        for (Intent i; (i = source.get()) != null; ) {
            // Matching by action covers implicit intents such as settings screens, and matching by
            // class name covers explicit component intents.
            if (what.equals(i.getAction()) || (i.getComponent() != null && what.equals(i.getComponent().getClassName()))) {
                return i;
            }
        }
        return null;
    }

    static Intent startedActivity(String what) {
        return next(shadowOf(app())::getNextStartedActivity, what);
    }

    static Intent startedService(Class<?> cls) {
        return next(shadowOf(app())::getNextStartedService, cls.getName());
    }

    static boolean stoppedService(Class<?> cls) {
        return next(shadowOf(app())::getNextStoppedService, cls.getName()) != null;
    }

    /** Robolectric allows usage access unless told otherwise. */
    static void usageAccess(int mode) {
        // The mode is set on the AppOpsManager shadow for the usage-stats op, this app's uid and
        // this package. The tests pass MODE_DEFAULT for the case where access is missing.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.strOpToOp(AppOpsManager.OPSTR_GET_USAGE_STATS), Process.myUid(), app().getPackageName(), mode);
    }

    private static String text(MainActivityNew a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Job 1, later start; rule: defaults kept when present.
    @Test
    public void laterStartKeepsChoicesAndOffersUpdateReviewAndDarkTheme() {
        // The device model is set before the activity is built, so its first-run choice of mute
        // method can see it. In this test the saved values must win over that choice.
        ShadowBuild.setModel("Pixel 7");
        // reviewtime is 7,200,000 ms, two hours, before now, and "app_theme_light" false asks for
        // the dark theme.
        laterStart().putInt("mute_method", 1).putInt("delay_time", 7)
                .putBoolean("app_theme_light", false).putLong("reviewtime", System.currentTimeMillis() - 7200_000L).commit();

        // Only created, not idled: AppCompat posts a recreate for the night-mode change, which
        // Robolectric fails to run while it sets the activity up.
        MainActivityNew a = Robolectric.buildActivity(MainActivityNew.class).create().get();
        // Without idling, the dialog transaction is still pending, so it is run by hand before
        // dialog() looks it up.
        a.getSupportFragmentManager().executePendingTransactions();

        assertEquals(1, prefs().getInt("mute_method", -1));
        assertEquals(7, prefs().getInt("delay_time", -1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(dialog(a) instanceof MainActivityNew.UpdateDialog);
        // Showing the update dialog records "v251". A launch with it already true shows no dialog,
        // as the next test checks.
        assertTrue(prefs().getBoolean("v251", false));
        assertNotNull(startedActivity(Review.class.getName()));
        // This lookup sees only the intents left after the Review match.
        assertNull(startedActivity(MainIntroActivity.class.getName()));
    }

    // Job 1 rules: Pixel default; no update dialog or review on a fresh install; the dialog once per install.
    @Test
    public void pixelGetsMethod2AndUpdateDialogComesOncePerInstall() {
        ShadowBuild.setModel("Pixel 7");
        MainActivityNew a = launch().get();
        // No mute method was seeded, so 2 is the value the activity wrote itself for this model.
        assertEquals(2, prefs().getInt("mute_method", -1));
        assertFalse(dialog(a) instanceof MainActivityNew.UpdateDialog);
        assertNull(startedActivity(Review.class.getName()));

        // The second launch in the same test reuses the prefs the first launch wrote, plus the
        // later-start flags. reviewtime is 60,000 ms, one minute, ago and "v251" is already true,
        // so no dialog of any kind is expected.
        laterStart().putLong("reviewtime", System.currentTimeMillis() - 60_000L).putBoolean("v251", true).commit();
        assertNull(dialog(launch().get()));
    }

    // Job 2.
    @Test
    public void bottomNavigationSwapsTabsAndRecoloursItems() {
        laterStart().commit();
        ActivityController<MainActivityNew> c = launch();
        // The three arrays are read by the same index t: the tab id to select, the fragment class
        // expected in the container, and the bottom item (0 to 2) that should be highlighted.
        // Example: t = 0 selects navigation2, expects MuteCameraFragment2, and expects item 1 in
        // the selected colour with items 0 and 2 unselected.
        int[] ids = {R.id.navigation2, R.id.navigation3, R.id.navigation1};
        Class<?>[] tabs = {MuteCameraFragment2.class, ThirdTabFragment.class, MuteCameraFragment.class};
        int[] selectedIndex = {1, 2, 0};
        // The navigation view's first child holds the item views that indexes 0 to 2 refer to.
        ViewGroup items = (ViewGroup) ((ViewGroup) c.get().findViewById(R.id.bottom_navigation)).getChildAt(0);
        for (int t = 0; t < 3; t++) {
            assertEquals(tabs[t], openTab(c, ids[t]).getClass());
            for (int i = 0; i < 3; i++) {
                int colour = i == selectedIndex[t] ? R.color.colorNavAccentSelected : R.color.colorNavAccentUnselected;
                assertEquals(c.get().getColor(colour), firstText(items.getChildAt(i)).getCurrentTextColor());
            }
        }
    }

    private static TextView firstText(View v) {
        // Depth-first search in which children are tried in order before the view itself. A plain
        // TextView skips the loop and returns itself, and the result is null when no TextView is
        // found below.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = firstText(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return v instanceof TextView ? (TextView) v : null;
    }

    // Job 3: the looks follow the code; the mute itself stops at the hidden values.
    @Test
    public void bigButtonShowsMutedLookThenUnmutedLook() {
        // With "isConnectingUSB" true, the click keeps the te001 label. Each later click reads the
        // preference committed just before it, so every commit must come before its click.
        laterStart().putBoolean("isConnectingUSB", true).commit();
        MainActivityNew a = launch().get();
        View button = a.findViewById(R.id.button1);
        CardView card = a.findViewById(R.id.button_card);

        button.performClick();
        assertEquals(a.getString(R.string.te001), text(a, R.id.button_text));

        prefs().edit().putBoolean("isConnectingUSB", false).commit();
        button.performClick();
        assertEquals(a.getString(R.string.te002), text(a, R.id.button_text));
        assertEquals(a.getColor(R.color.themeColor4), card.getCardBackgroundColor().getDefaultColor());

        prefs().edit().putBoolean("syudou_jikkoutyuu", true).commit();
        button.performClick();
        assertEquals(a.getString(R.string.te001), text(a, R.id.button_text));
        assertEquals(a.getColor(R.color.themeColor5), card.getCardBackgroundColor().getDefaultColor());
    }

    // Job 4: usage-stats mode with access; setup not complete yet.
    @Test
    public void resumeShowsMuteStateCompletesSetupAndStartsDetectService() {
        // Usage access is granted and setup is left incomplete, so resume must both show the
        // completion dialog and mark setup complete. "mastermuting" true selects the te002 label.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        laterStart().putBoolean("setup_complete", false).putBoolean("mastermuting", true).commit();
        ActivityController<MainActivityNew> c = launch();

        assertTrue(prefs().getBoolean("main_activity_hyoujityuu", false));
        assertEquals(c.get().getString(R.string.te002), text(c.get(), R.id.button_text));
        assertTrue(dialog(c.get()) instanceof MainActivityNew.SetupCompleteDialog);
        assertTrue(prefs().getBoolean("setup_complete", false));
        assertNotNull(startedService(DetectService.class));

        // Resume set "main_activity_hyoujityuu" true, and pausing sets it back to false.
        c.pause();
        assertFalse(prefs().getBoolean("main_activity_hyoujityuu", true));
    }

    // Setup-flow rule: permission missing -> SetupFinishDialog, and its two buttons.
    @Test
    public void missingPermissionOffersSetupFinishDialog() {
        // MODE_DEFAULT withholds usage access and "detect_by_accessibility" is not seeded, so the
        // flow takes the usage-stats way and finds the permission missing.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        laterStart().putBoolean("setup_complete", false).commit();
        MainActivityNew a = launch().get();
        assertTrue(dialog(a) instanceof MainActivityNew.SetupFinishDialog);
        assertEquals(View.GONE, dialog(a).getDialog().findViewById(R.id.gazou).getVisibility());

        tapInDialog(a, R.id.dialog_button3);
        assertTrue(prefs().getBoolean("accessibility_settei_mati", false));
        // The helper service is told the current detection mode, which is usage stats and so
        // false, and gets a save flag.
        Intent helper = startedService(PermissionAutobackService.class);
        assertFalse(helper.getBooleanExtra("detect_by_accessibility", true));
        assertTrue(helper.getBooleanExtra("save", false));
        assertNotNull(startedActivity(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        assertFalse(prefs().getBoolean("setup_complete", true));

        // Accessibility mode without the service: the same dialog; its close button completes setup.
        prefs().edit().putBoolean("detect_by_accessibility", true).commit();
        // This second launch in the same test still has setup incomplete and accessibility mode on
        // with no enabled entry for the app, so the same dialog returns. Its button2 then marks
        // setup complete.
        MainActivityNew b = launch().get();
        tapInDialog(b, R.id.dialog_button2);
        assertTrue(prefs().getBoolean("setup_complete", false));
    }

    // Setup-flow rule: on HUAWEI with battery optimisation on, BatteryOptimizeDialog comes first.
    @Test
    public void huaweiWithOptimisationShowsBatteryDialogInstead() {
        ShadowBuild.setBrand("HUAWEI");
        // Android stores enabled accessibility services as colon-separated package/class entries.
        // The app's entry is placed second, so it has to be found among other entries.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.pkg/.S:" + app().getPackageName() + "/.Access");
        laterStart().putBoolean("setup_complete", false).putBoolean("detect_by_accessibility", true).commit();
        MainActivityNew a = launch().get();
        // Setup stays incomplete while the battery dialog is up. Nothing in this test grants the
        // battery-optimisation exemption.
        assertTrue(dialog(a) instanceof MainActivityNew.BatteryOptimizeDialog);
        assertFalse(prefs().getBoolean("setup_complete", true));

        tapInDialog(a, R.id.dialog_button2);
        // Button2 opens the exemption request for this package, naming the package in a "package:"
        // URI.
        assertEquals("package:" + app().getPackageName(),
                startedActivity(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).getDataString());

    }

    // Job 5.
    @Test
    public void optionsMenuItemsDoTheirJobs() {
        laterStart().commit();
        MainActivityNew a = launch().get();
        // A browser entry is registered for the exact privacy-policy VIEW intent, so the package
        // manager can resolve that intent when the menu item fires.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Browser";
        String privacy = "https://app-privacy.example/policy";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(privacy)), browser);

        // clickMenuItem calls the activity's item handler directly. The handler's dialog
        // transaction needs an idle before dialog() can see it.
        shadowOf(a).clickMenuItem(R.id.action_setsumei);
        ShadowLooper.idleMainLooper();
        assertTrue(dialog(a) instanceof MainActivityNew.NotesDialog);
        tapInDialog(a, R.id.dialog_button2);
        // Button2 dismisses the notes dialog, so the tag lookup is empty before the update dialog
        // opens.
        assertNull(dialog(a));
        shadowOf(a).clickMenuItem(R.id.action_update);
        ShadowLooper.idleMainLooper();
        assertTrue(dialog(a) instanceof MainActivityNew.UpdateDialog);

        shadowOf(a).clickMenuItem(R.id.action_share);
        // Share and mail are wrapped in chooser intents, and the real intent is the EXTRA_INTENT
        // inside. Each lookup consumes the chooser it matched.
        Intent share = startedActivity(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=jp.gartenia.android.mutecamera"));
        shadowOf(a).clickMenuItem(R.id.action_mail);
        Intent mail = startedActivity(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 1.0"));

        // expected[i] is the data URI of the VIEW intent started by items[i]. Each lookup consumes
        // its match, so the three intents are checked in click order.
        String[] expected = {"market://search?q=pub:HDM Dev Team", "market://details?id=" + a.getPackageName(), privacy};
        int[] items = {R.id.action_apps, R.id.action_review, R.id.privacy};
        for (int i = 0; i < items.length; i++) {
            shadowOf(a).clickMenuItem(items[i]);
            assertEquals(expected[i], startedActivity(Intent.ACTION_VIEW).getDataString());
        }

        // The theme item flips the saved theme, applies the night mode process-wide
        // (restoreNightMode undoes this) and relaunches the screen by finishing and starting a new
        // MainActivityNew.
        shadowOf(a).clickMenuItem(R.id.action_theme);
        assertFalse(prefs().getBoolean("app_theme_light", true));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(a.isFinishing());
        assertNotNull(startedActivity(MainActivityNew.class.getName()));
    }
}
