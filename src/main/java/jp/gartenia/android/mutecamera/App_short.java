/*
 * Toggles per-app muting from a launcher shortcut without showing a screen. onCreate fills in a
 * shortcut result, then reads "app_betsu". When it is on, monitoring is stopped. When it is off,
 * monitoring starts only if the chosen detection route is available, and a toast reports a missing
 * one. That route is usage access when "detect_by_accessibility" is false and this app's
 * accessibility service otherwise. Starting and stopping write "app_betsu" and control
 * DetectService only on the usage-stats route; WidgetService2 is then started and the activity
 * finishes.
 */
package jp.gartenia.android.mutecamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import java.util.Iterator;

public class App_short extends Activity {
    private SharedPreferences prefs = null;
    boolean accessibilityEnabled = false;

    /**
     * Only an explicit allow counts, so a default mode returns false.
     */
    @TargetApi(19)
    public boolean hasUsageStatsPermission() {
        return ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE))
                .checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                        getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Setting "app_betsu" lets Access act on events; DetectService is started only when
     * accessibility detection is off.
     */
    public void startMonitoring() {
        try {
            Toast.makeText(getApplicationContext(), getString(R.string.te200001),
                    Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("app_betsu", true);
            editor.apply();
            try {
                if (!prefs.getBoolean("detect_by_accessibility", true)) {
                    startService(new Intent(
                            getApplicationContext(),
                            DetectService.class));
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Mirrors startMonitoring: it clears "app_betsu" and stops DetectService on the usage-stats
     * route.
     */
    public void stopMonitoring() {
        try {
            Toast.makeText(getApplicationContext(), getString(R.string.te200002),
                    Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("app_betsu", false);
            editor.apply();
            try {
                if (!prefs.getBoolean("detect_by_accessibility", true)) {
                    stopService(new Intent(
                            getApplicationContext(),
                            DetectService.class));
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public boolean isAccessibilityServiceEnabled() {
        // Reset first, so a true from an earlier call cannot remain once the settings no longer
        // list the service.
        accessibilityEnabled = false;
        try {
            ContentResolver contentResolver = getContentResolver();
            // The list of services is read only when accessibility as a whole is on.
            if (Settings.Secure.getInt(contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1) {
                String enabledServices = Settings.Secure.getString(contentResolver,
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                // The setting holds enabled services joined by ':'; a null value is replaced by an
                // empty string before splitting.
                TextUtils.StringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(
                        ':');
                if (enabledServices == null) {
                    enabledServices = "";
                }
                simpleStringSplitter.setString(enabledServices);
                Iterator it = simpleStringSplitter.iterator();
                while (it.hasNext()) {
                    // Substring match: any entry containing this package name counts.
                    if (((String) it.next()).contains(getPackageName())) {
                        accessibilityEnabled = true;
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return accessibilityEnabled;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The return value is ignored here. The check below reads the accessibilityEnabled field
        // that this call sets, so the call must come first.
        isAccessibilityServiceEnabled();
        try {
            Intent intent = new Intent(getApplicationContext(), App_short.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Intent intent2 = new Intent();
            intent2.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            intent2.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                            R.mipmap.app_short_new));
            intent2.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.te156));
            // The result only matters when a launcher started this activity to
            // create a shortcut.
            setResult(RESULT_OK, intent2);
            prefs = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
            // Because the default is true, a missing key takes the stop branch: with no stored
            // "app_betsu", a tap stops monitoring.
            if (!prefs.getBoolean("app_betsu", true)) {
                if (!prefs.getBoolean("detect_by_accessibility", true)) {
                    // Usage-stats route: monitoring starts only when usage access is allowed.
                    if (!hasUsageStatsPermission()) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.te200000), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        startMonitoring();
                    }
                } else if (!accessibilityEnabled) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.te200000), Toast.LENGTH_LONG)
                            .show();
                } else {
                    startMonitoring();
                }
            } else {
                stopMonitoring();
            }

            try {
                // Started after either branch, whether monitoring was turned on, turned off or
                // refused.
                startService(new Intent(getApplicationContext(),
                        WidgetService2.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
            // The activity finishes at once, so only toasts are seen.
            finish();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
