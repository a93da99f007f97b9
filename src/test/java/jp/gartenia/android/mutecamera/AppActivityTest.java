/*
 * Drives AppActivity under Robolectric through row taps, dialog taps and pause/resume, using
 * helpers shared from MainActivityTest. Each test sets up the detection state it needs:
 * accessibility service on or off, usage access allowed or ignored, and stored preferences. It
 * then checks the stored preferences, the switch and radio images, the intents started and the
 * services listed. Cases covered are the per-app switch under each detection mode, the
 * detection-mode dialog (including reverting a switch when usage access was not granted), the
 * booster and delay dialogs, and the rows that open other screens or pin shortcuts.
 */
package jp.gartenia.android.mutecamera;

import static jp.gartenia.android.mutecamera.MainActivityTest.accessibilityServiceOn;
import static jp.gartenia.android.mutecamera.MainActivityTest.click;
import static jp.gartenia.android.mutecamera.MainActivityTest.clickInDialog;
import static jp.gartenia.android.mutecamera.MainActivityTest.dialog;
import static jp.gartenia.android.mutecamera.MainActivityTest.inDialog;
import static jp.gartenia.android.mutecamera.MainActivityTest.pref;
import static jp.gartenia.android.mutecamera.MainActivityTest.prefs;
import static jp.gartenia.android.mutecamera.MainActivityTest.resId;
import static jp.gartenia.android.mutecamera.MainActivityTest.services;
import static jp.gartenia.android.mutecamera.MainActivityTest.usageAccess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * setup() runs create, start and resume, so any checks the screen makes on start have already
     * run.
     */
    private static AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Dismisses the latest AlertDialog (its dismiss listener runs) and returns what it started. */
    private static String dismissAlert(AppActivity a) {
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Runs work the dismiss posted to the main looper before the started intent is read.
        ShadowLooper.idleMainLooper();
        // Reading takes the intent off the shadow's queue, so the next call returns the following
        // one.
        return Shadows.shadowOf(a).getNextStartedActivity().getAction();
    }

    private static int appSwitch(AppActivity a) {
        // The drawable of the row's on/off image, compared against R.mipmap switch ids.
        return resId(((ImageView) a.findViewById(R.id.onoff1)).getDrawable());
    }

    private static int dialogButton(AppActivity a, int id) {
        return resId(((CompoundButton) inDialog(a, id)).getButtonDrawable());
    }

    @Test
    public void perAppSwitchTogglesWhenThisAppsAccessibilityServiceIsOn() {
        accessibilityServiceOn();
        prefs().edit().putBoolean("app_betsu", false).commit();
        AppActivity a = start();
        assertEquals(R.mipmap.offswitch, appSwitch(a));

        // With the accessibility service on, the tap toggles app_betsu directly and no guide
        // dialog appears.
        click(a, R.id.layout1);
        assertEquals(true, pref("app_betsu"));
        assertEquals(R.mipmap.onswitch, appSwitch(a));
        assertTrue(services(false).contains(".WidgetService2"));

        click(a, R.id.layout1);
        assertEquals(false, pref("app_betsu"));
        assertEquals(R.mipmap.offswitch, appSwitch(a));
    }

    @Test
    public void withoutAccessibilityServicePerAppIsTurnedOffAndTheSwitchOpensTheGuide() {
        prefs().edit().putBoolean("app_betsu", true).commit();
        AppActivity a = start();
        // Starting without the service resets the stored true to false before any tap.
        assertEquals(false, pref("app_betsu"));
        assertEquals(R.mipmap.offswitch, appSwitch(a));

        click(a, R.id.layout1);
        assertTrue(dialog(a) instanceof AppActivity.AccessibilityGuideDialog);
        assertEquals(false, pref("app_betsu"));
        // The guide's second button returns the accessibility settings intent and turns app_betsu
        // on at once, before the user comes back.
        Intent settings = clickInDialog(a, R.id.dialog_button2);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        assertEquals(true, pref("app_betsu"));
        assertEquals(R.mipmap.onswitch, appSwitch(a));
    }

    @Test
    public void perAppSwitchInUsageModeAsksForAccessOrRunsDetectService() {
        // Usage access is denied, and detect_by_accessibility false selects usage-based detection.
        usageAccess(AppOpsManager.MODE_IGNORED);
        prefs().edit().putBoolean("detect_by_accessibility", false).commit();
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity a = c.get();
        click(a, R.id.layout1);
        assertEquals(true, pref("app_betsu"));
        // The switch is stored on even without access; dismissing the alert opens the usage access
        // settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, dismissAlert(a));

        // Access granted in settings: back on the screen, detection starts.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        services(false);
        // Pause then resume stands in for returning from settings; on resume, access is now
        // allowed and DetectService is listed.
        c.pause().resume();
        assertEquals(true, pref("app_betsu"));
        assertTrue(services(false).contains(".DetectService"));
        click(a, R.id.layout1);
        assertEquals(false, pref("app_betsu"));
        assertTrue(services(true).contains(".DetectService"));
        click(a, R.id.layout1);
        assertEquals(true, pref("app_betsu"));
        assertTrue(services(false).contains(".DetectService"));
    }

    @Test
    public void appListAndStoreRowsOpenTheirScreens() {
        AppActivity a = start();
        Intent list = click(a, R.id.layout2);
        assertEquals(AppListActivity.class.getName(), list.getComponent().getClassName());
        // Compared for exact equality, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION, list.getFlags());
        Intent market = click(a, R.id.layout6);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=jp.example.android.screenshot_trial", market.getData().toString());
    }

    @Test
    public void shortcutDialogPinsMuteAndAppShortcuts() {
        AppActivity a = start();
        click(a, R.id.layout3);
        // Both dialog buttons are tapped in turn, and one shared assertion checks the pinned
        // shortcuts from both.
        clickInDialog(a, R.id.button1);
        clickInDialog(a, R.id.button2);
        SupportActivityTest.assertPinnedMuteAndAppShortcuts(a);
    }

    @Test
    public void detectionDialogSwitchesBetweenUsageAndAccessibility() {
        accessibilityServiceOn();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        prefs().edit().putBoolean("app_betsu", true).commit();
        AppActivity a = start();
        click(a, R.id.layout4);
        // With detect_by_accessibility unset, select1 is shown selected.
        assertEquals(R.mipmap.radio_on, dialogButton(a, R.id.select1_img));

        clickInDialog(a, R.id.select2);
        assertEquals(false, pref("detect_by_accessibility"));
        assertEquals(R.mipmap.radio_on, dialogButton(a, R.id.select2_img));
        assertEquals(R.mipmap.radio_off, dialogButton(a, R.id.select1_img));
        // Choosing select2 stores false and lists DetectService; going back at 535 lists it under
        // services(true).
        assertTrue(services(false).contains(".DetectService"));

        clickInDialog(a, R.id.select1);
        assertEquals(true, pref("detect_by_accessibility"));
        assertEquals(R.mipmap.radio_on, dialogButton(a, R.id.select1_img));
        assertTrue(services(true).contains(".DetectService"));
    }

    @Test
    public void detectionSwitchWithoutUsageAccessRevertsOnReturnFromSettings() {
        // Usage access is ignored while the accessibility service is on, so choosing select2
        // cannot finish.
        usageAccess(AppOpsManager.MODE_IGNORED);
        accessibilityServiceOn();
        prefs().edit().putBoolean("app_betsu", true).commit();
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity a = c.get();
        click(a, R.id.layout4);
        clickInDialog(a, R.id.select2);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, dismissAlert(a));
        assertEquals(false, pref("detect_by_accessibility"));
        // detect_kirikaemati2 true marks the switch to select2 as pending while the user is in
        // settings.
        assertEquals(true, pref("detect_kirikaemati2"));

        c.pause().resume();
        // Lets the work posted on resume run, including the dialog putting select1 back.
        ShadowLooper.idleMainLooper();

        // The screen's own check is skipped while the switch is pending; the dialog reverts it.
        assertEquals(true, pref("detect_by_accessibility"));
        assertEquals(false, pref("detect_kirikaemati2"));
        assertEquals(true, pref("app_betsu"));
        assertEquals(R.mipmap.radio_on, dialogButton(a, R.id.select1_img));
    }

    @Test
    public void cameraBoosterDialogTogglesBoosterAndMessage() {
        AppActivity a = start();
        click(a, R.id.layout5);
        // Defaults: booster off, booster message on.
        assertEquals(R.mipmap.offswitch, dialogButton(a, R.id.onoff1));
        assertEquals(R.mipmap.onswitch, dialogButton(a, R.id.onoff2));

        // Each row tap flips one setting, giving booster on and message off.
        clickInDialog(a, R.id.layout1);
        clickInDialog(a, R.id.layout2);

        assertEquals(true, pref("camera_booster"));
        assertEquals(false, pref("camera_booster_message"));
        assertEquals(R.mipmap.onswitch, dialogButton(a, R.id.onoff1));
        assertEquals(R.mipmap.offswitch, dialogButton(a, R.id.onoff2));
    }

    @Test
    public void delayDialogTogglesDelayAndSavesTheTime() {
        AppActivity a = start();
        click(a, R.id.layout10);
        clickInDialog(a, R.id.layout1);
        assertEquals(true, pref("delay"));
        assertEquals(R.mipmap.onswitch, dialogButton(a, R.id.onoff1));

        NumberPicker picker = inDialog(a, R.id.numberPicker);
        // The picker opens at 3 before it is moved to 7.
        assertEquals(3, picker.getValue());
        picker.setValue(7);
        // select4 saves the picker value as delay_time and closes the dialog, so dialog(a) then
        // returns null.
        clickInDialog(a, R.id.select4);

        assertEquals(7, pref("delay_time"));
        assertNull(dialog(a));
    }
}
