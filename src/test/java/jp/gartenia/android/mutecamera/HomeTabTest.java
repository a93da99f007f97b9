/*
 * Tests the Home tab of MainActivityNew through MainScreenTest's shared helpers. Each test commits
 * its starting preferences through laterStart, calls launch, and taps rows or dialog views by id.
 * It then asserts on the stored preferences, the row labels, the services and activities that were
 * started or stopped, and which dialog is open. The tests cover first-run app scanning, the
 * per-app switch with and without the detection permission, and the booster, delay,
 * detection-method and mute-method dialogs.
 */
package jp.gartenia.android.mutecamera;

import static jp.gartenia.android.mutecamera.MainScreenTest.app;
import static jp.gartenia.android.mutecamera.MainScreenTest.dialog;
import static jp.gartenia.android.mutecamera.MainScreenTest.laterStart;
import static jp.gartenia.android.mutecamera.MainScreenTest.prefs;
import static jp.gartenia.android.mutecamera.MainScreenTest.startedActivity;
import static jp.gartenia.android.mutecamera.MainScreenTest.startedService;
import static jp.gartenia.android.mutecamera.MainScreenTest.stoppedService;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The Home tab (MuteCameraFragment) and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Set by launch, and read by every helper below.
     */
    private ActivityController<MainActivityNew> controller;

    private void launch() {
        controller = MainScreenTest.launch();
    }

    private String label(int id) {
        // Reads a row's current label text.
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        controller.get().findViewById(id).performClick();
        // Idling runs any work the click handler posted before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private void tapInDialog(int id) {
        MainScreenTest.tapInDialog(controller.get(), id);
    }

    private static void dismissAlert() {
        // In these tests the settings screen and the PermissionAutobackService start are only
        // checked after this alert is dismissed.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each package becomes an activity that resolves the filter, named package plus ".Main".
     */
    private static void install(Intent filter, String... packages) {
        for (String pkg : packages) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".Main";
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(filter, ri);
        }
    }

    // Job 6: first-run scan; camera apps selected, launcher apps seeded unselected, present keys kept.
    @Test
    public void firstRunScanSeedsCameraAndLauncherApps() {
        // AsyncTask work runs inline, so the scan has finished by the time launch returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clearing the check-complete flag makes the launch scan. com.cam.kept is stored false
        // beforehand to show that existing keys are not overwritten.
        laterStart().putBoolean("initial_app_check_complete_new", false).putBoolean("com.cam.kept", false).commit();
        // com.cam and com.cam.kept answer the camera intent, and com.cam is also a launcher app.
        install(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.cam", "com.cam.kept");
        // com.game is a launcher app only, so it should be stored unselected.
        install(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "com.cam", "com.game");
        launch();

        assertTrue(prefs().getBoolean("com.cam", false));
        assertFalse(prefs().getBoolean("com.cam.kept", true));
        assertFalse(prefs().getBoolean("com.game", true));
        // Only com.cam is newly selected, so the count is 1 and the label reads "1 apps".
        assertEquals(1, prefs().getInt("selected_app", -1));
        assertEquals("1 apps", label(R.id.selected_app_text));
    }

    // Job 6: the per-app switch in usage-stats mode with usage access.
    @Test
    public void perAppSwitchStopsAndStartsDetectService() {
        laterStart().commit();
        launch();
        // The first tap turns per-app muting off. That stops DetectService and starts
        // WidgetService2.
        tap(R.id.layout1);
        assertFalse(prefs().getBoolean("app_betsu", true));
        assertEquals(app().getString(R.string.te0014), label(R.id.power_text));
        assertTrue(stoppedService(DetectService.class));
        assertNotNull(startedService(WidgetService2.class));

        // The second tap turns it back on and starts both services again.
        tap(R.id.layout1);
        assertTrue(prefs().getBoolean("app_betsu", false));
        assertNotNull(startedService(DetectService.class));
        assertNotNull(startedService(WidgetService2.class));
    }

    // Job 6 rule: switching on without the detection permission leads to settings.
    @Test
    public void perAppSwitchWithoutPermissionLeadsToSettings() {
        // Usage access is denied, so detection by usage stats is not permitted.
        MainScreenTest.usageAccess(AppOpsManager.MODE_IGNORED);
        laterStart().commit();
        launch();
        assertFalse(prefs().getBoolean("app_betsu", true)); // cleared on resume

        // The switch is stored on even without permission, and an explanation alert follows.
        tap(R.id.layout1);
        assertTrue(prefs().getBoolean("app_betsu", false));
        dismissAlert();
        Intent helper = startedService(PermissionAutobackService.class);
        // Both extras default to true here, so each must really have been passed as false.
        assertFalse(helper.getBooleanExtra("detect_by_accessibility", true));
        assertFalse(helper.getBooleanExtra("save", true));
        assertNotNull(startedActivity(Settings.ACTION_USAGE_ACCESS_SETTINGS));

        // Switches to accessibility detection with the switch off, to test the other path.
        prefs().edit().putBoolean("app_betsu", false).putBoolean("detect_by_accessibility", true).commit();
        tap(R.id.layout1);
        // This time a hint dialog opens, and the switch stays off until its second button is
        // tapped.
        assertTrue(dialog(controller.get()) instanceof MuteCameraFragment.AccessibilityHintDialog);
        assertFalse(prefs().getBoolean("app_betsu", true));
        tapInDialog(R.id.dialog_button2);
        assertTrue(prefs().getBoolean("app_betsu", false));
        assertTrue(startedService(PermissionAutobackService.class).getBooleanExtra("detect_by_accessibility", false));
        assertNotNull(startedActivity(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    // Job 6: app list row; booster dialog with its list and two switches.
    @Test
    public void appListAndBoosterDialog() {
        laterStart().commit();
        launch();
        // The app-list row opens AppListActivity.
        tap(R.id.layout2);
        assertNotNull(startedActivity(AppListActivity.class.getName()));

        // The booster row opens a dialog that stays open while its rows are tapped.
        tap(R.id.layout4);
        // Its list row opens BoosterAppListActivity, and the dialog is still open for the next
        // taps.
        tapInDialog(R.id.layout3);
        assertNotNull(startedActivity(BoosterAppListActivity.class.getName()));
        // The two switches store camera_booster and camera_booster_message, and each updates its
        // own label.
        tapInDialog(R.id.layout1);
        assertTrue(prefs().getBoolean("camera_booster", false));
        assertEquals(app().getString(R.string.te0013), label(R.id.booster_text));
        tapInDialog(R.id.layout2);
        assertTrue(prefs().getBoolean("camera_booster_message", false));
        assertEquals(app().getString(R.string.te0013), label(R.id.booster_text2));
        // select4 closes the dialog.
        tapInDialog(R.id.select4);
        assertNull(dialog(controller.get()));
    }

    // Job 6: delay dialog, 1 to 9 saved as delay_time.
    @Test
    public void delayDialogSavesSwitchAndTime() {
        laterStart().commit();
        launch();
        // The delay row opens the dialog, and its first row turns the delay on.
        tap(R.id.layout3);
        tapInDialog(R.id.layout1);
        assertTrue(prefs().getBoolean("delay", false));
        assertEquals(app().getString(R.string.te0013), label(R.id.delay_text));

        // The picker allows 1 to 9, and the value is saved only when select4 is tapped.
        NumberPicker picker = dialog(controller.get()).getDialog().findViewById(R.id.numberPicker);
        assertEquals(1, picker.getMinValue());
        assertEquals(9, picker.getMaxValue());
        picker.setValue(7);
        tapInDialog(R.id.select4);
        assertEquals(7, prefs().getInt("delay_time", -1));
        assertEquals("7", label(R.id.delay_text2));
    }

    // Job 6: detection-method dialog, the pending switch and its check on return.
    @Test
    public void detectDialogSwitchesMethodAndChecksOnReturn() {
        laterStart().commit();
        launch();
        tap(R.id.layout5);
        // Accessibility detection is chosen before the service is enabled, so it is stored along
        // with the pending flag detect_kirikaemati1.
        tapInDialog(R.id.select1); // accessibility service not enabled: explanation, then settings
        dismissAlert();
        assertTrue(prefs().getBoolean("detect_by_accessibility", false));
        assertTrue(prefs().getBoolean("detect_kirikaemati1", false));
        assertNotNull(startedActivity(Settings.ACTION_ACCESSIBILITY_SETTINGS));

        // On return the pending flag is checked. The service is still off, so the choice reverts
        // to usage stats while app_betsu stays on.
        controller.pause().resume(); // back, still not enabled: reverted, power kept
        ShadowLooper.idleMainLooper();
        assertFalse(prefs().getBoolean("detect_kirikaemati1", true));
        assertFalse(prefs().getBoolean("detect_by_accessibility", true));
        assertEquals(app().getString(R.string.te30001), label(R.id.detect_text));
        assertTrue(prefs().getBoolean("app_betsu", false));

        // The detection dialog is still open. With usage access granted, select2 takes effect at
        // once and starts DetectService.
        tapInDialog(R.id.select2); // usage access present: chosen at once
        assertFalse(prefs().getBoolean("detect_by_accessibility", true));
        assertNotNull(startedService(DetectService.class));
    }

    // Job 6: mute-method dialog refuses while muted.
    @Test
    public void muteMethodDialogRefusesWhileMuted() {
        // mute_method 1 while mastermuting is set.
        laterStart().putInt("mute_method", 1).putBoolean("mastermuting", true).commit();
        launch();
        tap(R.id.layout00);
        // While muted, choosing method 2 is refused with a toast and the stored method stays 1.
        tapInDialog(R.id.select2);
        assertEquals(app().getString(R.string.te98706), ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs().getInt("mute_method", -1));

        prefs().edit().putBoolean("mastermuting", false).commit();
        // After muting ends, the same choice is saved, shown as "2", and closes the dialog.
        tapInDialog(R.id.select2);
        assertEquals(2, prefs().getInt("mute_method", -1));
        assertEquals("2", label(R.id.mute_method_text));
        assertNull(dialog(controller.get()));
    }
}
