/*
 * Checks the two quick-settings tiles. The mute tile's state follows mastermuting whenever
 * listening starts or stops, and a click starts OnOffService. The per-app tile, with usage access
 * granted, switches app_betsu on when clicked, starts DetectService and then WidgetService2, and
 * becomes active.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.service.quicksettings.Tile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TileServiceTest {

    private Application app;
    private ShadowApplication shadowApp;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = Shadows.shadowOf(app);
        prefs = app.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
    }

    private String nextStarted() {
        // Throws NullPointerException when no service start is queued, so an expected start that
        // did not happen fails the test.
        return shadowApp.getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void muteTileFollowsMuteStateAndClickStartsOnOffService() {
        prefs.edit().putBoolean("mastermuting", true).commit();
        QuickSettingTileService service = Robolectric.buildService(QuickSettingTileService.class).create().get();
        // Starting to listen refreshes the tile from mastermuting, and true gives STATE_ACTIVE.
        service.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, service.getQsTile().getState());
        prefs.edit().putBoolean("mastermuting", false).commit();
        // onStopListening also re-reads the value, which is now false.
        service.onStopListening();
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());

        service.onClick();
        assertEquals(OnOffService.class.getName(), nextStarted());
    }

    @Test
    public void perAppTileClickSwitchesAppBetsuOnAndRefreshesTheWidget() {
        // Usage-based detection is chosen, so the usage access granted below is the permission the
        // switch depends on.
        prefs.edit().putBoolean("app_betsu", false).putBoolean("detect_by_accessibility", false).commit();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        Shadows.shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        QuickSettingTileService2 service = Robolectric.buildService(QuickSettingTileService2.class).create().get();
        service.onStartListening();
        // With app_betsu false, the tile shows inactive before the click.
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());

        service.onClick();
        assertEquals(app.getString(R.string.te200001), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("app_betsu", false));
        assertEquals(DetectService.class.getName(), nextStarted());
        assertEquals(WidgetService2.class.getName(), nextStarted());
        assertEquals(Tile.STATE_ACTIVE, service.getQsTile().getState());
    }
}
