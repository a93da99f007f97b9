/*
 * Watches foreground window changes through the accessibility framework and mutes or unmutes when
 * the user moves into or out of an app chosen for per-app muting. Each event must pass flags in
 * the "mute_camera" preferences and resolve to an activity. On Android P and later, quick returns
 * through the home app are then filtered out, and the package is compared with the last one seen.
 * Entering a selected package sets "app_betsu_jikkoutyuu" and calls Common.mute. Leaving while
 * that flag is set clears it and unmutes, either at once or after "delay_time" seconds through
 * unmuteRunnable. The fields lastPackage, delayPending and delayHandler carry state between
 * events.
 */
package jp.gartenia.android.mutecamera;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

public class Access extends AccessibilityService {
    private Handler delayHandler;
    private SharedPreferences prefs = null;
    /**
     * Starts as a placeholder, so the first real package seen always counts as a change and the
     * mute rules run.
     */
    String lastPackage = "test";
    String currentPackage = "test";
    boolean appChanged = true;
    String homePackage = "test";
    boolean shouldMute = false;
    /**
     * True from posting a delayed unmute until unmuteRunnable runs, so that a new mute knows to
     * cancel it.
     */
    boolean delayPending = false;

    /**
     * Posted by the leaving branches when "delay" is on; it unmutes after the wait and clears
     * delayPending. If Common.unmute throws, delayPending stays true.
     */
    private final Runnable unmuteRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Common.unmute(getApplicationContext(), false);
                delayPending = false;
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    };

    /**
     * Returns null when the component is not a registered activity, and the caller then ignores
     * the event.
     */
    private ActivityInfo findActivityInfo(ComponentName componentName) {
        try {
            return getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        // Preferences are fetched on every event in multi-process mode, so values written by the
        // app's activities are seen here.
        prefs = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
        try {
            // Nothing happens unless accessibility detection is on (default true) and
            // "syudou_jikkoutyuu" is false, and per-app mode "app_betsu" (default false) must also
            // be on.
            if (prefs.getBoolean("detect_by_accessibility", true) && !prefs.getBoolean("syudou_jikkoutyuu", false)) {
                if (prefs.getBoolean("app_betsu", false)) {
                    if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                        ComponentName componentName = new ComponentName(
                                accessibilityEvent.getPackageName().toString(),
                                accessibilityEvent.getClassName().toString());
                        // Window events also come from dialogs and other classes that are not
                        // activities; only a class the package manager knows as an activity gets
                        // through.
                        ActivityInfo activityInfo = findActivityInfo(componentName);
                        boolean isActivity = activityInfo != null;
                        if (isActivity) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                shouldMute = true;
                            } else {
                                // An event following the previous one within 400 ms is skipped if it comes from the home app
                                if (prefs.getLong("zenkai_time", 0) + 400 >= System.currentTimeMillis()) {
                                    try {
                                        // The default home activity is looked up on each event.
                                        // With a previous stamp at 10,000 ms and this event at
                                        // 10,300 ms, 10,400 >= 10,300 and this branch runs. At
                                        // 10,500 ms the else branch simply sets shouldMute to
                                        // true.
                                        PackageManager packageManager = getPackageManager();
                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        intent.addCategory(Intent.CATEGORY_HOME);
                                        ResolveInfo resolveInfo = packageManager
                                                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                        // If resolution throws, the catch leaves homePackage at
                                        // its previous value, initially "test".
                                        homePackage = resolveInfo.activityInfo.packageName;
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                    if (homePackage == null) {
                                        homePackage = "homeapp";
                                    }
                                    String currentPackageName = activityInfo.packageName.toString();
                                    // A substring test: the home package name is checked for
                                    // containing this package's name, not compared for equality.
                                    if (homePackage.contains(currentPackageName)) {
                                        shouldMute = false;
                                    } else {
                                        shouldMute = true;
                                    }
                                    // The stamp is refreshed on both branches, so every activity
                                    // event on P and later restarts the 400 ms window.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putLong("zenkai_time", System.currentTimeMillis());
                                    editor.apply();
                                } else {
                                    shouldMute = true;
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putLong("zenkai_time", System.currentTimeMillis());
                                    editor.apply();
                                }
                            }
                            if (shouldMute) {
                                // currentPackage and lastPackage only move when shouldMute is
                                // true. A skipped home event therefore leaves the last package
                                // unchanged, and returning to the same app triggers nothing.
                                currentPackage = activityInfo.packageName.toString();
                                appChanged = true;
                                // Repeated events within one package do nothing; the mute rules
                                // run only on a change of package.
                                if (!lastPackage.equals(currentPackage)) {
                                    lastPackage = currentPackage;
                                    // Packages with no stored key go to the outer else and are
                                    // handled like unselected ones.
                                    if (prefs.contains(currentPackage)) {
                                        // Selected package: the flag records that this mode
                                        // applied the mute, which is what allows a later exit to
                                        // unmute.
                                        if (prefs.getBoolean(currentPackage, false)) {
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putBoolean("app_betsu_jikkoutyuu", true);
                                            editor.apply();
                                            if (!prefs.getBoolean("delay", true)) {
                                                Common.mute(getApplicationContext(), false);
                                            } else {
                                                // Cancelling the pending unmute means that coming
                                                // back to a selected app within the delay is not
                                                // undone a few seconds later.
                                                if (delayPending) {
                                                    try {
                                                        delayHandler.removeCallbacks(unmuteRunnable);
                                                    } catch (Exception e) {
                                                        e.getStackTrace();
                                                    }
                                                }
                                                Common.mute(getApplicationContext(), false);
                                            }
                                        } else if (prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putBoolean("app_betsu_jikkoutyuu", false);
                                            editor.apply();
                                            if (!prefs.getBoolean("delay", true)) {
                                                Common.unmute(getApplicationContext(), false);
                                            } else {
                                                try {
                                                    delayPending = true;
                                                    // The Handler is bound to the calling thread's
                                                    // looper; delayHandler keeps the latest one for the
                                                    // cancel in the mute branch.
                                                    delayHandler = new Handler();
                                                    // "delay_time" is in seconds: the default 3 gives 3
                                                    // * 1000 = 3000 ms.
                                                    delayHandler.postDelayed(unmuteRunnable,
                                                            prefs.getInt("delay_time", 3) * 1000);
                                                } catch (Exception e) {
                                                    e.getStackTrace();
                                                }
                                            }
                                        }
                                    } else if (prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("app_betsu_jikkoutyuu", false);
                                        editor.apply();
                                        if (!prefs.getBoolean("delay", true)) {
                                            Common.unmute(getApplicationContext(), false);
                                        } else {
                                            try {
                                                delayPending = true;
                                                delayHandler = new Handler();
                                                delayHandler.postDelayed(unmuteRunnable,
                                                        prefs.getInt("delay_time", 3) * 1000);
                                            } catch (Exception e) {
                                                e.getStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo accessibilityServiceInfo = new AccessibilityServiceInfo();
        // Only window state changes are delivered, the one event type onAccessibilityEvent acts
        // on.
        accessibilityServiceInfo.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        accessibilityServiceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        if (Build.VERSION.SDK_INT >= 19) {
            // This flag exists from API 19; it also asks for views not marked important for
            // accessibility.
            accessibilityServiceInfo.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }
        // The settings built here replace those the service was started with.
        setServiceInfo(accessibilityServiceInfo);
    }

    @Override
    public void onInterrupt() {
    }
}
