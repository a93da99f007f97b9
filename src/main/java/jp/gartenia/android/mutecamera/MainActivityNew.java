/*
 * Runs the app's main screen: a mute toggle button, three bottom-navigation tabs that swap
 * fragments into one container, an options menu, and a chain of setup dialogs. Nearly all state
 * lives in the "mute_camera" preferences file, which onCreate seeds with defaults and which the
 * toggle, the lifecycle callbacks and the nested dialogs read and write. Static fields hold this
 * activity as activityContext and the Dialog most recently built by each nested fragment, so
 * static helpers and later callbacks can reach them. onCreate must run first, because it sets
 * activityContext and prefs, which everything else uses. Each onResume syncs the button with
 * Common.isMuted and, once the intro has been shown, checks the permission the chosen detection
 * mode needs. It then shows a setup, battery or completion dialog and may start the detection
 * service.
 */
package jp.gartenia.android.mutecamera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.util.List;

/**
 * One activity whose callbacks re-read preferences each time they run, so what it shows depends on
 * the stored flags at that moment rather than on fields it keeps.
 */
public class MainActivityNew extends AppCompatActivity {

    /**
     * Static and fetched with MODE_MULTI_PROCESS, which makes the framework reload the file when
     * the handle is fetched again after another process has changed it; onResume fetches it again
     * for that reason.
     */
    private static SharedPreferences prefs;
    /**
     * Assigned the newest instance in onCreate and used by the static permission checks and by
     * SetupFinishDialog to stop and start PermissionAutobackService.
     */
    static Context activityContext;

    BottomNavigationViewEx bottomNavigation;
    /**
     * Built fresh by the mail menu action each time it runs; it stays null until that action is
     * first used.
     */
    String mailBody = null;
    /**
     * Filled by readVersionName; if the package lookup throws, it keeps whatever value it held
     * before, which is null on a first failure.
     */
    static String versionName;
    /**
     * Set only by the theme menu action, just before the restart, so onPause and onStop skip
     * clearing "main_activity_hyoujityuu" while the screen is being recreated.
     */
    boolean themeChanged = false;
    /**
     * Working result of isAccessibilityServiceEnabled, reset to false at the start of every call
     * and then copied into this field again by onResume.
     */
    static boolean accessibilityEnabled;

    CardView buttonCard;
    LinearLayout button1;
    TextView buttonText;

    /**
     * Each of these holds the Dialog most recently built by the matching nested fragment, so
     * onResume can dismiss an older copy before showing a new one. They stay null until that
     * fragment has run once, and the resulting exception from dismiss is caught.
     */
    static Dialog updateDialog;
    static Dialog notesDialog;
    static Dialog setupCompleteDialog;
    static Dialog setupFinishDialog;
    static Dialog batteryDialog;

    /**
     * Decided anew in each onResume setup pass: true when no battery-optimization prompt is
     * needed, and only then is the completion dialog shown.
     */
    boolean batteryIgnored = false;

    /**
     * Reads this package's versionName into the static field and returns that field. On failure
     * the field is left unchanged, and the mail action then picks its body text by whether the
     * result is null.
     */
    private static String readVersionName(Context context) {
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (Exception e) {
            // The exception is swallowed, so callers never see a failure and only get the
            // unchanged field.
            e.getStackTrace();
        }

        return versionName;
    }

