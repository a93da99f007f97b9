/*
 * Exercises the notification settings activity: the toast and pop switches, the overlay-permission
 * dialog, and the options dialog that sets pattern, priority, design and dark theme. Preferences
 * are seeded and committed before start(), because the activity reads them when it is set up. Rows
 * are then clicked through helpers imported from MainActivityTest, and the results are read back
 * as the saved preference, the switch or radio image resource, a label, and the two service lists
 * returned by services(true) and services(false).
 */
package jp.gartenia.android.mutecamera;

import static jp.gartenia.android.mutecamera.MainActivityTest.click;
import static jp.gartenia.android.mutecamera.MainActivityTest.clickInDialog;
import static jp.gartenia.android.mutecamera.MainActivityTest.dialog;
import static jp.gartenia.android.mutecamera.MainActivityTest.inDialog;
import static jp.gartenia.android.mutecamera.MainActivityTest.pref;
import static jp.gartenia.android.mutecamera.MainActivityTest.prefs;
import static jp.gartenia.android.mutecamera.MainActivityTest.resId;
import static jp.gartenia.android.mutecamera.MainActivityTest.services;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class NotifiSettingActivityTest {

    private static NotifiSettingActivity start() {
        return Robolectric.buildActivity(NotifiSettingActivity.class).setup().get();
    }

    /**
     * Switch and radio states are compared by the resource id of the drawable (onswitch or
     * offswitch, radio_on or radio_off), not by pixels.
     */
    private static int image(ImageView v) {
        return resId(v.getDrawable());
    }

    private static int switchImage(Activity a, int id) {
        return image(a.findViewById(id));
    }

    private static String text(NotifiSettingActivity a, int id) {
        return ((TextView) inDialog(a, id)).getText().toString();
    }

    /**
     * layout2 is the row that opens the options dialog for the pattern committed just before
     * launch.
     */
    private static NotifiSettingActivity openOptions(int pattern) {
        prefs().edit().putInt("notifi_pattern", pattern).commit();
        NotifiSettingActivity a = start();
        click(a, R.id.layout2);
        assertTrue(dialog(a) instanceof NotifiSettingActivity.NotifiOptionsDialog);
        return a;
    }

    @Test
    public void toastSwitchToggles() {
        prefs().edit().putBoolean("toast_message", true).commit();
        NotifiSettingActivity a = start();
        assertEquals(R.mipmap.onswitch, switchImage(a, R.id.onoff1));

        click(a, R.id.layout1);
        assertEquals(false, pref("toast_message"));
        assertEquals(R.mipmap.offswitch, switchImage(a, R.id.onoff1));
        click(a, R.id.layout1);
        assertEquals(true, pref("toast_message"));
        assertEquals(R.mipmap.onswitch, switchImage(a, R.id.onoff1));
    }

    @Test
    public void popSwitchAsksForOverlayPermissionAndRevertsWithoutIt() {
        // The controller is kept so the test can pause and resume this same instance.
        ActivityController<NotifiSettingActivity> c = Robolectric.buildActivity(NotifiSettingActivity.class).setup();
        NotifiSettingActivity a = c.get();
        // Overlays are not allowed at this point, so the switch shows the permission dialog and
        // does not save "pop".
        click(a, R.id.layout3);
        assertTrue(dialog(a) instanceof NotifiSettingActivity.OverlayPermissionDialog);
        assertEquals(false, pref("pop"));

        // Accepting turns "pop" and the switch on in advance and opens the overlay settings for
        // this package.
        Intent settings = clickInDialog(a, R.id.dialog_button2);
        assertEquals(true, pref("pop"));
        assertEquals(R.mipmap.onswitch, switchImage(a, R.id.onoff3));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getData().toString());

        // Coming back with the permission still missing undoes that: "pop" returns to false and
        // the image to off.
        c.pause().resume();
        assertEquals(false, pref("pop"));
        assertEquals(R.mipmap.offswitch, switchImage(a, R.id.onoff3));

        // Once overlays are allowed the switch writes "pop" directly.
        ShadowSettings.setCanDrawOverlays(true);
        click(a, R.id.layout3);
        assertEquals(true, pref("pop"));
        assertEquals(R.mipmap.onswitch, switchImage(a, R.id.onoff3));
    }

    @Test
    public void optionsDialogPatternsRestartOrStopNotifiService() {
        // The saved pattern 4 shows as the select1_2 radio.
        NotifiSettingActivity a = openOptions(4);
        assertEquals(R.mipmap.radio_on, image(inDialog(a, R.id.select1_2_img)));
        // From API 26 the pattern-2 row is hidden.
        assertEquals(View.GONE, inDialog(a, R.id.select2).getVisibility());

        // Picking pattern 1 saves it, moves the radio, and puts NotifiService in both service
        // lists.
        clickInDialog(a, R.id.select1);
        assertEquals(1, pref("notifi_pattern"));
        assertEquals(R.mipmap.radio_on, image(inDialog(a, R.id.select1_img)));
        assertEquals(R.mipmap.radio_off, image(inDialog(a, R.id.select1_2_img)));
        assertTrue(services(true).contains(".NotifiService"));
        assertTrue(services(false).contains(".NotifiService"));

        // Pattern 3 puts NotifiService only in the services(true) list.
        clickInDialog(a, R.id.select3);
        assertEquals(3, pref("notifi_pattern"));
        assertEquals(R.mipmap.radio_on, image(inDialog(a, R.id.select3_img)));
        assertTrue(services(true).contains(".NotifiService"));
        assertFalse(services(false).contains(".NotifiService"));

        // Under pattern 3 a theme change leaves the stopped service alone.
        clickInDialog(a, R.id.select6);
        assertEquals(true, pref("notifi_dark_theme"));
        assertTrue(services(true).isEmpty());
        assertTrue(services(false).isEmpty());
    }

    @Test
    public void optionsDialogPriorityDesignAndDarkThemeRestartNotifiService() {
        // Under pattern 1, each later pick must show NotifiService in the services(false) list.
        NotifiSettingActivity a = openOptions(1);
        assertEquals("High", text(a, R.id.text4)); // priority 3: PRIORITY_MAX
        services(false);

        // select4 changes the priority from 3 to 1, and the label follows from "High" to "Low".
        clickInDialog(a, R.id.select4);
        assertEquals(1, pref("priority"));
        assertEquals("Low", text(a, R.id.text4)); // priority 1: PRIORITY_MIN
        assertTrue(services(false).contains(".NotifiService"));

        // select5 moves the design to 2, labelled te90002.
        clickInDialog(a, R.id.select5);
        assertEquals(2, pref("notifi_design"));
        assertEquals(a.getString(R.string.te90002), text(a, R.id.text5));
        assertTrue(services(false).contains(".NotifiService"));

        clickInDialog(a, R.id.select6);
        assertEquals(true, pref("notifi_dark_theme"));
        assertEquals(a.getString(R.string.t3), text(a, R.id.text6));
        assertTrue(services(true).contains(".NotifiService"));
        assertTrue(services(false).contains(".NotifiService"));
    }
}
