/*
 * Settings screen whose rows turn the per-app setting (key app_betsu) on and off, choose the
 * detection method, set a delay, toggle the camera booster options and add home-screen shortcuts.
 * All state lives in the "mute_camera" SharedPreferences file, which every class here opens with
 * MODE_MULTI_PROCESS. Detection is either accessibility based (detect_by_accessibility, default
 * true) or usage-access based, and only in the latter mode does this code start and stop
 * DetectService. Static fields hold the activity context and the switch icon so the nested static
 * dialogs can reach them, which means AppActivity.onCreate must run before any dialog or
 * hasUsageStatsPermission. The flags detect_kirikaemati1 and detect_kirikaemati2 mark a trip to
 * system settings started by DetectSelectDialog, and its onResume checks the outcome.
 */
package jp.gartenia.android.mutecamera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.gc.materialdesign.views.LayoutRipple;

/**
 * Activity with no title bar that closes without an exit animation. From onResume to onStop it
 * keeps app_activity_hyoujityuu true in the shared prefs.
 */
public class AppActivity extends FragmentActivity {

    /**
     * Set to this activity in onCreate and used by hasUsageStatsPermission, the two shortcut
     * intent builders and the AlertDialogs built inside DetectSelectDialog. Because it is static,
     * it refers to the most recently created instance and is null until the first onCreate.
     */
    static Context activityContext;

    /**
     * Static so that AccessibilityGuideDialog can switch the icon to on after writing app_betsu.
     * It holds the view of the most recently created activity.
     */
    static ImageView appSwitchImage;

    /**
     * Each of these is created, filled and returned in the matching DialogFragment's
     * onCreateDialog as that fragment's dialog.
     */
    static Dialog detectSelectDialog;
    static Dialog delayDialog;
    static Dialog cameraBoosterDialog;
    static Dialog accessibilityGuideDialog;

    /**
     * Looked up in onCreate. detectSelectRow is only found on API 21 and above and stays null
     * otherwise, so its listener carries the same version check.
     */
    LinearLayout backButton;
    LinearLayout delayRow;
    LinearLayout appSwitchRow;
    LinearLayout appListRow;
    LinearLayout shortcutRow;
    LinearLayout detectSelectRow;
    LinearLayout cameraBoosterRow;
    LinearLayout promoRow;
    LinearLayout promoSenRow;

    /**
     * Created and registered at the end of onCreate and unregistered in onDestroy. An exception
     * from either call is caught and swallowed.
     */
    CloseDialogReceiver closeReceiver = null;

    private SharedPreferences prefs = null;

    /**
     * Compared as a substring of each enabled accessibility service entry, so any entry whose
     * component name contains this string counts as enabled.
     */
    String packageName = "jp.gartenia.android.mutecamera";
    /**
     * Result of the last isAccessibilityServiceEnabled call. The appSwitchRow listener reads this
     * field right after calling the method instead of using its return value.
     */
    boolean accessibilityEnabled = false;

