/*
 * Quick settings tile that switches the app_betsu flag in the mute_camera preferences and shows it
 * as the tile state. A tap with the flag off turns it on only if the needed permission is present.
 * That is an enabled accessibility service of this package when detect_by_accessibility is true or
 * absent, and usage-stats access otherwise; without it, a te200000 toast is shown and nothing
 * changes. A tap with the flag on turns it off. In usage-stats mode, switching on starts
 * DetectService and switching off stops it. Every tap also starts WidgetService2, may reopen
 * MainActivityNew, and refreshes the tile.
 */
package jp.gartenia.android.mutecamera;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.text.TextUtils;
import android.widget.Toast;

@TargetApi(Build.VERSION_CODES.N)
public class QuickSettingTileService2 extends TileService {

    private SharedPreferences prefs = null;
    /**
     * Set by isAccessibilityEnabled and read by onClick right after calling it.
     */
    boolean accessibilityEnabled = false;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean hasUsageStatsPermission()
    {
        AppOpsManager appOps = (AppOpsManager)getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted; the default and denied modes read as false.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    @Override
    public void onClick() {

        // Called for its effect on accessibilityEnabled, which the accessibility branch reads
        // below.
        isAccessibilityEnabled();

        // prefs is only set in updateTile or onStartCommand, which must have run before a click.
        // A missing key reads as off here, as it does for the tile state.
        if (!prefs.getBoolean("app_betsu", false)) {

            if (prefs.getBoolean("detect_by_accessibility", true)) {

                if (!accessibilityEnabled) {
                    Toast.makeText(getApplicationContext(), getString(R.string.te200000), Toast.LENGTH_LONG).show();
                } else {
                    enableDetection();
                }

            } else {
                if (!hasUsageStatsPermission()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.te200000), Toast.LENGTH_LONG).show();
                } else {
                    enableDetection();
                }
            }
        } else {
            disableDetection();
        }

        try {
            // Started after every tap, whichever branch ran.
            Intent i = new Intent(getApplicationContext(), WidgetService2.class);
            this.startService(i);
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            // MainActivityNew is brought up again only when main_activity_hyoujityuu is true; a
            // missing key counts as false.
            if (prefs.getBoolean("main_activity_hyoujityuu", false) == true) {
                Intent it = new Intent(getApplicationContext(), MainActivityNew.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);

            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        // The flag was written with apply, which updates the in-memory preferences at once, so
        // this read already sees the new state.
        updateTile();

    }

    @Override
    public void onStartListening() {
        updateTile();
    }

    @Override
    public void onStopListening() {
        updateTile();
    }

    public void updateTile() {

        try {
            Tile tile = getQsTile();
            // getQsTile can return null, for example outside the listening window; in that case
            // the tile and prefs are left as they are.
            if (tile == null) return;

            // This is where the prefs field that onClick relies on gets its value.
            prefs = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

            if (prefs.getBoolean("app_betsu", false)) {
                tile.setState(Tile.STATE_ACTIVE);
                tile.updateTile();

            } else {
                tile.setState(Tile.STATE_INACTIVE);
                tile.updateTile();
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onTileAdded() {
        updateTile();
    }

    @Override
    public void onTileRemoved() {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            Tile tile = getQsTile();

            if (tile != null) {
                prefs = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
                if (prefs.getBoolean("app_betsu", false)) {
                    tile.setState(Tile.STATE_ACTIVE);
                    tile.updateTile();
                } else {
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.updateTile();
                }

            }

        } catch (Exception e) {
            e.getStackTrace();
        }

        stopSelf();

        return START_STICKY;
    }

    /**
     * Shows te200001, sets app_betsu to true, and starts DetectService only when
     * detect_by_accessibility is false; in accessibility mode, no service is started here.
     */
    public void enableDetection() {

        try {

            Toast.makeText(getApplicationContext(), getString(R.string.te200001), Toast.LENGTH_LONG).show();

            SharedPreferences.Editor editor = prefs.edit();

            editor.putBoolean("app_betsu", true);
            editor.apply();

            try {
                if (!prefs.getBoolean("detect_by_accessibility", true)) {
                    Intent i = new Intent(getApplicationContext(), DetectService.class);
                    startService(i);
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Mirror of enableDetection: shows te200002, sets app_betsu to false, and stops DetectService
     * only in usage-stats mode.
     */
    public void disableDetection() {
        try {
            Toast.makeText(getApplicationContext(), getString(R.string.te200002), Toast.LENGTH_LONG).show();

            SharedPreferences.Editor editor = prefs.edit();

            editor.putBoolean("app_betsu", false);
            editor.apply();

            try {
                if (prefs.getBoolean("detect_by_accessibility", true) == false) {
                    Intent i = new Intent(getApplicationContext(), DetectService.class);
                    stopService(i);
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public boolean isAccessibilityEnabled() {

        accessibilityEnabled = false;

        try {
            ContentResolver cResolver = getContentResolver();
            int result;
            // Any value other than 1 for the global accessibility switch, including a missing one
            // read as 0, returns false at once.
            result = Settings.Secure.getInt(cResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0);

            if (result == 1) {
                // Entries are split on ':', and one entry containing this app's package name is
                // enough. For example, "a.b/.Svc:c.d/.Other" with package c.d gives true, while a
                // null list gives false.
                String services = Settings.Secure.getString(cResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

                if (services == null) {
                    services = "";
                }

                splitter.setString(services);

                for (String str : splitter) {

                    if (str.contains(getPackageName())) {
                        accessibilityEnabled = true;
                    }

                }
            } else {
                return accessibilityEnabled;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        return accessibilityEnabled;
    }

}
