/*
 * Runs the notification tab of the main screen through the shared MainScreenTest helpers. Each
 * test seeds preferences, launches, switches to the tab, taps a row and picks an item in the
 * dialog it opens. It then checks the saved preference, the row's label and the NotifiService,
 * PopService or helper-service intents the tap queued. openTab drains the launch's intents, so
 * every service lookup sees only what the taps caused. Started and stopped services sit in
 * separate queues, so their lookups do not consume each other's intents.
 */
package jp.gartenia.android.mutecamera;

import static jp.gartenia.android.mutecamera.MainScreenTest.app;
import static jp.gartenia.android.mutecamera.MainScreenTest.dialog;
import static jp.gartenia.android.mutecamera.MainScreenTest.prefs;
import static jp.gartenia.android.mutecamera.MainScreenTest.startedActivity;
import static jp.gartenia.android.mutecamera.MainScreenTest.startedService;
import static jp.gartenia.android.mutecamera.MainScreenTest.stoppedService;
import static org.junit.Assert.*;

import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/** The notification tab (MuteCameraFragment2) and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTabTest {

    /**
     * Set by openTab, and every helper below reads it, so each test opens the tab first.
     */
    private MainActivityNew activity;

    private void openTab(boolean muted) {
        // The mute flag is committed together with the later-start flags, so the launch takes the
        // later-start path and the tab reads the flag when it is built.
        MainScreenTest.laterStart().putBoolean("mastermuting", muted).commit();
        org.robolectric.android.controller.ActivityController<MainActivityNew> c = MainScreenTest.launch();
        assertTrue(MainScreenTest.openTab(c, R.id.navigation2) instanceof MuteCameraFragment2);
        activity = c.get();
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens a row's dialog, picks an item and checks that the dialog closed. */
    private void pick(int row, int item) {
        tap(row);
        MainScreenTest.tapInDialog(activity, item);
        // A null result shows that the dialog dismissed itself after the pick.
        assertNull(dialog(activity));
    }

    // Job 7: the pattern dialog restarts NotifiService; pattern 3 only stops it.
    @Test
    public void patternDialogRestartsOrStopsNotifiService() {
        openTab(false);
        // layout1 is the pattern row. Picking pattern 1 both stops and starts NotifiService, so
        // each queue holds an intent for it.
        pick(R.id.layout1, R.id.select1);
        assertEquals(1, prefs().getInt("notifi_pattern", -1));
        assertEquals(app().getString(R.string.te16), label(R.id.notification_text));
        assertTrue(stoppedService(NotifiService.class));
        assertNotNull(startedService(NotifiService.class));

        // Pattern 3 stops the service, starts nothing, and relabels the row to te18.
        pick(R.id.layout1, R.id.select3);
        assertEquals(3, prefs().getInt("notifi_pattern", -1));
        assertEquals(app().getString(R.string.te18), label(R.id.notification_text));
        assertTrue(stoppedService(NotifiService.class));
        assertNull(startedService(NotifiService.class));
    }

    // Job 7 rule: design, theme and priority dialogs write and restart NotifiService unless pattern 3.
    @Test
    public void designThemeAndPriorityDialogsWriteAndRestart() {
        openTab(false);
        // These picks happen with no pattern written, so each write is followed by a NotifiService
        // start.
        pick(R.id.layout2, R.id.select1);
        assertEquals(1, prefs().getInt("notifi_design", -1));
        assertNotNull(startedService(NotifiService.class));

        pick(R.id.layout3, R.id.select2);
        assertTrue(prefs().getBoolean("notifi_dark_theme", false));
        assertNotNull(startedService(NotifiService.class));

        pick(R.id.layout4, R.id.select1);
        assertEquals(1, prefs().getInt("priority", -1));
        assertNotNull(startedService(NotifiService.class));

        // Pattern 3 is written straight to the preferences, without the dialog, so only the
        // following priority pick is checked.
        prefs().edit().putInt("notifi_pattern", 3).commit();
        pick(R.id.layout4, R.id.select2);
        assertEquals(2, prefs().getInt("priority", -1));
        assertEquals(app().getString(R.string.te96), label(R.id.priority_text));
        assertNull(startedService(NotifiService.class));

        // An unset pattern is shown as 3, and the theme dialog leaves the service off too.
        prefs().edit().remove("notifi_pattern").commit();
        pick(R.id.layout3, R.id.select1);
        assertNull(startedService(NotifiService.class));
    }

    // Job 7: the pop switch asks for the overlay permission when it is missing.
    @Test
    public void popSwitchWithoutOverlayPermissionOpensItsDialog() {
        // Overlays are denied and "pop" is seeded true before launch, so the tab's resume has to
        // clear it.
        ShadowSettings.setCanDrawOverlays(false);
        prefs().edit().putBoolean("pop", true).commit();
        openTab(false);
        assertFalse(prefs().getBoolean("pop", true)); // cleared on resume

        // With the permission missing, the pop row opens the permission dialog, and "pop" stays
        // false until button2 is tapped.
        tap(R.id.layout6);
        assertTrue(dialog(activity) instanceof MuteCameraFragment2.OverlayPermissionDialog);
        assertFalse(prefs().getBoolean("pop", true));
        MainScreenTest.tapInDialog(activity, R.id.dialog_button2);
        assertTrue(prefs().getBoolean("pop", false));
        // The helper service is started with "overlay" true, and then the overlay settings screen
        // for this package opens.
        assertTrue(startedService(PermissionAutobackService.class).getBooleanExtra("overlay", false));
        assertEquals("package:" + app().getPackageName(),
                startedActivity(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).getDataString());
    }

    // Job 7: the toast switch; with the permission, pop on starts PopService while muted; pop pattern.
    @Test
    public void toastAndPopSwitchesAndPopPattern() {
        ShadowSettings.setCanDrawOverlays(true);
        // The test runs muted and with overlays allowed, so turning pop on starts PopService right
        // away.
        openTab(true);
        // The toast row flips "toast_message" and relabels message_text to te0014.
        tap(R.id.layout5);
        assertFalse(prefs().getBoolean("toast_message", true));
        assertEquals(app().getString(R.string.te0014), label(R.id.message_text));

        tap(R.id.layout6);
        assertTrue(prefs().getBoolean("pop", false));
        assertEquals(app().getString(R.string.te0013), label(R.id.power_text));
        assertNotNull(startedService(PopService.class));
        tap(R.id.layout6);
        assertFalse(prefs().getBoolean("pop", true));

        // layout7 opens the pop-pattern dialog. select2 saves 2, and the label shows that number.
        pick(R.id.layout7, R.id.select2);
        assertEquals(2, prefs().getInt("pop_pattern", -1));
        assertEquals("2", label(R.id.float_pattern_text));
    }
}