    // システムダイアログを閉じる通知を受けたら画面を閉じる
    public class CloseDialogReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent data)
        {
            // This calls the overridden finish below, so closing on the broadcast also skips the
            // exit animation.
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // アクセシビリティサービスが起動しているかをチェックするメソッド
    public boolean isAccessibilityServiceEnabled() {
        // The flag is cleared first so that a missing setting, a non-matching list or an exception
        // all leave the result false. It becomes true only if the global ACCESSIBILITY_ENABLED
        // setting is 1 and some entry of the ':'-separated ENABLED_ACCESSIBILITY_SERVICES list
        // contains packageName. For example, "a.b/.X:jp.gartenia.android.mutecamera/.S" splits
        // into two entries and the second one matches.
        accessibilityEnabled = false;
        try {
            ContentResolver contentResolver = getContentResolver();
            if (Settings.Secure.getInt(contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1) {
                String enabledServicesList = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                TextUtils.StringSplitter stringSplitter = new TextUtils.SimpleStringSplitter(':');
                // A null setting is replaced by an empty string, so the splitter yields no entries
                // and the result stays false.
                stringSplitter.setString(enabledServicesList != null ? enabledServicesList : "");
                for (String componentName : stringSplitter) {
                    // The loop does not stop at the first match, but the result is the same
                    // because the flag only ever changes from false to true.
                    if (componentName.contains(packageName)) {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_activity);

        // Every dialog below opens this same file with the same mode, so they all read and write
        // one shared set of keys.
        prefs = getSharedPreferences("mute_camera", MODE_MULTI_PROCESS);

        backButton = findViewById(R.id.back);
        appSwitchRow = findViewById(R.id.layout1);
        appListRow = findViewById(R.id.layout2);
        shortcutRow = findViewById(R.id.layout3);
        if (Build.VERSION.SDK_INT >= 21) {
            detectSelectRow  = findViewById(R.id.layout4);
        }
        cameraBoosterRow  = findViewById(R.id.layout5);
        promoRow  = findViewById(R.id.layout6);
        promoSenRow  = findViewById(R.id.layout6_sen);
        // The promo rows are hidden up to API 21 and get a click listener only from API 22, so on
        // every version the visible rows are exactly the clickable ones.
        if (Build.VERSION.SDK_INT <= 21) {
            promoRow.setVisibility(View.GONE);
            promoSenRow.setVisibility(View.GONE);
        }

        appSwitchImage = findViewById(R.id.onoff1);

        delayRow = findViewById(R.id.layout10);
        // The dialog is made non-cancelable, so back and outside taps do not close it. Its save
        // row, which also stores the picked delay, is how it is closed.
        delayRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    DialogFragment dialog = new DelayDialog();
                    dialog.setCancelable(false);
                    dialog.show(getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        // Must be set before any dialog opens or hasUsageStatsPermission runs. The click listeners
        // above only fire after onCreate returns, so setting it here is early enough for them.
        activityContext = this;

        // The return value is ignored. The call only fills the accessibilityEnabled field.
        isAccessibilityServiceEnabled();

        // Both checks read the same key with the same default, so exactly one icon is set.
        // onResume repeats this after it may have cleared the key.
        if (prefs.getBoolean("app_betsu", false)) {
            appSwitchImage.setImageResource(R.mipmap.onswitch);
        }
        if (!prefs.getBoolean("app_betsu", false)) {
            appSwitchImage.setImageResource(R.mipmap.offswitch);
        }

        // The tap toggles app_betsu, and turning it on depends on the detection mode. In
        // accessibility mode it turns on only if the service is already enabled; otherwise the
        // guide dialog is shown. In usage mode it turns on and starts DetectService when usage
        // access is granted; without access, on API 17 and above, it turns on and sends the user
        // to usage access settings. WidgetService2 is started after every tap.
        appSwitchRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // A missing key reads as off, as for the icon above, so the first tap turns the
                    // switch on.
                    if (!prefs.getBoolean("app_betsu", false)) {

                        // The default is true, so a fresh install uses accessibility detection.
                        if (prefs.getBoolean("detect_by_accessibility", true)) {

                            // Checked again on each tap because the user may have changed
                            // accessibility settings since onCreate or onResume ran.
                            isAccessibilityServiceEnabled();
                            // When the service is off, the switch stays off at this point.
                            // AccessibilityGuideDialog writes app_betsu itself, and only if the
                            // user taps its enable button.
                            if (!accessibilityEnabled) {
                                (new AccessibilityGuideDialog()).show(getSupportFragmentManager(), "dialog");

                            } else {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("app_betsu", true);
                                editor.apply();
                                appSwitchImage.setImageResource(R.mipmap.onswitch);
                            }

                        } else {
                            // Without usage access the setting is turned on but DetectService is
                            // not started here. On return to this screen, onResume starts
                            // DetectService if access was granted, or clears app_betsu again if it
                            // was not.
                            if (!hasUsageStatsPermission()) {

                                // Below API 17 nothing happens on this path and the switch stays
                                // off.
                                if (Build.VERSION.SDK_INT >= 17) {

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("app_betsu", true);
                                    editor.apply();
                                    appSwitchImage.setImageResource(R.mipmap.onswitch);

                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityContext);
                                    alertDialog.setTitle(getString(R.string.te30001));
                                    alertDialog.setMessage(getString(R.string.te24) + "\n\n" + getString(R.string.te25));

                                    alertDialog.setPositiveButton(getString(R.string.te901), null);
                                    // Settings are opened from the dismiss listener, so both the
                                    // positive button, which has no listener of its own, and a
                                    // back press lead there.
                                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            try {
                                                Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                                // FLAG_ACTIVITY_CLEAR_TASK only takes effect
                                                // together with FLAG_ACTIVITY_NEW_TASK, and together
                                                // they start the settings screen in a fresh task.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.getStackTrace();
                                            }
                                        }
                                    });
                                    alertDialog.create().show();
                                }
                            } else {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("app_betsu", true);
                                editor.apply();
                                appSwitchImage.setImageResource(R.mipmap.onswitch);

                                // DetectService is started only in usage mode, as in every other
                                // place in this class that starts it.
                                startService(new Intent(getApplicationContext(), DetectService.class));
                            }
                        }
                    } else {
                        // Turning the setting off clears the key whatever the mode is.
                        // DetectService is stopped only in usage mode, because only that mode
                        // starts it here.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("app_betsu", false);
                        editor.apply();
                        appSwitchImage.setImageResource(R.mipmap.offswitch);

                        try {
                            if (!prefs.getBoolean("detect_by_accessibility", true)) {
                                stopService(new Intent(getApplicationContext(), DetectService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.getStackTrace();
                }

                try {
                    // This has its own try block, so it runs after every tap whichever branch ran
                    // above and even if that branch threw.
                    startService(new Intent(getApplicationContext(), WidgetService2.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        appListRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent2 = new Intent(getApplicationContext(), AppListActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is set, and FLAG_ACTIVITY_NO_ANIMATION is added on
                    // top of it, so the list opens without a transition, matching this screen's
                    // own finish.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent2);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        shortcutRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    (new ShortcutDialog()).show(getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        // Same API 21 check as the lookup in onCreate, because detectSelectRow is null below that
        // level.
        if (Build.VERSION.SDK_INT >= 21) {
            detectSelectRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        (new DetectSelectDialog()).show(getSupportFragmentManager(), "dialog");
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });
        }

        cameraBoosterRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    (new CameraBoosterDialog()).show(getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        if (Build.VERSION.SDK_INT >= 22) {
            promoRow.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    try {
                        final String appPackageName = "jp.example.android.screenshot_trial";

                        Uri uri = Uri.parse("market://details?id=" + appPackageName);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(goToMarket);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // finish is the overridden version, so leaving by this row also has no exit
                    // animation.
                    finish();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        try {
            // Registered in onCreate and unregistered in onDestroy, so the broadcast closes the
            // activity at any time during its life, including while it is stopped.
            closeReceiver = new CloseDialogReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(closeReceiver, filter);

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If registration failed in onCreate, unregisterReceiver throws for an unknown
            // receiver, and the catch keeps onDestroy from failing.
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Publishes that this screen is showing, checks app_betsu against the current permission
        // for the chosen mode, because the user may have revoked it in system settings, and then
        // redraws the switch.
        super.onResume();

        try {
            SharedPreferences.Editor editor = prefs.edit();
            // main_activity_hyoujityuu is cleared and app_activity_hyoujityuu is set, and onStop
            // clears the latter again, so it is true only while this activity is between onResume
            // and onStop.
            editor.putBoolean("main_activity_hyoujityuu", false);
            editor.putBoolean("app_activity_hyoujityuu", true);
            editor.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }

        // This block is skipped while either flag set by DetectSelectDialog is still true. That
        // dialog's onResume clears the flags and checks the permission for the mode being switched
        // to.
        if (!prefs.getBoolean("detect_kirikaemati1", false) && !prefs.getBoolean("detect_kirikaemati2", false)) {
            if (prefs.getBoolean("detect_by_accessibility", true)) {
                // For example, in accessibility mode with the service disabled in system settings,
                // app_betsu is forced to false and the icon below shows off.
                if (!isAccessibilityServiceEnabled()) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("app_betsu", false);
                    editor.apply();
                }
            } else {
                if (!hasUsageStatsPermission()) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("app_betsu", false);
                    editor.apply();
                } else if (prefs.getBoolean("app_betsu", false)) {
                    // Usage access was granted while the per-app setting is on, so the detection
                    // that this mode needs is started.
                    startService(new Intent(getApplicationContext(), DetectService.class));
                }
            }
        }
        // Both checks use the same default, so exactly one icon is set, reflecting any change made
        // just above.
        if (prefs.getBoolean("app_betsu", false)) {
            appSwitchImage.setImageResource(R.mipmap.onswitch);
        }
        if (!prefs.getBoolean("app_betsu", false)) {
            appSwitchImage.setImageResource(R.mipmap.offswitch);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // Only this activity's flag is cleared. main_activity_hyoujityuu is left as onResume
            // set it.
            editor.putBoolean("app_activity_hyoujityuu", false);
            editor.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Uses activityContext, so it must not be called before AppActivity.onCreate has set it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasUsageStatsPermission() {
        // Asks AppOpsManager about the usage stats operation for this process's uid and package.
        // checkOpNoThrow reports a mode instead of throwing, and only MODE_ALLOWED counts, so
        // MODE_DEFAULT, MODE_IGNORED or MODE_ERRORED all give false.
        AppOpsManager appOps = (AppOpsManager) activityContext.getSystemService(APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), activityContext.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Builds the launcher broadcast that asks the home app to add a shortcut.
     * EXTRA_SHORTCUT_INTENT is what the shortcut launches, the name is its label, and the
     * app_short icon is resolved through activityContext. ShortcutDialog sends it only below API
     * 26.
     */
    static Intent createAppShortcutIntent(String name, Intent intent) {
        Intent intent1 = new Intent();
        intent1.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        intent1.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent1.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activityContext, R.mipmap.app_short));
        intent1.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        return intent1;
    }

    /**
     * Same as createAppShortcutIntent except that the icon is mute_short.
     */
    static Intent createMuteShortcutIntent(String name, Intent intent) {
        Intent intent1 = new Intent();
        intent1.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        intent1.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent1.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activityContext, R.mipmap.mute_short));
        intent1.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        return intent1;
    }

    @SuppressLint("ValidFragment")
    public static class ShortcutDialog extends DialogFragment {
        LayoutRipple muteShortcutButton;
        LayoutRipple appShortcutButton;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            getActivity().getSharedPreferences("mute_camera", MODE_MULTI_PROCESS);
            Dialog dialog = new Dialog(getActivity());
            // As in every dialog here, the window feature is requested before setContentView, and
            // the transparent background lets the layout draw its own frame.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.dialog_swipe_shortcut);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            muteShortcutButton = dialog.findViewById(R.id.button1);
            muteShortcutButton.setRippleSpeed(120);
            appShortcutButton = dialog.findViewById(R.id.button2);
            appShortcutButton.setRippleSpeed(120);
            muteShortcutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // The manager is fetched from API 25, but it is only used from API 26,
                        // where requestPinShortcut exists; on API 25 the broadcast branch runs.
                        ShortcutManager shortcutManager = null;
                        if (Build.VERSION.SDK_INT >= 25) {
                            shortcutManager = getContext().getSystemService(ShortcutManager.class);
                        }

                        if (Build.VERSION.SDK_INT < 26) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setClassName(getActivity().getApplicationContext(), Mute_short.class.getName());
                            getActivity().sendBroadcast(AppActivity.createMuteShortcutIntent(getString(R.string.te154), intent));
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.te35), Toast.LENGTH_LONG).show();

                        } else {

                            // A null manager leaves the tap without any effect or message.
                            if (shortcutManager != null) {

                                if (shortcutManager.isRequestPinShortcutSupported()) {

                                    // The shortcut intent is given ACTION_VIEW because
                                    // ShortcutInfo.Builder.build rejects an intent that has no
                                    // action.
                                    Intent intent = new Intent(getActivity().getApplicationContext(), Mute_short.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.setAction(Intent.ACTION_VIEW);

                                    // The id "mute_shortcut" identifies this shortcut, and the
                                    // same string is used for both the short and the long label.
                                    ShortcutInfo pinShortcutInfo =
                                            new ShortcutInfo.Builder(getContext(), "mute_shortcut")
                                                    .setShortLabel(getString(R.string.te154))
                                                    .setLongLabel(getString(R.string.te154))
                                                    .setIcon(Icon.createWithResource(getContext(), R.mipmap.mute_short))
                                                    .setIntent(intent)
                                                    .build();

                                    // The null callback means the app gets no notice of whether
                                    // the user accepted the pin.
                                    shortcutManager.requestPinShortcut(pinShortcutInfo, null);

                                } else {
                                    Toast.makeText(getContext(), "Pinned shortcuts are not supported!",
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });

            // Same flow as the mute button, but with App_short as the target, string te156, the
            // app_short icon and the id "app_shortcut".
            appShortcutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        ShortcutManager shortcutManager = null;
                        if (Build.VERSION.SDK_INT >= 25) {
                            shortcutManager = getContext().getSystemService(ShortcutManager.class);
                        }

                        if (Build.VERSION.SDK_INT < 26) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setClassName(getActivity().getApplicationContext(), App_short.class.getName());
                            getActivity().sendBroadcast(AppActivity.createAppShortcutIntent(getString(R.string.te156), intent));
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.te35), Toast.LENGTH_LONG).show();

                        } else {

                            if (shortcutManager != null) {

                                if (shortcutManager.isRequestPinShortcutSupported()) {

                                    Intent intent = new Intent(getActivity().getApplicationContext(), App_short.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.setAction(Intent.ACTION_VIEW);

                                    ShortcutInfo pinShortcutInfo2 =
                                            new ShortcutInfo.Builder(getContext(), "app_shortcut")
                                                    .setShortLabel(getString(R.string.te156))
                                                    .setLongLabel(getString(R.string.te156))
                                                    .setIcon(Icon.createWithResource(getContext(), R.mipmap.app_short))
                                                    .setIntent(intent)
                                                    .build();

                                    shortcutManager.requestPinShortcut(pinShortcutInfo2, null);

                                } else {
                                    Toast.makeText(getContext(), "Pinned shortcuts are not supported!",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });
            return dialog;
        }
    }

    @SuppressLint("ValidFragment")
    public static class DelayDialog extends DialogFragment {

        private SharedPreferences prefs;

        LinearLayout delayRow;
        android.widget.CompoundButton delaySwitch;
        LinearLayout saveRow;
        NumberPicker delayPicker;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            prefs = getActivity().getSharedPreferences("mute_camera", MODE_MULTI_PROCESS);
            delayDialog = new Dialog(getActivity());
            delayDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            delayDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            delayDialog.setContentView(R.layout.dialog_delay);
            delayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            delayRow = delayDialog.findViewById(R.id.layout1);
            delaySwitch = delayDialog.findViewById(R.id.onoff1);
            delayPicker = delayDialog.findViewById(R.id.numberPicker);
            saveRow = delayDialog.findViewById(R.id.select4);

            // The range is set before the stored value so that the default of 3 falls inside the 1
            // to 9 range.
            delayPicker.setMaxValue(9);
            delayPicker.setMinValue(1);

            if (prefs.getBoolean("delay", false)) {
                delaySwitch.setButtonDrawable(R.mipmap.onswitch);
            } else {
                delaySwitch.setButtonDrawable(R.mipmap.offswitch);
            }

            // When the key is missing, 3 is shown. It is written only when the user saves.
            delayPicker.setValue(prefs.getInt("delay_time", 3));

            delayRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Each tap reads the stored value rather than the icon, so the icon always
                        // follows the preference.
                        if (!prefs.getBoolean("delay", false)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("delay", true);
                            editor.apply();
                            delaySwitch.setButtonDrawable(R.mipmap.onswitch);
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("delay", false);
                            editor.apply();
                            delaySwitch.setButtonDrawable(R.mipmap.offswitch);
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });

            saveRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Saving stores whatever the picker shows, so saving without moving it turns
                    // the default of 3 into an explicit stored 3.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("delay_time", delayPicker.getValue());
                    editor.apply();
                    dismiss();
                }
            });
            return delayDialog;
        }
    }

    @SuppressLint("ValidFragment")
    public static class AccessibilityGuideDialog extends DialogFragment {

        TextView cancelButton;
        TextView enableButton;
        private SharedPreferences prefs;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            prefs = getActivity().getSharedPreferences("mute_camera", MODE_MULTI_PROCESS);
            accessibilityGuideDialog = new Dialog(getActivity());
            accessibilityGuideDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            accessibilityGuideDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            accessibilityGuideDialog.setContentView(R.layout.dialog_user_hojyo_setsumei);
            accessibilityGuideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            cancelButton = accessibilityGuideDialog.findViewById(R.id.dialog_button1);
            enableButton = accessibilityGuideDialog.findViewById(R.id.dialog_button2);


            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                }
            });
            enableButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // アプリ別設定をオンにする
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("app_betsu", true);
                    editor.apply();
                    // Uses the static icon from AppActivity, so the activity must have been
                    // created before this dialog.
                    appSwitchImage.setImageResource(R.mipmap.onswitch);

                    // アクセシビリティ設定画面を開く
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    dismiss();
                }
            });
            return accessibilityGuideDialog;
        }
    }

    @SuppressLint("ValidFragment")
    public static class DetectSelectDialog extends DialogFragment {

        LinearLayout accessibilityRow;
        LinearLayout usageRow;
        LinearLayout closeRow;

        android.widget.CompoundButton accessibilityRadio;
        android.widget.CompoundButton usageRadio;

        private SharedPreferences prefs;

        /**
         * This dialog's own result field, filled by isAccessibilityEnabled and separate from
         * AppActivity.accessibilityEnabled.
         */
        boolean accessibilityEnabled = false;

        /**
         * Same check as AppActivity.isAccessibilityServiceEnabled, but it uses the host activity's
         * content resolver and package name, so it needs the fragment to be attached.
         */
        public boolean isAccessibilityEnabled() {
            accessibilityEnabled = false;
            try {
                ContentResolver contentResolver = getActivity().getContentResolver();
                if (android.provider.Settings.Secure.getInt(contentResolver, android.provider.Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1) {
                    String enabledServicesList = android.provider.Settings.Secure.getString(contentResolver, android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                    TextUtils.StringSplitter stringSplitter = new TextUtils.SimpleStringSplitter(':');
                    stringSplitter.setString(enabledServicesList != null ? enabledServicesList : "");
                    for (String componentName : stringSplitter) {
                        if (componentName.contains(getActivity().getPackageName())) {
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
        public void onResume() {
            super.onResume();

            // For example, if the user chose accessibility but left the service off, the flag is
            // cleared, the mode falls back to usage and the radios are redrawn. If the service is
            // now on, DetectService, which only usage mode runs here, is stopped.
            if (prefs.getBoolean("detect_kirikaemati1", false)) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("detect_kirikaemati1", false);
                editor.apply();

                if (!isAccessibilityEnabled()) {
                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putBoolean("detect_by_accessibility", false);
                    editor2.apply();
                    accessibilityRadio.setButtonDrawable(R.mipmap.radio_off);
                    usageRadio.setButtonDrawable(R.mipmap.radio_on);

                } else {
                    getActivity().stopService(new Intent(getActivity().getApplicationContext(), DetectService.class));
                }
            }

            // Mirrors the block above for usage access. If access is still missing, the mode falls
            // back to accessibility; if it was granted, DetectService is started when app_betsu is
            // on, with a default of true here.
            if (prefs.getBoolean("detect_kirikaemati2", false)) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("detect_kirikaemati2", false);
                editor.apply();

                if (!hasUsageStatsPermission()) {
                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putBoolean("detect_by_accessibility", true);
                    editor2.apply();
                    accessibilityRadio.setButtonDrawable(R.mipmap.radio_on);
                    usageRadio.setButtonDrawable(R.mipmap.radio_off);

                } else {
                    if (prefs.getBoolean("app_betsu", true)) {
                        getActivity().startService(new Intent(getActivity().getApplicationContext(), DetectService.class));
                    }
                }
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            prefs = getActivity().getSharedPreferences("mute_camera", MODE_MULTI_PROCESS);

            detectSelectDialog = new Dialog(getActivity());
            detectSelectDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            detectSelectDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            detectSelectDialog.setContentView(R.layout.dialog_detect_select);
            detectSelectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            accessibilityRow = detectSelectDialog.findViewById(R.id.select1);
            usageRow = detectSelectDialog.findViewById(R.id.select2);
            accessibilityRadio = detectSelectDialog.findViewById(R.id.select1_img);
            usageRadio = detectSelectDialog.findViewById(R.id.select2_img);
            closeRow = detectSelectDialog.findViewById(R.id.select4);

            // The two checks are exclusive, so exactly one radio shows as selected.
            if (prefs.getBoolean("detect_by_accessibility", true)) {
                accessibilityRadio.setButtonDrawable(R.mipmap.radio_on);
                usageRadio.setButtonDrawable(R.mipmap.radio_off);
            }
            if (!prefs.getBoolean("detect_by_accessibility", true)) {
                accessibilityRadio.setButtonDrawable(R.mipmap.radio_off);
                usageRadio.setButtonDrawable(R.mipmap.radio_on);
            }

            // If the service is off, then only on API 17 and above, an alert built on the static
            // activityContext explains it; below that level the tap does nothing. If the service
            // is on, the mode switches at once.
            accessibilityRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!isAccessibilityEnabled()) {
                        if (Build.VERSION.SDK_INT >= 17) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityContext);
                            alertDialog.setTitle(getString(R.string.te30000));
                            alertDialog.setMessage(getString(R.string.te24) + "\n\n" + getString(R.string.te25));

                            alertDialog.setPositiveButton(getString(R.string.te901), null);
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    try {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("detect_by_accessibility", true);
                                        // The pending flag is saved before the settings screen
                                        // opens, so onResume can tell on return that it has a
                                        // result to check.
                                        editor.putBoolean("detect_kirikaemati1", true);
                                        editor.apply();
                                        accessibilityRadio.setButtonDrawable(R.mipmap.radio_on);
                                        usageRadio.setButtonDrawable(R.mipmap.radio_off);

                                        Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                }
                            });
                            alertDialog.create().show();
                        }
                    } else {
                        // The service is already enabled, so the mode switches straight away and
                        // DetectService, which is only run for usage mode, is stopped.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("detect_by_accessibility", true);
                        editor.apply();
                        accessibilityRadio.setButtonDrawable(R.mipmap.radio_on);
                        usageRadio.setButtonDrawable(R.mipmap.radio_off);

                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(), DetectService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            });
            usageRow.setOnClickListener(new View.OnClickListener() {
                // Mirrors the accessibility row for usage access. If access is missing, an alert
                // is shown, and on dismissal usage mode is saved, detect_kirikaemati2 is set and
                // usage access settings open. If access is granted, the mode switches and
                // DetectService starts when app_betsu is on.
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                public void onClick(View v) {

                    if (!hasUsageStatsPermission()) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityContext);
                        alertDialog.setTitle(getString(R.string.te30001));
                        alertDialog.setMessage(getString(R.string.te24) + "\n\n" + getString(R.string.te25));

                        alertDialog.setPositiveButton(getString(R.string.te901), null);
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                try {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("detect_by_accessibility", false);
                                    editor.putBoolean("detect_kirikaemati2", true);
                                    editor.apply();
                                    accessibilityRadio.setButtonDrawable(R.mipmap.radio_off);
                                    usageRadio.setButtonDrawable(R.mipmap.radio_on);

                                    Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                    // Same flag pair as in AppActivity, so the settings screen
                                    // opens in a fresh task.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }
                        });
                        alertDialog.create().show();
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("detect_by_accessibility", false);
                        editor.apply();
                        accessibilityRadio.setButtonDrawable(R.mipmap.radio_off);
                        usageRadio.setButtonDrawable(R.mipmap.radio_on);

                        try {
                            // The default is true here, so DetectService starts if the key was
                            // never written.
                            if (prefs.getBoolean("app_betsu", true)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), DetectService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            });
            closeRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            return detectSelectDialog;
        }
    }

    @SuppressLint("ValidFragment")
    public static class CameraBoosterDialog extends DialogFragment {

        LinearLayout boosterRow;
        LinearLayout boosterMessageRow;
        LinearLayout closeRow;

        android.widget.CompoundButton boosterSwitch;
        android.widget.CompoundButton boosterMessageSwitch;

        private SharedPreferences prefs;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            prefs = getActivity().getSharedPreferences("mute_camera", MODE_MULTI_PROCESS);

            cameraBoosterDialog = new Dialog(getActivity());
            cameraBoosterDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            cameraBoosterDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            cameraBoosterDialog.setContentView(R.layout.dialog_camera_booster);
            cameraBoosterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            boosterRow = cameraBoosterDialog.findViewById(R.id.layout1);
            boosterMessageRow = cameraBoosterDialog.findViewById(R.id.layout2);
            boosterSwitch = cameraBoosterDialog.findViewById(R.id.onoff1);
            boosterMessageSwitch = cameraBoosterDialog.findViewById(R.id.onoff2);
            closeRow = cameraBoosterDialog.findViewById(R.id.select4);

            if (prefs.getBoolean("camera_booster", false)) {
                boosterSwitch.setButtonDrawable(R.mipmap.onswitch);
            } else {
                boosterSwitch.setButtonDrawable(R.mipmap.offswitch);
            }

            // The default is true, so on a fresh install this switch shows on.
            if (prefs.getBoolean("camera_booster_message", true)) {
                boosterMessageSwitch.setButtonDrawable(R.mipmap.onswitch);
            } else {
                boosterMessageSwitch.setButtonDrawable(R.mipmap.offswitch);
            }

            boosterRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (!prefs.getBoolean("camera_booster", false)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("camera_booster", true);
                            editor.apply();
                            boosterSwitch.setButtonDrawable(R.mipmap.onswitch);
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("camera_booster", false);
                            editor.apply();
                            boosterSwitch.setButtonDrawable(R.mipmap.offswitch);
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });

            boosterMessageRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Missing means on, matching the icon above, so the first tap on a fresh
                        // install writes false and shows off.
                        if (!prefs.getBoolean("camera_booster_message", true)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("camera_booster_message", true);
                            editor.apply();
                            boosterMessageSwitch.setButtonDrawable(R.mipmap.onswitch);
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("camera_booster_message", false);
                            editor.apply();
                            boosterMessageSwitch.setButtonDrawable(R.mipmap.offswitch);
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });

            closeRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            return cameraBoosterDialog;
        }
    }
}
