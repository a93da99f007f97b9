/*
 * Drives the main activity's third navigation tab under Robolectric and checks what its rows do.
 * One row pins two launcher shortcuts through dialog buttons, two rows open description dialogs
 * that a button dismisses, and the last starts the direct app list. Each test first calls openTab,
 * which launches the activity through MainScreenTest's helpers and keeps it in the activity field
 * for tap and the dialog helpers.
 */
package jp.gartenia.android.mutecamera;

import static jp.gartenia.android.mutecamera.MainScreenTest.app;
import static jp.gartenia.android.mutecamera.MainScreenTest.dialog;
import static jp.gartenia.android.mutecamera.MainScreenTest.startedActivity;
import static jp.gartenia.android.mutecamera.MainScreenTest.tapInDialog;
import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The other tab (ThirdTabFragment) and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class OtherTabTest {

    /**
     * Set by openTab; tap and the dialog helpers read it, so openTab must run first in each test.
     */
    private MainActivityNew activity;

    private void openTab() {
        MainScreenTest.laterStart().commit();
        org.robolectric.android.controller.ActivityController<MainActivityNew> c = MainScreenTest.launch();
        assertTrue(MainScreenTest.openTab(c, R.id.navigation3) instanceof ThirdTabFragment);
        activity = c.get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Runs the main-looper work the click posted, so a shown dialog or a started activity is
        // visible to the assertions that follow.
        ShadowLooper.idleMainLooper();
    }

    // Job 8: the shortcut dialog pins both shortcuts through ShortcutManager.
    @Test
    public void shortcutDialogPinsMuteAndAppShortcuts() {
        openTab();
        tap(R.id.layout1);
        tapInDialog(activity, R.id.button1);
        tapInDialog(activity, R.id.button2);

        // Parallel arrays indexed by shortcut: index 0 for the mute shortcut, 1 for the app
        // shortcut.
        String[] ids = {"mute_shortcut", "app_shortcut"};
        Class<?>[] targets = {Mute_short.class, App_short.class};
        int[] labels = {R.string.te154, R.string.te156};
        int found = 0;
        for (ShortcutInfo s : app().getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            // Any id other than mute_shortcut maps to index 1, and the next assertion then fails
            // unless it is exactly app_shortcut, so the loop does not depend on the order the
            // manager returns.
            int i = s.getId().equals(ids[0]) ? 0 : 1;
            assertEquals(ids[i], s.getId());
            assertEquals(app().getString(labels[i]), s.getShortLabel().toString());
            assertEquals(targets[i].getName(), s.getIntent().getComponent().getClassName());
            assertEquals(Intent.ACTION_VIEW, s.getIntent().getAction());
            found++;
        }
        // The count makes an empty pinned list, which would skip the loop entirely, fail the test.
        assertEquals(2, found);
        tapInDialog(activity, R.id.select4);
        assertNull(dialog(activity));
    }

    // Job 8: the widget and quick-panel descriptions open and close; the last row opens the direct list.
    @Test
    public void descriptionDialogsAndDirectAppList() {
        openTab();
        tap(R.id.layout2);
        assertTrue(dialog(activity) instanceof ThirdTabFragment.WidgetDescDialog);
        tapInDialog(activity, R.id.dialog_button2);
        assertNull(dialog(activity));

        tap(R.id.layout3);
        assertTrue(dialog(activity) instanceof ThirdTabFragment.QuickPanelDescDialog);
        tapInDialog(activity, R.id.dialog_button2);
        assertNull(dialog(activity));

        tap(R.id.layout4);
        assertNotNull(startedActivity(DirectAppListActivity.class.getName()));
    }
}
