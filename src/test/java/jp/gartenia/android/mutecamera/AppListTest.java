/*
 * Opens the three app-list screens under Robolectric against three fake launcher packages plus
 * this app's own launcher entry. It checks the order of the rows, what a row tap stores and how
 * the row redraws after it. The app list and the booster list keep flags in separate preference
 * files, each with a count kept in "mute_camera". The direct list's tap is checked only up to
 * reading the label. Loading and night-mode switching are made predictable in setUp and tearDown.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This test app's own package, which also has a launcher entry and so appears as the last row.
     */
    private static final String OWN = "jp.gartenia.android.mutecamera";
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        // These screens switch AppCompat's night mode, which recreates every activity AppCompat
        // counts as live; forget those other tests left open (and destroy ours in tearDown).
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The static delegate set is private, so it is opened by reflection before it is cleared.
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // The lists load in an AsyncTask; run it inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Installed in the order a, c, b, so a list sorted by label (Alpha, Beta, Gamma) differs
        // from install order.
        install("a.pkg", "Alpha");
        install("c.pkg", "Gamma");
        install("b.pkg", "Beta");
    }

    @After
    public void tearDown() {
        // Destroys only the screen open() opened last; tests that open two must destroy the first
        // one themselves.
        controller.pause().stop().destroy();
        // The default night mode is static, so it is put back to keep later tests from inheriting
        // it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private void install(String pkg, String label) {
        ShadowPackageManager pm = Shadows.shadowOf(context.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        // Sets the label the lists sort by and Common.app_label later reads.
        pm.getInternalMutablePackageInfo(pkg).applicationInfo.nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        // A LAUNCHER filter makes the package show up when launcher apps are queried.
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    private ListView open(Class<? extends Activity> type) {
        // Stored in the field, so each call replaces the controller that tearDown will destroy.
        controller = Robolectric.buildActivity(type).setup();
        Activity activity = controller.get();
        ListView list = activity.findViewById(R.id.listView);
        // A GONE progress bar shows the inline AsyncTask finished loading before the rows are
        // read.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
        return list;
    }

    /** The listed packages in order; this app's own launcher entry sorts last ("Mute Camera"). */
    private static List<String> packages(ListView list) {
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The three screens use different row types, each exposing packageName.
            packages.add(item instanceof AppInfo ? ((AppInfo) item).packageName
                    : item instanceof ToggleAppInfo ? ((ToggleAppInfo) item).packageName
                    : ((AppIconInfo) item).packageName);
        }
        return packages;
    }

    /** Binds row pos as the ListView does and taps it; returns the row bound afresh. */
    private static View tap(ListView list, int pos) {
        // A null convertView makes the adapter build a fresh row whose click listener runs here;
        // the second getView shows the state after the tap.
        list.getAdapter().getView(pos, null, list).performClick();
        return list.getAdapter().getView(pos, null, list);
    }

    @Test
    public void appListSortsByLabelAndRowTapSelectsTheApp() {
        ListView list = open(AppListActivity.class);
        assertEquals(Arrays.asList("a.pkg", "b.pkg", "c.pkg", OWN), packages(list));
        SharedPreferences prefs = prefs("mute_camera");
        // Getting false despite the true default shows the list stored false for every unchecked
        // app; selected_app starts at 0.
        assertFalse(prefs.getBoolean("b.pkg", true));
        assertEquals(0, prefs.getInt("selected_app", -1));

        View row = tap(list, 0);
        assertTrue(prefs.getBoolean("a.pkg", false));
        // Checking a.pkg raises the count from 0 to 1.
        assertEquals(1, prefs.getInt("selected_app", -1));
        assertTrue(((CheckBox) row.findViewById(R.id.image_mute)).isChecked());
    }

    @Test
    public void checkedAppsLeadInReverseOrderAndTheCountFollowsTheList() {
        // gone.pkg is not installed and 7 is a stale count; both should be ignored.
        prefs("mute_camera").edit().putBoolean("a.pkg", true).putBoolean("c.pkg", true)
                .putBoolean("b.pkg", false).putBoolean("gone.pkg", true)
                .putInt("selected_app", 7).commit();
        ListView list = open(AppListActivity.class);
        // Checked apps come first in reverse label order (Gamma before Alpha), then the unchecked
        // b.pkg, then OWN.
        assertEquals(Arrays.asList("c.pkg", "a.pkg", "b.pkg", OWN), packages(list));
        // Counted afresh from the installed launcher apps: the uninstalled package is left out.
        SharedPreferences prefs = prefs("mute_camera");
        // 2, not 3 or 7: only a.pkg and c.pkg are both checked and installed.
        assertEquals(2, prefs.getInt("selected_app", -1));

        View row = tap(list, 0);
        assertFalse(prefs.getBoolean("c.pkg", true));
        // Unchecking c.pkg leaves only a.pkg, so the count drops to 1.
        assertEquals(1, prefs.getInt("selected_app", -1));
        assertFalse(((CheckBox) row.findViewById(R.id.image_mute)).isChecked());
    }

    @Test
    public void boosterListUsesItsOwnPreferencesAndNightRows() {
        // app_theme_light false gives dark rows, checked at 739 as a 0xFF212121 background.
        prefs("mute_camera").edit().putBoolean("app_theme_light", false).commit();
        ListView list = open(BoosterAppListActivity.class);
        assertEquals(Arrays.asList("a.pkg", "b.pkg", "c.pkg", OWN), packages(list));

        View row = tap(list, 1);
        assertEquals(0xFF212121, ((ColorDrawable) row.getBackground()).getColor());
        assertTrue(prefs("mute_camera_booster").getBoolean("b.pkg", false));
        assertEquals(1, prefs("mute_camera").getInt("selected_app_booster", -1));
        // The booster flag goes to mute_camera_booster, its count to selected_app_booster, and no
        // b.pkg key is written to mute_camera.
        assertFalse(prefs("mute_camera").contains("b.pkg"));
    }

    @Test
    public void boosterTapRedrawsItsOwnListWhileAnotherIsOpen() {
        ListView first = open(BoosterAppListActivity.class);
        // Kept because the second open() overwrites controller; the first screen is destroyed by
        // hand at 759.
        ActivityController<? extends Activity> firstController = controller;
        open(BoosterAppListActivity.class);
        boolean[] redrawn = {false};
        first.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        // The tap on the first list, made while a second list is open, must still notify the first
        // list's adapter.
        tap(first, 0);
        assertTrue(redrawn[0]);
        firstController.pause().stop().destroy();
    }

    @Test
    public void directListRowTapRunsShortcutCreationUpToTheHiddenValues() {
        ListView list = open(DirectAppListActivity.class);
        assertEquals(Arrays.asList("a.pkg", "b.pkg", "c.pkg", OWN), packages(list));

        tap(list, 1);
        // The label is read for the tapped app; the native shortcut_key1() then stops the pin.
        assertEquals("Beta", Common.app_label);
        // No pinned shortcut is created by the tap.
        assertTrue(context.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
    }
}