    /**
     * Walks the running-services list for a class name exactly equal to the application package
     * name plus ".NotifiService". For example, package a.b gives "a.b.NotifiService". The result
     * is false when nothing matches or when the lookup throws.
     */
    private boolean isNotifiServiceRunning() {
        String serviceName = getPackageName() + ".NotifiService";
        boolean running = false;
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for the whole list with no cap, so a match cannot be cut off
            // by the limit.
            List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo r : rs) {
                // An exact equals test, so a service class placed outside the package root would
                // never match.
                if (r.service.getClassName().equals(serviceName)) {
                    running = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        return running;
    }

    /**
     * The same scan as isNotifiServiceRunning, but for ".DetectService". onResume uses it so that
     * DetectService is not started a second time.
     */
    private boolean isDetectServiceRunning() {
        String serviceName = getPackageName() + ".DetectService";
        boolean running = false;
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo r : rs) {
                if (r.service.getClassName().equals(serviceName)) {
                    running = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        return running;
    }

    /**
     * The same scan again, for ".PopService". onCreate consults it before starting PopService.
     */
    private boolean isPopServiceRunning() {
        String serviceName = getPackageName() + ".PopService";
        boolean running = false;
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo r : rs) {
                if (r.service.getClassName().equals(serviceName)) {
                    running = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return running;
    }

    /**
     * Asks AppOpsManager whether the usage-stats op is allowed for this app's uid. Only
     * MODE_ALLOWED counts, so a default or ignored mode returns false and onResume's usage-access
     * branch shows the setup dialog.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasUsageStatsPermission() {
        // This relies on activityContext having been set in onCreate.
        AppOpsManager appOps = (AppOpsManager) activityContext.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow reports denial as a mode value instead of throwing, so the only failure
        // left here is a null activityContext.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activityContext.getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Returns true only when the global accessibility switch reads 1 and some entry in the
     * enabled-services list contains this package name as a substring. For example, a switch value
     * of 0 returns false without reading the list, while an entry of the form
     * "pkg/pkg.SomeService" matches package "pkg".
     */
    public static boolean isAccessibilityServiceEnabled() {
        accessibilityEnabled = false;
        try {
            ContentResolver contentResolver = activityContext.getContentResolver();
            // A missing setting defaults to 0, which counts as disabled.
            int enabled = Settings.Secure.getInt(contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            if (enabled == 1) {
                // The enabled accessibility services, joined by ':'.
                String response = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                // The splitter yields the pieces between ':' characters one by one; for example
                // "x/.A:y/.B" yields "x/.A" and then "y/.B".
                final TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
                // A null list is replaced by an empty string, so the loop yields no usable entry
                // and the result stays false.
                colonSplitter.setString(response != null ? response : "");
                while (colonSplitter.hasNext()) {
                    String accessibilityService = colonSplitter.next();
                    // There is no break after a match; later entries are still scanned, but the
                    // flag only ever moves from false to true.
                    if (accessibilityService.contains(activityContext.getPackageName())) {
                        accessibilityEnabled = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception leaves the result at the false it was reset to.
            e.getStackTrace();
        }

        return accessibilityEnabled;
    }

    /**
     * Looks up the button views and installs the toggle listener. It must run after
     * setContentView, and onResume depends on buttonCard and buttonText being bound here first.
     */
    public void bindButtons() {
        buttonCard = findViewById(R.id.button_card);
        button1 = findViewById(R.id.button1);
        buttonText = findViewById(R.id.button_text);
        // The two running flags in preferences, not Common.isMuted as in onResume, choose between
        // mute and unmute on each click.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Not running yet: start muting; otherwise stop it
                    if (!prefs.getBoolean("app_betsu_jikkoutyuu", false) && !prefs.getBoolean("syudou_jikkoutyuu", false)) {
                        try {
                            // A failure to mute is swallowed, so the styling below still runs.
                            Common.mute(getApplicationContext(), true);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        // While "isConnectingUSB" is set, the button is not switched to the muted
                        // look even though mute was called.
                        if (!prefs.getBoolean("isConnectingUSB", false)) {
                            // The muted look (themeColor4, te002, textColor5) is the same set
                            // onResume applies when Common.isMuted is true.
                            buttonCard.setCardBackgroundColor(getResources().getColor(R.color.themeColor4));
                            buttonText.setText(getString(R.string.te002));
                            buttonText.setTextColor(getResources().getColor(R.color.textColor5));
                        }
                    } else {
                        // The unmuted styling is applied before unmute is called, so the button
                        // shows unmuted even if the unmute call throws.
                        buttonCard.setCardBackgroundColor(getResources().getColor(R.color.themeColor5));
                        buttonText.setText(getString(R.string.te001));
                        buttonText.setTextColor(getResources().getColor(R.color.textColor4));
                        try {
                            Common.unmute(getApplicationContext(), true);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // The outer catch also covers preference reads and resource lookups, so a
                    // click can never crash the activity.
                    e.getStackTrace();
                }
            }
        });
    }

    /**
     * Writes a default only for keys not yet in the file, so values already stored survive every
     * launch. All writes share one editor that is applied once at the end. For example, a fresh
     * install gets priority 3 and notifi_pattern 4, while a stored priority of 1 is left as it is.
     */
    public void initDefaultPrefs() {
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("mute_method")) {
            // A device whose model string contains the given substring defaults mute_method to 2;
            // every other device defaults to 1.
            if (Build.MODEL.contains("Pixel")) {
                editor.putInt("mute_method", 2);
            } else {
                editor.putInt("mute_method", 1);
            }
        }
        if (!prefs.contains("app_activity_hyoujityuu")) {
            editor.putBoolean("app_activity_hyoujityuu", false);
        }
        if (!prefs.contains("priority")) {
            editor.putInt("priority", 3);
        }
        if (!prefs.contains("app_betsu")) {
            editor.putBoolean("app_betsu", true);
        }
        if (!prefs.contains("app_betsu_jikkoutyuu")) {
            editor.putBoolean("app_betsu_jikkoutyuu", false);
        }
        if (!prefs.contains("syudou_jikkoutyuu")) {
            editor.putBoolean("syudou_jikkoutyuu", false);
        }
        if (!prefs.contains("toast_message")) {
            editor.putBoolean("toast_message", true);
        }
        if (!prefs.contains("notifi_pattern")) {
            editor.putInt("notifi_pattern", 4);
        }
        if (!prefs.contains("reviewzumi")) {
            editor.putBoolean("reviewzumi", false);
        }
        if (!prefs.contains("reviewtime")) {
            // Seeded with the current time the first time it is missing. onCreate measures the
            // update-dialog and review-prompt delays from this moment.
            editor.putLong("reviewtime", System.currentTimeMillis());
        }
        if (!prefs.contains("intro_hyoujizumi")) {
            editor.putBoolean("intro_hyoujizumi", false);
        }
        if (!prefs.contains("initial_app_check_complete")) {
            editor.putBoolean("initial_app_check_complete", false);
        }
        if (!prefs.contains("initial_app_check_complete_new")) {
            editor.putBoolean("initial_app_check_complete_new", false);
        }
        if (!prefs.contains("accessibility_settei_mati")) {
            editor.putBoolean("accessibility_settei_mati", false);
        }
        if (!prefs.contains("usage_on_mati")) {
            editor.putBoolean("usage_on_mati", false);
        }
        if (!prefs.contains("setup_complete")) {
            editor.putBoolean("setup_complete", false);
        }
        if (!prefs.contains("pop")) {
            editor.putBoolean("pop", false);
        }
        if (!prefs.contains("detect_by_accessibility")) {
            // Defaults to false on API 21 and later, and true below. onResume's setup path
            // branches on this key between the accessibility check and the usage-access check.
            if (Build.VERSION.SDK_INT >= 21) {
                editor.putBoolean("detect_by_accessibility", false);
            } else {
                editor.putBoolean("detect_by_accessibility", true);
            }
        }
        if (!prefs.contains("detect_kirikaemati1")) {
            editor.putBoolean("detect_kirikaemati1", false);
        }
        if (!prefs.contains("detect_kirikaemati2")) {
            editor.putBoolean("detect_kirikaemati2", false);
        }
        if (!prefs.contains("camera_booster")) {
            editor.putBoolean("camera_booster", false);
        }
        if (!prefs.contains("camera_booster_message")) {
            editor.putBoolean("camera_booster_message", false);
        }
        if (!prefs.contains("notifi_dark_theme")) {
            editor.putBoolean("notifi_dark_theme", false);
        }
        if (!prefs.contains("delay_time")) {
            editor.putInt("delay_time", 3);
        }
        if (!prefs.contains("pop_pattern")) {
            editor.putInt("pop_pattern", 1);
        }
        if (!prefs.contains("notifi_design")) {
            editor.putInt("notifi_design", 3);
        }
        if (!prefs.contains("delay")) {
            editor.putBoolean("delay", false);
        }
        if (!prefs.contains("app_theme_light")) {
            // Read in onCreate before the layout is inflated, so it decides the night mode of the
            // first screen.
            editor.putBoolean("app_theme_light", true);
        }
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // reads in onCreate right after this already see the defaults.
        editor.apply();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: context and prefs first, then defaults, then night mode, then
        // the layout, then views and services.
        super.onCreate(savedInstanceState);

        // The static helpers and the dialog fragments read activityContext, so it must be set before
        // any of them run.
        activityContext = this;

        // Reassigned on every creation, replacing any handle left in the static field by an
        // earlier instance.
        prefs = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
        // Must come before every read below, because several of those reads pass fallback values
        // that differ from the seeded defaults.
        initDefaultPrefs();

        // The fallback true matches the seeded default, so a missing key still selects the light
        // theme.
        if (prefs.getBoolean("app_theme_light", true)) {
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    // Requests dark status-bar and navigation-bar icons for the light theme; this
                    // is done only on API 23 and later.
                    getWindow().getDecorView().setSystemUiVisibility
                            (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
                // Night mode is chosen before setContentView so that the layout inflates with
                // matching resources.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

            } catch (Exception ex) {
                ex.getStackTrace();
            }
        } else {
            try {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } catch (Exception ex) {
                ex.getStackTrace();
            }
        }


        setContentView(R.layout.main_new2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Showing only the custom view hides the default title in favour of actionbar_layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);


        // The intro activity is started on top while onCreate carries on. The new-task flag is
        // needed because the intent is started from the application context.
        if (!prefs.getBoolean("intro_hyoujizumi", false)) {
            Intent intent = new Intent(getApplicationContext(), MainIntroActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // NotifiService starts only for pattern 1 or 2. The seeded default of 4 never starts it,
        // and the fallback of 3 is never used once the defaults exist.
        if (prefs.getInt("notifi_pattern", 3) == 1 || prefs.getInt("notifi_pattern", 3) == 2) {
            try {
                if (!isNotifiServiceRunning()) {
                    startService(new Intent(getApplicationContext(), NotifiService.class));
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        // PopService is started only when one of the two running flags is set and "pop" is
        // enabled, and only if the scan shows it is not already running.
        if (prefs.getBoolean("app_betsu_jikkoutyuu", false) || prefs.getBoolean("syudou_jikkoutyuu", false)) {
            if (prefs.getBoolean("pop", false)) {
                if (!isPopServiceRunning()) {
                    startService(new Intent(getApplicationContext(), PopService.class));
                }
            }
        }

        // Must come after setContentView so that findViewById can resolve the button views.
        bindButtons();


        // reviewtime is seeded at the first launch, so a value more than 10 seconds old (10000 ms)
        // means an earlier launch. For example, on a first launch now-10000 is less than
        // reviewtime, so the else branch marks "v251" without showing anything; on a later launch
        // the update dialog appears once.
        if (prefs.getLong("reviewtime", 0) < System.currentTimeMillis() - 10000) {
            if (prefs.getBoolean("v251", false) != true) {
                try {
                    SharedPreferences.Editor editor = prefs.edit();
                    // The flag is stored before show, so even a failed show is not retried on the
                    // next launch.
                    editor.putBoolean("v251", true).apply();
                    UpdateDialog dialog = new UpdateDialog();
                    dialog.show(getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("v251", true).apply();
        }


        // The review activity opens on each creation once reviewtime is more than an hour old
        // (60*60*1000 = 3,600,000 ms) and reviewzumi is still false. The fallback of "now" makes a
        // missing key fail the test.
        if (prefs.getBoolean("reviewzumi", false) != true && prefs.getLong("reviewtime", System.currentTimeMillis()) < System.currentTimeMillis() - (60 * 60) * 1000) {

            try {
                Intent intent = new Intent(this, Review.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }

        }


        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.enableAnimation(true);
        bottomNavigation.enableItemShiftingMode(false);
        bottomNavigation.enableShiftingMode(true);
        // Selecting the first item happens before the listener is attached, so it does not fire a
        // transaction; the first fragment is placed explicitly below.
        bottomNavigation.setSelectedItemId(R.id.navigation1);

        // A new fragment is committed on every creation, including recreation after a theme
        // change, replacing whatever the container held.
        MuteCameraFragment fragment = MuteCameraFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();

        // Tint indices 0 to 2 follow the three menu items in order; the selected index gets
        // colorNavAccentSelected and the other two get the unselected list.
        bottomNavigation.setIconTintList(0, getResources().getColorStateList(R.color.colorNavAccentSelected));
        bottomNavigation.setIconTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
        bottomNavigation.setIconTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));
        bottomNavigation.setTextTintList(0, getResources().getColorStateList(R.color.colorNavAccentSelected));
        bottomNavigation.setTextTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
        bottomNavigation.setTextTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Each case builds a new fragment instance, replaces the container's content and
                // retints all three items. Returning true lets the view mark the item as selected.
                switch (menuItem.getItemId()) {
                    case R.id.navigation1:

                        MuteCameraFragment fragment0 = MuteCameraFragment.newInstance();
                        FragmentTransaction transaction0 = getSupportFragmentManager().beginTransaction();
                        transaction0.replace(R.id.container, fragment0);
                        transaction0.commit();
                        bottomNavigation.setIconTintList(0, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setIconTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setIconTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setTextTintList(0, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setTextTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setTextTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));

                        return true;
                    case R.id.navigation2:

                        MuteCameraFragment2 fragment1 = MuteCameraFragment2.newInstance();
                        FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                        transaction1.replace(R.id.container, fragment1);
                        transaction1.commit();
                        bottomNavigation.setIconTintList(1, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setIconTintList(0, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setIconTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setTextTintList(1, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setTextTintList(0, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setTextTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        return true;
                    case R.id.navigation3:

                        ThirdTabFragment fragment2 = ThirdTabFragment.newInstance();
                        FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                        transaction2.replace(R.id.container, fragment2);
                        transaction2.commit();
                        bottomNavigation.setIconTintList(2, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setIconTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setIconTintList(0, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setTextTintList(2, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setTextTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setTextTintList(0, getResources().getColorStateList(R.color.colorNavAccentUnselected));

                        return true;

                }
                // An id that matches no case returns false, so the selection does not change.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_main; onOptionsItemSelected handles the ids it defines.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The branches below are independent id tests. Each one that matches returns true, so only
        // an unmatched id reaches the superclass.
        int id = item.getItemId();

        // Flips app_theme_light, sets the matching night mode and restarts this activity so the
        // new theme takes effect.
        if (id == R.id.action_theme) {
            try {
                // Set before finish so that the onPause and onStop calls caused by the restart
                // leave "main_activity_hyoujityuu" alone.
                themeChanged = true;
                if (prefs.getBoolean("app_theme_light", true)) {

                    try {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("app_theme_light", false).apply();
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                } else {

                    try {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("app_theme_light", true).apply();

                        if (Build.VERSION.SDK_INT >= 23) {
                            getWindow().getDecorView().setSystemUiVisibility
                                    (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                        }
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                // Restart the activity so the new theme is applied
                finish();
                // CLEAR_TOP with NO_ANIMATION recreates the screen without a transition, so the
                // theme swap looks like an in-place change.
                Intent intent = new Intent(this, MainActivityNew.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

            } catch (Exception e) {
                e.getStackTrace();
            }

            return true;
        }


        if (id == R.id.action_setsumei) {
            try {
                // The same "dialog" tag as the other dialogs; show adds a new fragment each time
                // the item is tapped.
                NotesDialog dialog = new NotesDialog();
                dialog.show(getSupportFragmentManager(), "dialog");
            } catch (Exception e) {
                e.getStackTrace();
            }
            return true;
        }

        if (id == R.id.action_share) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // Sends the app name plus the store listing link as plain text through a chooser
                // titled te300.
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.app_name) + "\n" + "https://play.google.com/store/apps/details?id=jp.gartenia.android.mutecamera");
                intent.setType("text/plain");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.te300)));
            } catch (Exception e) {
                e.getStackTrace();
            }
            return true;
        }

        if (id == R.id.action_apps) {
            try {
                // Opens a store search by publisher name through the market: scheme. An exception,
                // such as no app handling that scheme, is caught and nothing happens.
                Uri uri = Uri.parse("market://search?q=pub:" + "HDM Dev Team");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
            return true;
        }

        if (id == R.id.action_mail) {
            try {
                // The version is read again on every tap, so the mail body reflects the installed
                // version.
                versionName = readVersionName(getApplicationContext());

                if (versionName != null) {
                    // The two tests are mutually exclusive. For example, on API 33 with version
                    // "2.5.1" the body ends "API: 33\nApp Version: 2.5.1\n", and when the version
                    // is null the version line is left out.
                    mailBody = getString(R.string.te88) + Build.MODEL + "\n" + "API: " + Build.VERSION.SDK_INT + "\n" + "App Version: " + versionName + "\n";
                }
                if (versionName == null) {
                    mailBody = getString(R.string.te88) + Build.MODEL + "\n" + "API: " + Build.VERSION.SDK_INT + "\n";
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, mailBody + "\n\n");
                // The message/rfc822 type makes the chooser offer apps that accept email messages,
                // with the recipient, subject and body filled in.
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.te89)));
            } catch (Exception e) {
                e.getStackTrace();
            }
            return true;
        }

        if (id == R.id.action_review) {
            try {
                // Opens this package's store page through the market: scheme; a failure to resolve
                // it is caught.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
            return true;
        }

        if (id == R.id.action_update) {
            try {
                // Lets the user reopen the same dialog that onCreate shows once after an update.
                UpdateDialog dialog = new UpdateDialog();
                dialog.show(getSupportFragmentManager(), "dialog");
            } catch (Exception e) {
                e.getStackTrace();
            }
            return true;
        }

        if (id == R.id.privacy) {

            // This branch has no try block. resolveActivity returns null when no app can view the
            // link, and then nothing is started.
            Uri uri = Uri.parse("https://app-privacy.example/policy");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a plain Dialog with no title, fullscreen flags and a transparent window background,
     * so only the dialog_update layout's own shape shows. Its button closes it.
     */
    @SuppressLint("ValidFragment")
    public static class UpdateDialog extends DialogFragment {
        TextView okButton;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The dialog is kept in a static field.
            updateDialog = new Dialog(getActivity());
            // requestFeature must run before setContentView; called afterwards it throws.
            updateDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            updateDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            updateDialog.setContentView(R.layout.dialog_update);
            updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            okButton = updateDialog.findViewById(R.id.dialog_button2);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The fragment's own dismiss removes the DialogFragment as well as closing the
                    // window.
                    dismiss();
                }
            });

            return updateDialog;

        }
    }

    /**
     * The same window setup as UpdateDialog, using the dialog_notes layout.
     */
    @SuppressLint("ValidFragment")
    public static class NotesDialog extends DialogFragment {
        TextView okButton;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            SharedPreferences prefs = getActivity().getSharedPreferences("mute_camera",
                    Context.MODE_MULTI_PROCESS);

            notesDialog = new Dialog(getActivity());
            notesDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            notesDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            notesDialog.setContentView(R.layout.dialog_notes);
            notesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            okButton = notesDialog.findViewById(R.id.dialog_button2);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes the window through the static field, which points at the Dialog built
                    // just above unless another NotesDialog has been built since.
                    notesDialog.dismiss();
                }
            });

            return notesDialog;

        }
    }

    /**
     * Shows the completion screen and plays a check animation after a short delay. It also stores
     * setup_complete as true as soon as it is built, which ends onResume's setup checks on later
     * resumes.
     */
    @SuppressLint("ValidFragment")
    public static class SetupCompleteDialog extends DialogFragment {
        TextView closeButton;
        LottieAnimationView checkAnimation;
        TextView methodText;
        private SharedPreferences prefs;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            prefs = getActivity().getSharedPreferences("mute_camera",
                    Context.MODE_MULTI_PROCESS);

            setupCompleteDialog = new Dialog(getActivity());
            setupCompleteDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setupCompleteDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setupCompleteDialog.setContentView(R.layout.dialog_settei_kanryou);
            setupCompleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            closeButton = setupCompleteDialog.findViewById(R.id.dialog_button2);
            checkAnimation = setupCompleteDialog.findViewById(R.id.check);
            // methodText is hidden below API 29, so the mute-method note shows only on 29 and
            // later.
            if (Build.VERSION.SDK_INT >= 21) {
                methodText = setupCompleteDialog.findViewById(R.id.mute_method_setsumei_text);
                if (Build.VERSION.SDK_INT < 29) {
                    methodText.setVisibility(View.GONE);
                }
            }

            // The Handler is bound to the calling thread's looper, the main thread here. The
            // animation starts 500 ms after creation, and an exception, for example if the view is
            // gone, is swallowed.
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    try {
                        checkAnimation.playAnimation();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                }
            }, 500);

            try {
                SharedPreferences.Editor editor = prefs.edit();
                // Stored when the dialog is built, not when it is closed, so setup counts as done
                // even if the user never taps close.
                editor.putBoolean("setup_complete", true).apply();
            } catch (Exception e) {
                e.getStackTrace();
            }
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes through the static field rather than the fragment's own dismiss.
                    setupCompleteDialog.dismiss();
                }
            });

            return setupCompleteDialog;

        }
    }

    /**
     * Asks the user to exempt this package from battery optimization. Both the close button and
     * cancelling the dialog open the system request screen.
     */
    @SuppressLint("ValidFragment")
    public static class BatteryOptimizeDialog extends DialogFragment {
        TextView closeButton;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            batteryDialog = new Dialog(getActivity());
            batteryDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            batteryDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            batteryDialog.setContentView(R.layout.dialog_battery_optimize);
            batteryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            try {
                closeButton = batteryDialog.findViewById(R.id.dialog_button2);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            // The "package:" URI names this app as the one the system request is
                            // about.
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            startActivity(intent);

                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            // Dismissed after the request screen has been started; each step has
                            // its own try, so a failure in one does not skip the other.
                            dismiss();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.getStackTrace();
            }

            return batteryDialog;
        }

        /**
         * onResume shows this dialog without setCancelable(false), so back or an outside touch
         * cancels it; this override makes cancelling lead to the same system request as the
         * button.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivity(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // themeChanged is true only during the theme restart; otherwise the flag records that
            // the main screen is no longer in front.
            if(!themeChanged) {
                SharedPreferences.Editor editor;
                editor = prefs.edit();
                editor.putBoolean("main_activity_hyoujityuu", false);
                editor.apply();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Repeats onPause's write, so the flag is cleared whether or not onPause's write took
            // effect.
            if(!themeChanged) {
                SharedPreferences.Editor editor;
                editor = prefs.edit();
                editor.putBoolean("main_activity_hyoujityuu", false);
                editor.apply();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    /**
     * Prompts for the permission the detection mode needs. It opens accessibility settings when
     * detect_by_accessibility is true and usage-access settings otherwise, after restarting
     * PermissionAutobackService with that choice as an extra.
     */
    @SuppressLint("ValidFragment")
    public static class SetupFinishDialog extends DialogFragment {
        TextView closeButton;
        TextView openSettingsButton;
        ImageView image;

        private SharedPreferences prefs;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            prefs = getActivity().getSharedPreferences("mute_camera",
                    Context.MODE_MULTI_PROCESS);

            setupFinishDialog = new Dialog(getActivity());
            setupFinishDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setupFinishDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setupFinishDialog.setContentView(R.layout.dialog_settei_kanryou2);
            setupFinishDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            closeButton = setupFinishDialog.findViewById(R.id.dialog_button2);
            openSettingsButton = setupFinishDialog.findViewById(R.id.dialog_button3);
            image = setupFinishDialog.findViewById(R.id.gazou);

            // The illustration is shown only in accessibility mode; the fallback true keeps it
            // visible if the key is missing.
            if (!prefs.getBoolean("detect_by_accessibility", true)) {
                image.setVisibility(View.GONE);
            }

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing without granting still stores setup_complete as true, so onResume
                    // stops showing this prompt.
                    try {
                        SharedPreferences.Editor editor;
                        editor = prefs.edit();
                        editor.putBoolean("setup_complete", true).apply();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    setupFinishDialog.dismiss();
                }
            });
            openSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The flag is set before settings open; onResume sets it back to false
                        // once the user returns after the intro has been shown.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("accessibility_settei_mati", true).apply();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    try {
                        if (prefs.getBoolean("detect_by_accessibility", true)) {
                            try {
                                // The service is stopped before it is started again, so it runs
                                // with the extras from this tap. onResume stops it again when the
                                // activity returns.
                                activityContext.stopService(new Intent(activityContext.getApplicationContext(), PermissionAutobackService.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                            try {
                                try {
                                    Intent intent2 = new Intent(activityContext.getApplicationContext(), PermissionAutobackService.class);
                                    // The extras pass the current mode and "save" as true to the
                                    // service.
                                    intent2.putExtra("detect_by_accessibility", true);
                                    intent2.putExtra("save", true);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activityContext.startService(intent2);
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                                // The new-task flag lets the settings screen be started outside
                                // this activity's task.
                                Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        } else {
                            try {
                                activityContext.stopService(new Intent(activityContext.getApplicationContext(), PermissionAutobackService.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                            try {
                                try {
                                    Intent intent2 = new Intent(activityContext.getApplicationContext(), PermissionAutobackService.class);
                                    intent2.putExtra("detect_by_accessibility", false);
                                    intent2.putExtra("save", true);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activityContext.startService(intent2);
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                                // Usage-access settings are opened with NEW_TASK and CLEAR_TASK,
                                // so they start in a fresh task.
                                Intent i = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    // Dismissed after either branch, even when starting the settings screen
                    // failed.
                    setupFinishDialog.dismiss();
                }
            });
            return setupFinishDialog;

        }
    }

    @Override
    public void onResume() {
        // On each resume: stop the helper service, mark the screen visible, sync the button, then
        // run the setup checks and the detection-service start once the intro has been shown.
        super.onResume();
        try {
            // Stops the service that SetupFinishDialog started before opening settings, since the
            // user is back on this screen.
            activityContext.stopService(new Intent(activityContext.getApplicationContext(), PermissionAutobackService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("main_activity_hyoujityuu", true);
            editor.apply();

            // The button shows the actual state from Common.isMuted, which can differ from the
            // preference flags the toggle uses to choose its action.
            if (Common.isMuted(this)) {
                buttonCard.setCardBackgroundColor(getResources().getColor(R.color.themeColor4));
                buttonText.setText(getString(R.string.te002));
                buttonText.setTextColor(getResources().getColor(R.color.textColor5));
            } else {
                buttonCard.setCardBackgroundColor(getResources().getColor(R.color.themeColor5));
                buttonText.setText(getString(R.string.te001));
                buttonText.setTextColor(getResources().getColor(R.color.textColor4));
            }
        } catch (Exception e) {
            e.getStackTrace();
        }


        // Setup is deferred until the intro has been shown, so a first launch that opened the
        // intro skips all of this.
        if (prefs.getBoolean("intro_hyoujizumi", false)) {

            try {
                // Fetched again so MODE_MULTI_PROCESS reloads values written elsewhere while this
                // screen was away, such as by the settings flow.
                prefs = getSharedPreferences("mute_camera",
                        Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("accessibility_settei_mati", false);
                editor.apply();
            } catch (Exception e) {
                e.getStackTrace();
            }

            // Runs only until setup_complete becomes true, which happens when SetupCompleteDialog
            // is built or SetupFinishDialog is closed.
            if (!prefs.getBoolean("setup_complete", false)) {
                accessibilityEnabled = isAccessibilityServiceEnabled();
                // Accessibility mode: the service enabled leads to the battery check and then the
                // completion dialog; not enabled leads to the non-cancelable SetupFinishDialog.
                // For example, enabled on a device without the brand match goes straight to
                // SetupCompleteDialog.
                if (prefs.getBoolean("detect_by_accessibility", true)) {
                    if (accessibilityEnabled) {
                        if (!prefs.getBoolean("setup_complete", false)) {
                            // On API 23 and later, devices whose brand or manufacturer contains
                            // the given string need the battery exemption before setup can
                            // complete; every other device skips the check.
                            if (Build.VERSION.SDK_INT >= 23 && (Build.BRAND.contains("HUAWEI") || Build.MANUFACTURER.contains("HUAWEI"))) {
                                PowerManager pm =
                                        (PowerManager) getSystemService(Context.POWER_SERVICE);
                                if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
                                    batteryIgnored = true;
                                } else {
                                    batteryIgnored = false;
                                    try {
                                        // An older copy is closed first so that repeated resumes
                                        // do not stack dialogs. On the first pass the field is
                                        // null and the exception is caught.
                                        batteryDialog.dismiss();
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                    try {
                                        BatteryOptimizeDialog dialog = new BatteryOptimizeDialog();
                                        dialog.show(getSupportFragmentManager(), "dialog");
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                }
                            } else {
                                batteryIgnored = true;
                            }
                            // When the battery dialog was shown instead, completion waits for a
                            // later resume after the user comes back from the system request.
                            if (batteryIgnored) {
                                try {
                                    setupCompleteDialog.dismiss();
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                                try {
                                    DialogFragment dialog = new SetupCompleteDialog();
                                    // Not cancelable, so the user must tap close, and the
                                    // completion flag has already been stored.
                                    dialog.setCancelable(false);
                                    dialog.show(getSupportFragmentManager(), "dialog");
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }
                        }
                    } else {
                        // Accessibility is not enabled yet, so the prompt to open settings is
                        // shown; any earlier copy is dismissed first.
                        try {
                            setupFinishDialog.dismiss();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            DialogFragment dialog = new SetupFinishDialog();
                            dialog.setCancelable(false);
                            dialog.show(getSupportFragmentManager(), "dialog");
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                } else {
                    // Usage-access mode: without the permission the same SetupFinishDialog prompt
                    // is shown, and it will open usage-access settings.
                    if (!hasUsageStatsPermission()) {
                        try {
                            setupFinishDialog.dismiss();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            DialogFragment dialog = new SetupFinishDialog();
                            dialog.setCancelable(false);
                            dialog.show(getSupportFragmentManager(), "dialog");
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    } else {
                        // With the permission granted, the same battery and completion steps as
                        // the accessibility branch follow.
                        if (!prefs.getBoolean("setup_complete", false)) {
                            if (Build.VERSION.SDK_INT >= 23 && (Build.BRAND.contains("HUAWEI") || Build.MANUFACTURER.contains("HUAWEI"))) {
                                PowerManager pm =
                                        (PowerManager) getSystemService(Context.POWER_SERVICE);
                                if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
                                    batteryIgnored = true;
                                } else {
                                    batteryIgnored = false;
                                    try {
                                        batteryDialog.dismiss();
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                    try {
                                        BatteryOptimizeDialog dialog = new BatteryOptimizeDialog();
                                        dialog.show(getSupportFragmentManager(), "dialog");
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                }
                            } else {
                                batteryIgnored = true;
                            }
                            if (batteryIgnored) {
                                try {
                                    setupCompleteDialog.dismiss();
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                                try {
                                    DialogFragment dialog = new SetupCompleteDialog();
                                    dialog.setCancelable(false);
                                    dialog.show(getSupportFragmentManager(), "dialog");
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            // Outside the setup_complete test, so it also runs after setup. DetectService starts
            // only when app_betsu is on, usage mode is selected, the permission is granted and the
            // scan does not find it running. For example, accessibility mode never starts it here.
            if (prefs.getBoolean("app_betsu", true)) {
                if (!prefs.getBoolean("detect_by_accessibility", true)) {
                    if (hasUsageStatsPermission()) {
                        if (!isDetectServiceRunning()) {
                            // On API 26 and later it is started with startForegroundService, which
                            // obliges the service to call startForeground soon after it starts.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(new Intent(getApplicationContext(), DetectService.class));
                            } else {
                                startService(new Intent(getApplicationContext(), DetectService.class));
                            }

                        }
                    }
                }
            }


        }

    }


}
