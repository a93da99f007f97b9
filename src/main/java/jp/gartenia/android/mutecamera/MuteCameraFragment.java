/*
 * Runs a settings screen backed by the shared "mute_camera" preferences. A fragment shows the
 * power state, counted apps, delay, booster, detection mode and mute method, and five nested
 * dialog fragments edit them. onCreateView binds views, stores the host activity in the static
 * context, starts a one-time AppScanTask that seeds per-package keys and counts camera handlers,
 * then calls refreshViews to draw state and attach tap handlers. The dialogs are static, so they
 * reach the screen through static views and context, which onCreateView must set first. Choices
 * that need a permission send the user to system settings, and onResume methods recheck and undo
 * them on return.
 */
package jp.gartenia.android.mutecamera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import java.util.List;

/**
 * Each onCreateView overwrites the static prefs, context, text views and powerSwitch. The dialogs
 * therefore always write to the views of the most recently created instance of this fragment.
 */
public class MuteCameraFragment extends Fragment {

    /**
     * Set to the host activity in onCreateView. The static permission checks and the dialogs'
     * service calls go through it, so none of them may run before the first onCreateView.
     */
    static Context context;
    /**
     * Launcher activities found by the second pass of AppScanTask, kept on the fragment after the
     * scan ends.
     */
    List<ResolveInfo> launcherActivities;
    /**
     * Assigned just before AppScanTask starts, because doInBackground queries it. It stays null
     * when the one-time scan was already done earlier.
     */
    PackageManager packageManager;
    /**
     * Static so the static methods and onResume share the handle that onCreateView opens on the
     * mute_camera file. Each dialog opens its own handle to the same file.
     */
    private static SharedPreferences prefs;
    /**
     * Camera-app counter owned by AppScanTask: reset in onPreExecute, raised on the worker thread,
     * and saved as selected_app in onPostExecute.
     */
    int appCount = 0;
    /**
     * Whether the description text is shown. Each new view starts collapsed, and the state is not
     * saved.
     */
    boolean descriptionExpanded = false;

    TextView selectedAppText, powerText;
    /**
     * Static so the static nested dialogs can rewrite these main-screen rows right after changing
     * a preference, without waiting for refreshViews.
     */
    static TextView delayText, delayTimeText, boosterText, boosterMessageText, detectText, muteMethodText;
    LinearLayout powerLayout, selectedAppLayout, delayLayout, boosterLayout, detectLayout, muteMethodLayout, muteMethodRootLayout;
    ImageView expandButton;
    TextView descriptionText;
    /**
     * Static so AccessibilityHintDialog can check it after it stores app_betsu as true.
     */
    static Switch powerSwitch;
    /**
     * Each holds the Dialog built by the latest onCreateDialog of the matching DialogFragment.
     * MuteMethodDialog's option and close handlers dismiss through this field.
     */
    static Dialog muteMethodDialog, delayDialog, boosterDialog, detectSelectDialog, accessibilityHintDialog;

    /**
     * Asks AppOpsManager about the usage-stats op for this uid and package. Any mode other than
     * MODE_ALLOWED counts as missing, MODE_DEFAULT included. It reads the static context, so it
     * cannot work before onCreateView has set it.
     */
    @TargetApi(19)
    public static boolean hasUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static MuteCameraFragment newInstance() {
        return new MuteCameraFragment();
    }

    /**
     * Result of the last isAccessibilityServiceEnabled call. The power handler calls that method
     * and then reads this field, so the value is current only right after a call.
     */
    static boolean accessibilityServiceOn;

    /**
     * Returns true when system accessibility is switched on and any enabled service entry contains
     * this package name. The flag is cleared first, so an exception or a disabled setting both
     * yield false.
     */
    public static boolean isAccessibilityServiceEnabled() {
        accessibilityServiceOn = false;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (Settings.Secure.getInt(contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1) {
                String str = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');
                // The secure setting can be unset. An empty string gives the splitter no entries,
                // so the result stays false.
                if (str == null) {
                    str = "";
                }
                simpleStringSplitter.setString(str);
                // Entries are colon-separated component names. A substring match on the package
                // name accepts any of this app's services. Example:
                // "a.b/.X:jp.gartenia.android.mutecamera/.S" matches on the second entry.
                for (String service : simpleStringSplitter) {
                    if (service.contains(context.getPackageName())) {
                        accessibilityServiceOn = true;
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return accessibilityServiceOn;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks app_activity_hyoujityuu true on every resume; this class never writes it back to
        // false.
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("app_activity_hyoujityuu", true);
            editor.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }

        // While detect_kirikaemati1 or detect_kirikaemati2 is set, DetectSelectDialog is waiting
        // for the user to come back from settings and settles the mode itself, so this check is
        // skipped. Otherwise app_betsu is cleared when the chosen mode lacks its permission. For
        // example, detect_by_accessibility true with the service off sets app_betsu false.
        if (!prefs.getBoolean("detect_kirikaemati1", false) && !prefs.getBoolean("detect_kirikaemati2", false)) {
            // A missing detect_by_accessibility counts as accessibility mode, as in every read of
            // that key in this class.
            if (prefs.getBoolean("detect_by_accessibility", true)) {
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
                }
            }
        }

        // Redraws the power row from a value that may have been cleared just above. Both ifs test
        // the same key, so exactly one applies.
        if (prefs.getBoolean("app_betsu", false)) {
            powerSwitch.setChecked(true);
            powerText.setText(getString(R.string.te0013));
            powerText.setTextColor(getResources().getColor(R.color.textColor3));

        }
        if (!prefs.getBoolean("app_betsu", false)) {
            powerSwitch.setChecked(false);
            powerText.setText(getString(R.string.te0014));
            powerText.setTextColor(getResources().getColor(R.color.textColor2));
        }

        // Shows the stored count followed by the te0012 text. For example, selected_app 4 shows
        // "4" and that text, and a missing key shows 0.
        selectedAppText.setText(prefs.getInt("selected_app", 0) + getString(R.string.te0012));


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment1, container, false);

        // This also fills the static prefs used by onResume and by the static methods, so it must
        // run before refreshViews.
        prefs = getContext().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);


        NestedScrollView scrollView = rootView.findViewById(R.id.scrollview);

        expandButton = rootView.findViewById(R.id.expand);

        descriptionText = rootView.findViewById(R.id.setsumei);


        powerLayout = rootView.findViewById(R.id.layout1);
        powerText = rootView.findViewById(R.id.power_text);
        powerSwitch = rootView.findViewById(R.id.onoff1);

        selectedAppLayout = rootView.findViewById(R.id.layout2);
        selectedAppText = rootView.findViewById(R.id.selected_app_text);

        delayLayout = rootView.findViewById(R.id.layout3);
        delayText = rootView.findViewById(R.id.delay_text);
        delayTimeText = rootView.findViewById(R.id.delay_text2);

        boosterLayout = rootView.findViewById(R.id.layout4);
        boosterText = rootView.findViewById(R.id.booster_text);
        boosterMessageText = rootView.findViewById(R.id.booster_text2);

        // detectLayout and detectText are bound only from API 21, so refreshViews guards every use
        // of them with the same check.
        if (Build.VERSION.SDK_INT >= 21) {
            detectLayout = rootView.findViewById(R.id.layout5);
            detectText = rootView.findViewById(R.id.detect_text);
        }
        
        if (Build.VERSION.SDK_INT >= 21) {
            muteMethodLayout = rootView.findViewById(R.id.mute_method_layout);
            muteMethodRootLayout = rootView.findViewById(R.id.layout00);
            muteMethodText = rootView.findViewById(R.id.mute_method_text);

            // Below Q the mute method row is hidden. refreshViews fills and wires it only from API
            // 29, which is Q.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                muteMethodLayout.setVisibility(View.GONE);
            }
        }
        
        // Must be set before any tap handler or dialog calls the static permission checks or
        // starts services through this context.
        context = getActivity();


        // The scan runs only while initial_app_check_complete_new is unset. Both flags are written
        // before the task starts, so a scan that fails or is cut off is not run again on the next
        // view.
        if (!prefs.getBoolean("initial_app_check_complete_new", false)) {

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("initial_app_check_complete", true);
            editor.putBoolean("initial_app_check_complete_new", true);
            editor.apply();

            // Assigned here, before execute, because doInBackground uses it on the worker thread.
            packageManager = getActivity().getPackageManager();
            // Runs off the main thread. Its count reaches the screen only through onPostExecute.
            new AppScanTask(MuteCameraFragment.this).execute("Test");
        }

        // Draws the saved state and installs every tap handler. It needs prefs and all the views
        // bound above.
        refreshViews();


        return rootView;
    }

    /**
     * Inner, not static, so it reads and writes the fragment's appCount and packageManager.
     * onPreExecute resets the count, doInBackground seeds per-package boolean keys in prefs, and
     * onPostExecute stores the count as selected_app and shows it.
     */
    public class AppScanTask extends AsyncTask<String, Integer, String> {
        public AppScanTask(MuteCameraFragment fragment) {
        }

        @Override
        protected String doInBackground(String[] params) {
            try {
                //カメラアプリ読み取り
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Each package that handles ACTION_IMAGE_CAPTURE is counted when its key is new,
                // where it is stored as true, or when it is already stored true. Example: handlers
                // A (new), B (stored true) and C (stored false) give appCount 2 and add the key
                // A=true.
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                for (ResolveInfo resolveinfo : list) {
                    //インストール済みアプリのパッケージ名を読み取る。
                    String packageName = resolveinfo.activityInfo.packageName;
                    //prefsに一度も保存されていなかったら処理開始
                    if (!prefs.contains(packageName)) {
                        //プリファレンスに保存。
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(packageName, true);
                        // apply writes to disk later but updates the in-memory map at once, so the
                        // launcher pass below already sees this key.
                        editor.apply();
                        appCount++;
                    } else {
                        if (prefs.getBoolean(packageName, false)) {
                            appCount++;
                        }
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

            try {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // The second pass gives every launcher package not yet in prefs a false key.
                // Camera packages were stored in the first pass, so their true value is kept.
                // Example: launcher apps D (new) and A (stored true above) leave D=false and
                // A=true.
                launcherActivities = packageManager.queryIntentActivities(mainIntent, 0);
                if (launcherActivities != null) {
                    for (ResolveInfo ri : launcherActivities) {
                        try {
                            //prefsに一度も保存されていなかったら処理開始
                            if (!prefs.contains(ri.activityInfo.packageName)) {
                                //プリファレンスに保存。
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean(ri.activityInfo.packageName, false);
                                editor.apply();
                            }
                        } catch (OutOfMemoryError oomError) {
                            System.gc();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
            // onPostExecute ignores this value and reads appCount instead.
            return "";
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so counting always starts from 0 even
            // when the fragment held an earlier total.
            appCount = 0;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                //プリファレンスに保存。
                SharedPreferences.Editor editor = prefs.edit();
                // Stored first so the label reads the saved value. This runs on the main thread,
                // where touching selectedAppText is allowed.
                editor.putInt("selected_app", appCount);
                editor.apply();
                selectedAppText.setText(prefs.getInt("selected_app", 0) + getString(R.string.te0012));
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }


    /**
     * Copies the saved preferences into every row and attaches the tap handlers. It is called once
     * from onCreateView; onResume later redraws only the power and app-count rows.
     */
    public void refreshViews() {


        if (Build.VERSION.SDK_INT >= 29) {
            // Only the values 1 and 2 change the label. A missing key counts as 1, and any other
            // stored value leaves the layout's own text.
            if (prefs.getInt("mute_method", 1) == 1) {
                muteMethodText.setText("1");
            } else if (prefs.getInt("mute_method", 1) == 2) {
                muteMethodText.setText("2");
            }
            // Wired only from API 29; below that the row is hidden in onCreateView.
            muteMethodRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        DialogFragment newFragment = new MuteMethodDialog();
                        newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                }
            });
        }

        selectedAppText.setText(prefs.getInt("selected_app", 0) + getString(R.string.te0012));

        // Toggles the description between hidden and shown and swaps the arrow image to match. The
        // state lives only in descriptionExpanded.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (descriptionExpanded) {
                        descriptionExpanded = false;
                        expandButton.setImageResource(R.drawable.down3_v);
                        descriptionText.setVisibility(View.GONE);
                    } else {
                        descriptionExpanded = true;
                        expandButton.setImageResource(R.drawable.up3_v);
                        descriptionText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });
        // Same redraw as in onResume, written as one if/else.
        if (prefs.getBoolean("app_betsu", false)) {
            powerSwitch.setChecked(true);
            powerText.setText(getString(R.string.te0013));
            powerText.setTextColor(getResources().getColor(R.color.textColor3));

        } else {
            powerSwitch.setChecked(false);
            powerText.setText(getString(R.string.te0014));
            powerText.setTextColor(getResources().getColor(R.color.textColor2));
        }
        // A tap flips app_betsu. Turning on depends on the detection mode. In accessibility mode
        // the service must be enabled, otherwise AccessibilityHintDialog opens. In usage mode with
        // the permission, the feature turns on and DetectService starts; without the permission it
        // turns on first and sends the user to usage-access settings. Turning off stops
        // DetectService only in usage mode.
        powerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This read defaults to false, as the display above does. With no stored
                    // value, the tap takes the turn-on path.
                    if (!prefs.getBoolean("app_betsu", false)) {
                        if (prefs.getBoolean("detect_by_accessibility", true)) {
                            // Called for its side effect on accessibilityServiceOn, which the next
                            // line reads.
                            isAccessibilityServiceEnabled();
                            if (!accessibilityServiceOn) {
                                // app_betsu stays false here. AccessibilityHintDialog stores it as
                                // true only when the user chooses to open settings.
                                DialogFragment newFragment = new AccessibilityHintDialog();
                                newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                            } else {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("app_betsu", true);
                                editor.apply();
                                powerSwitch.setChecked(true);
                                powerText.setText(getString(R.string.te0013));
                                powerText.setTextColor(getResources().getColor(R.color.textColor3));

                            }
                        } else {
                            if (!hasUsageStatsPermission()) {
                                // app_betsu is stored as true before the permission exists. If the
                                // user comes back without granting it, onResume finds it missing
                                // and clears app_betsu again. Below API 17 this branch does
                                // nothing.
                                if (Build.VERSION.SDK_INT >= 17) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("app_betsu", true);
                                    editor.apply();
                                    powerSwitch.setChecked(true);
                                    powerText.setText(getString(R.string.te0013));
                                    powerText.setTextColor(getResources().getColor(R.color.textColor3));

                                    // The single button has no handler. All follow-up work runs in
                                    // the dismiss listener, so closing the dialog in any way leads
                                    // to the settings screen.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                            // タイトルを設定
                                            .setTitle(getString(R.string.te30001))
                                            // メッセージを設定
                                            .setMessage(getString(R.string.te24)
                                                    + "\n\n"
                                                    + getString(R.string.te25))
                                            // 肯定ボタンを設定
                                            .setPositiveButton(getString(R.string.te901), null)
                                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    // On dismissal PermissionAutobackService is stopped
                                                    // and started again with detect_by_accessibility
                                                    // false and save false. Then the usage-access
                                                    // settings screen opens in a cleared task.
                                                    try {
                                                        context.stopService(new Intent(context.getApplicationContext(), PermissionAutobackService.class));
                                                    } catch (Exception e) {
                                                        e.getStackTrace();
                                                    }
                                                    try {
                                                        Intent intent2 = new Intent(context.getApplicationContext(), PermissionAutobackService.class);
                                                        intent2.putExtra("detect_by_accessibility", false);
                                                        intent2.putExtra("save", false);
                                                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        context.startService(intent2);
                                                    } catch (Exception e) {
                                                        e.getStackTrace();
                                                    }
                                                    try {
                                                        Intent intent7 = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                                        intent7.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent7);
                                                    } catch (Exception e) {
                                                        e.getStackTrace();
                                                    }
                                                }
                                            });
                                    // ダイアログを表示
                                    builder.create().show();

                                }
                            } else {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("app_betsu", true);
                                editor.apply();
                                powerSwitch.setChecked(true);
                                powerText.setText(getString(R.string.te0013));
                                powerText.setTextColor(getResources().getColor(R.color.textColor3));

                                // Only this usage-mode path starts DetectService; the
                                // accessibility path starts none.
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), DetectService.class));

                            }
                        }
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("app_betsu", false);
                        editor.apply();
                        powerSwitch.setChecked(false);
                        powerText.setText(getString(R.string.te0014));
                        powerText.setTextColor(getResources().getColor(R.color.textColor2));

                        try {
                            // DetectService is stopped only in usage mode, mirroring the start
                            // above.
                            if (!prefs.getBoolean("detect_by_accessibility", true)) {
                                getActivity().stopService(new Intent(getActivity().getApplicationContext(), DetectService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
                // Kept in its own try, so WidgetService2 is started after every tap, whether or
                // not the branch above failed.
                try {
                    getActivity().startService(new Intent(getActivity().getApplicationContext(), WidgetService2.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }


        });

        selectedAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens AppListActivity without a transition. The count shown on return comes
                    // from onResume, which rereads selected_app.
                    Intent intent = new Intent(getActivity().getApplicationContext(), AppListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }
        });

        // delay defaults to false and delay_time to 3, the same defaults DelayDialog uses, so the
        // row and the dialog agree when nothing is stored.
        if (prefs.getBoolean("delay", false)) {
            delayText.setText(getString(R.string.te0013));
            delayText.setTextColor(getResources().getColor(R.color.textColor3));

        } else {
            delayText.setText(getString(R.string.te0014));
            delayText.setTextColor(getResources().getColor(R.color.textColor2));

        }
        delayTimeText.setText(String.valueOf(prefs.getInt("delay_time", 3)));

        delayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    DialogFragment newFragment = new DelayDialog();
                    newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }


        });

        // camera_booster defaults to false and camera_booster_message to true, matching every read
        // of those keys in BoosterDialog.
        if (prefs.getBoolean("camera_booster", false)) {
            boosterText.setText(getString(R.string.te0013));
            boosterText.setTextColor(getResources().getColor(R.color.textColor3));

        } else {
            boosterText.setText(getString(R.string.te0014));
            boosterText.setTextColor(getResources().getColor(R.color.textColor2));
        }
        if (prefs.getBoolean("camera_booster_message", true)) {
            boosterMessageText.setText(getString(R.string.te0013));
            boosterMessageText.setTextColor(getResources().getColor(R.color.textColor3));
        } else {
            boosterMessageText.setText(getString(R.string.te0014));
            boosterMessageText.setTextColor(getResources().getColor(R.color.textColor2));
        }

        boosterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    DialogFragment newFragment = new BoosterDialog();
                    newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }


        });

        // Skipped below API 21, where detectLayout and detectText were never bound.
        if (Build.VERSION.SDK_INT >= 21) {
            if (prefs.getBoolean("detect_by_accessibility", true)) {
                detectText.setText(getString(R.string.te30000));
            } else {
                detectText.setText(getString(R.string.te30001));
            }

            detectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DialogFragment newFragment = new DetectSelectDialog();
                        newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Lets the user pick mute_method 1 or 2. A pick is saved, mirrored on the main screen's
     * muteMethodText, and closes the dialog. While Common.isMuted(context) returns true, the pick
     * is refused with the te98706 toast and nothing changes.
     */
    @SuppressLint("ValidFragment")
    public static class MuteMethodDialog extends DialogFragment {
        private SharedPreferences prefs;
        LinearLayout method1Option, method2Option, closeLayout;
        RadioButton method1Radio, method2Radio;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            prefs = getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

            muteMethodDialog = new Dialog(getActivity());
            // Android requires requestFeature to come before setContentView. Every dialog below
            // uses the same order.
            muteMethodDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            muteMethodDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            muteMethodDialog.setContentView(R.layout.dialog_mute_method_select);
            muteMethodDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            method1Option = muteMethodDialog.findViewById(R.id.select1);
            method1Radio = muteMethodDialog.findViewById(R.id.select1_img);

            method2Option = muteMethodDialog.findViewById(R.id.select2);
            method2Radio = muteMethodDialog.findViewById(R.id.select2_img);

            closeLayout = muteMethodDialog.findViewById(R.id.select4);

            // A stored value other than 1 or 2 leaves both radio buttons as the layout defines
            // them.
            if (prefs.getInt("mute_method", 1) == 1) {
                method1Radio.setChecked(true);
                method2Radio.setChecked(false);
            } else if (prefs.getInt("mute_method", 1) == 2) {
                method1Radio.setChecked(false);
                method2Radio.setChecked(true);
            }

            method1Option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Common.isMuted(context)) {
                        try {
                            Toast.makeText(context, getString(R.string.te98706), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("mute_method", 1);
                        editor.apply();
                        method1Radio.setChecked(true);
                        method2Radio.setChecked(false);
                        muteMethodText.setText("1");

                        // Dismisses through the static field, which holds the dialog built by the
                        // latest onCreateDialog.
                        muteMethodDialog.dismiss();
                    }
                }
            });

            method2Option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Common.isMuted(context)) {
                        try {
                            Toast.makeText(context, getString(R.string.te98706), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("mute_method", 2);
                        editor.apply();
                        method1Radio.setChecked(false);
                        method2Radio.setChecked(true);
                        muteMethodText.setText("2");

                        muteMethodDialog.dismiss();
                    }
                }
            });

            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    muteMethodDialog.dismiss();

                }
            });
            return muteMethodDialog;
        }

    }


    /**
     * Chooses between accessibility detection and usage-stats detection. A mode whose permission
     * already exists takes effect at once. Otherwise an explanation opens, and on dismissal the
     * mode is saved with a detect_kirikaemati flag and the user is sent to settings. onResume then
     * clears the flag and falls back to the other mode if the permission is still missing.
     */
    @SuppressLint("ValidFragment")
    public static class DetectSelectDialog extends DialogFragment {
        private SharedPreferences prefs;
        LinearLayout accessibilityOption, usageOption, closeLayout;
        RadioButton accessibilityRadio, usageRadio;

        /**
         * Set by this class's own isAccessibilityServiceEnabled. Inside this class, unqualified
         * calls reach that method rather than the outer static one.
         */
        boolean accessibilityOn = false;


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            prefs = getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

            detectSelectDialog = new Dialog(getActivity());
            detectSelectDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            detectSelectDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            detectSelectDialog.setContentView(R.layout.dialog_detect_select);
            detectSelectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            accessibilityOption = detectSelectDialog.findViewById(R.id.select1);
            usageOption = detectSelectDialog.findViewById(R.id.select2);

            accessibilityRadio = detectSelectDialog.findViewById(R.id.select1_img);
            usageRadio = detectSelectDialog.findViewById(R.id.select2_img);

            closeLayout = detectSelectDialog.findViewById(R.id.select4);

            // Both ifs read the same key, so exactly one radio button ends up checked.
            if (prefs.getBoolean("detect_by_accessibility", true)) {
                accessibilityRadio.setChecked(true);
                usageRadio.setChecked(false);
            }
            if (!prefs.getBoolean("detect_by_accessibility", true)) {
                accessibilityRadio.setChecked(false);
                usageRadio.setChecked(true);
            }

            accessibilityOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This call resolves to the instance method below, which reads settings
                    // through getActivity() rather than the static context.
                    if (!isAccessibilityServiceEnabled()) {

                        // Below API 17 a tap with the service off does nothing.
                        if (Build.VERSION.SDK_INT >= 17) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                    // タイトルを設定
                                    .setTitle(getString(R.string.te30000))
                                    // メッセージを設定
                                    .setMessage(getString(R.string.te24)
                                            + "\n\n"
                                            + getString(R.string.te25))
                                    // 肯定ボタンを設定
                                    .setPositiveButton(getString(R.string.te901), null)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            try {
                                                SharedPreferences.Editor editor = prefs.edit();
                                                // detect_kirikaemati1 records that accessibility
                                                // mode was chosen before the service was on.
                                                // onResume uses it to confirm or undo the choice,
                                                // and the main fragment's onResume leaves app_betsu
                                                // alone while it is set.
                                                editor.putBoolean("detect_by_accessibility", true);
                                                editor.putBoolean("detect_kirikaemati1", true);
                                                editor.apply();
                                                accessibilityRadio.setChecked(true);
                                                usageRadio.setChecked(false);
                                                detectText.setText(getString(R.string.te30000));

                                                try {
                                                    context.stopService(new Intent(context.getApplicationContext(), PermissionAutobackService.class));
                                                } catch (Exception e) {
                                                    e.getStackTrace();
                                                }
                                                try {
                                                    Intent intent2 = new Intent(context.getApplicationContext(), PermissionAutobackService.class);
                                                    intent2.putExtra("detect_by_accessibility", true);
                                                    intent2.putExtra("save", false);
                                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startService(intent2);
                                                } catch (Exception e) {
                                                    e.getStackTrace();
                                                }

                                                // This opens with FLAG_ACTIVITY_NEW_TASK only, while
                                                // the usage-access path also clears the task.
                                                Intent intent7 = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                                intent7.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent7);

                                            } catch (Exception e) {
                                                e.getStackTrace();
                                            }
                                        }
                                    });
                            // ダイアログを表示
                            builder.create().show();
                        }

                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("detect_by_accessibility", true);
                        editor.apply();
                        accessibilityRadio.setChecked(true);
                        usageRadio.setChecked(false);
                        detectText.setText(getString(R.string.te30000));

                        try {
                            // Switching to accessibility mode stops DetectService, which only the
                            // usage mode starts.
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(), DetectService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                    }
                }

            });

            usageOption.setOnClickListener(new View.OnClickListener() {
                // Marks the handler as API 17 for lint, matching the level of
                // AlertDialog.Builder.setOnDismissListener.
                @TargetApi(17)
                @Override
                public void onClick(View v) {
                    if (!hasUsageStatsPermission()) {

                        // As in the accessibility option, every way of closing this dialog runs
                        // the dismiss listener, which saves usage mode and opens usage-access
                        // settings.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                // タイトルを設定
                                .setTitle(getString(R.string.te30001))
                                // メッセージを設定
                                .setMessage(getString(R.string.te24)
                                        + "\n\n"
                                        + getString(R.string.te25))
                                // 肯定ボタンを設定
                                .setPositiveButton(getString(R.string.te901), null)
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        try {
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putBoolean("detect_by_accessibility", false);
                                            // detect_kirikaemati2 is the usage-mode counterpart of
                                            // detect_kirikaemati1. onResume switches back to
                                            // accessibility mode if the permission is still
                                            // missing.
                                            editor.putBoolean("detect_kirikaemati2", true);
                                            editor.apply();
                                            accessibilityRadio.setChecked(false);
                                            usageRadio.setChecked(true);
                                            detectText.setText(getString(R.string.te30001));
                                            try {
                                                context.stopService(new Intent(context.getApplicationContext(), PermissionAutobackService.class));
                                            } catch (Exception e) {
                                                e.getStackTrace();
                                            }
                                            try {
                                                Intent intent2 = new Intent(context.getApplicationContext(), PermissionAutobackService.class);
                                                intent2.putExtra("detect_by_accessibility", false);
                                                intent2.putExtra("save", false);
                                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startService(intent2);
                                            } catch (Exception e) {
                                                e.getStackTrace();
                                            }
                                            Intent intent7 = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                            intent7.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent7);
                                        } catch (Exception e) {
                                            e.getStackTrace();
                                        }
                                    }
                                });
                        // ダイアログを表示
                        builder.create().show();

                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("detect_by_accessibility", false);
                        editor.apply();
                        accessibilityRadio.setChecked(false);
                        usageRadio.setChecked(true);
                        detectText.setText(getString(R.string.te30001));

                        try {
                            // Here a missing app_betsu counts as true, while the main screen reads
                            // it with false. DetectService starts unless the feature is stored as
                            // off.
                            if (prefs.getBoolean("app_betsu", true)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), DetectService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            });

            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes with dismiss(); MuteMethodDialog instead closes through its static
                    // field.
                    dismiss();

                }
            });

            return detectSelectDialog;
        }

        /**
         * Runs when the dialog comes back, for example from a settings screen. Each pending flag
         * is cleared before its recheck, so the check happens once per trip. Example:
         * detect_kirikaemati2 set with the permission still denied makes detect_by_accessibility
         * true and switches the radios and the main text back.
         */
        @Override
        public void onResume() {
            super.onResume();
            if (prefs.getBoolean("detect_kirikaemati1", false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("detect_kirikaemati1", false);
                editor.apply();

                if (!isAccessibilityServiceEnabled()) {
                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putBoolean("detect_by_accessibility", false);
                    editor2.apply();
                    accessibilityRadio.setChecked(false);
                    usageRadio.setChecked(true);
                    detectText.setText(getString(R.string.te30001));
                } else {
                    // The service is now on, so DetectService is stopped, as the direct
                    // accessibility choice does.
                    getActivity().stopService(new Intent(getActivity().getApplicationContext(), DetectService.class));
                }
            }

            if (prefs.getBoolean("detect_kirikaemati2", false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("detect_kirikaemati2", false);
                editor.apply();

                if (!hasUsageStatsPermission()) {
                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putBoolean("detect_by_accessibility", true);
                    editor2.apply();
                    accessibilityRadio.setChecked(true);
                    usageRadio.setChecked(false);
                    detectText.setText(getString(R.string.te30000));
                } else {
                    // Same default of true for app_betsu as the direct usage choice.
                    if (prefs.getBoolean("app_betsu", true)) {
                        getActivity().startService(new Intent(getActivity().getApplicationContext(), DetectService.class));
                    }
                }
            }
        }


        /**
         * Same test as the outer static method, but it reads through getActivity(), so it works
         * without the static context. The result is also kept in accessibilityOn.
         */
        public boolean isAccessibilityServiceEnabled() {
            try {
                accessibilityOn = false;
                ContentResolver contentResolver = getActivity().getContentResolver();
                if (Settings.Secure.getInt(contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1) {
                    String str = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                    TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');

                    if (str == null) {
                        str = "";
                    }

                    simpleStringSplitter.setString(str);
                    for (String str2 : simpleStringSplitter) {
                        if (str2.contains(getActivity().getPackageName())) {
                            accessibilityOn = true;
                        }
                    }

                }
            } catch (Exception e) {
                e.getStackTrace();
            }
            return accessibilityOn;
        }

    }


    /**
     * Shown when the power row is turned on in accessibility mode while the service is off. Cancel
     * closes it and saves nothing. The settings button stores app_betsu true, checks powerSwitch,
     * restarts PermissionAutobackService with accessibility extras and opens accessibility
     * settings. If the service is still off when the fragment resumes, its onResume clears
     * app_betsu and redraws the row.
     */
    @SuppressLint("ValidFragment")
    public static class AccessibilityHintDialog extends DialogFragment {
        private SharedPreferences prefs;
        TextView cancelButton, settingsButton;


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            prefs = getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);


            accessibilityHintDialog = new Dialog(getActivity());
            accessibilityHintDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            accessibilityHintDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            accessibilityHintDialog.setContentView(R.layout.dialog_user_hojyo_setsumei);
            accessibilityHintDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            cancelButton = accessibilityHintDialog.findViewById(R.id.dialog_button1);
            settingsButton = accessibilityHintDialog.findViewById(R.id.dialog_button2);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismiss();


                }
            });

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("app_betsu", true);

                    editor.apply();

                    // Only the switch changes; powerText keeps its old look until the fragment's
                    // onResume redraws the power row.
                    powerSwitch.setChecked(true);

                    try {
                        // Stopped here, then started again below with detect_by_accessibility true
                        // and save false.
                        context.stopService(new Intent(context.getApplicationContext(), PermissionAutobackService.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    try {
                        Intent intent2 = new Intent(context.getApplicationContext(), PermissionAutobackService.class);
                        intent2.putExtra("detect_by_accessibility", true);
                        intent2.putExtra("save", false);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startService(intent2);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    try {
                        Intent intent7 = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        intent7.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent7);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }


                    // Dismissed last, after the settings screen has been requested.
                    dismiss();

                }
            });


            return accessibilityHintDialog;


        }

    }


    /**
     * Edits the delay switch and the delay_time value. The switch saves on each tap, but the
     * picker value is saved only when the dialog closes, through either the close row or onCancel.
     */
    @SuppressLint("ValidFragment")
    public static class DelayDialog extends DialogFragment {
        private SharedPreferences prefs;
        LinearLayout toggleLayout, closeLayout;
        NumberPicker delayPicker;
        Switch delaySwitch;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            prefs = getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

            delayDialog = new Dialog(getActivity());
            delayDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            delayDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            delayDialog.setContentView(R.layout.dialog_delay);
            delayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            toggleLayout = delayDialog.findViewById(R.id.layout1);
            delaySwitch = delayDialog.findViewById(R.id.onoff1);

            delayPicker = delayDialog.findViewById(R.id.numberPicker);

            closeLayout = delayDialog.findViewById(R.id.select4);

            // The delay is picked from 1 to 9.
            delayPicker.setMaxValue(9);
            delayPicker.setMinValue(1);

            if (prefs.getBoolean("delay", false)) {
                delaySwitch.setChecked(true);
            }
            // Both ifs read the same key, so exactly one state is applied to the switch.
            if (!prefs.getBoolean("delay", false)) {
                delaySwitch.setChecked(false);
            }
            // NumberPicker wraps a stored value outside 1 to 9 into that range.
            delayPicker.setValue(prefs.getInt("delay_time", 3));


            toggleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Flips the stored value rather than the switch's state, and updates the
                        // main screen's delayText in the same step.
                        if (!prefs.getBoolean("delay", false)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("delay", true);
                            editor.apply();
                            delaySwitch.setChecked(true);
                            delayText.setText(getString(R.string.te0013));
                            delayText.setTextColor(getResources().getColor(R.color.textColor3));

                            // リアルタイム変化
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("delay", false);
                            editor.apply();
                            delaySwitch.setChecked(false);
                            delayText.setText(getString(R.string.te0014));
                            delayText.setTextColor(getResources().getColor(R.color.textColor2));

                            // リアルタイム変化
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });

            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // dismiss() does not call onCancel, so this path saves the picker itself.
                    // Example: the picker on 5 stores delay_time 5 and the main row shows "5".
                    editor.putInt("delay_time", delayPicker.getValue());
                    editor.apply();
                    delayTimeText.setText(String.valueOf(delayPicker.getValue()));

                    // リアルタイム変化

                    dismiss();
                }
            });

            return delayDialog;
        }

        /**
         * Runs when the dialog is cancelled by back or an outside tap, so leaving that way also
         * keeps the picked value.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);

            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("delay_time", delayPicker.getValue());
                editor.apply();
                delayTimeText.setText(String.valueOf(delayPicker.getValue()));

                // リアルタイム変化
            } catch (Exception e) {
                e.getStackTrace();
            }

        }
    }

    /**
     * Edits camera_booster and camera_booster_message and shows the selected_app_booster count,
     * with a row that opens BoosterAppListActivity. Both switches save on each tap and mirror the
     * change on the main screen's static boosterText or boosterMessageText.
     */
    @SuppressLint("ValidFragment")
    public static class BoosterDialog extends DialogFragment {
        private SharedPreferences prefs;
        LinearLayout boosterToggleLayout, messageToggleLayout, closeLayout, appSelectLayout;
        /**
         * The dialog's own count view, separate from the fragment's field of the same name.
         */
        TextView selectedAppText;
        Switch boosterSwitch, messageSwitch;

        /**
         * Rereads selected_app_booster each time the dialog resumes, so a count changed while
         * BoosterAppListActivity covered it shows on return.
         */
        @Override
        public void onResume() {
            super.onResume();
            try {
                selectedAppText.setText(prefs.getInt("selected_app_booster", 0) + getString(R.string.te0012));
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            prefs = getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

            boosterDialog = new Dialog(getActivity());
            boosterDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            boosterDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            boosterDialog.setContentView(R.layout.dialog_camera_booster);
            boosterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            boosterToggleLayout = boosterDialog.findViewById(R.id.layout1);
            messageToggleLayout = boosterDialog.findViewById(R.id.layout2);

            boosterSwitch = boosterDialog.findViewById(R.id.onoff1);
            messageSwitch = boosterDialog.findViewById(R.id.onoff2);

            closeLayout = boosterDialog.findViewById(R.id.select4);


            appSelectLayout = boosterDialog.findViewById(R.id.layout3);
            selectedAppText = boosterDialog.findViewById(R.id.selected_app_text);

            // First fill; onResume repeats it. Example: a stored 2 shows "2" followed by the
            // te0012 text.
            selectedAppText.setText(prefs.getInt("selected_app_booster", 0) + getString(R.string.te0012));

            appSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(getActivity().getApplicationContext(), BoosterAppListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });

            // Both ifs read the same key, so exactly one state is applied to the switch.
            if (prefs.getBoolean("camera_booster", false)) {
                boosterSwitch.setChecked(true);
            }
            if (!prefs.getBoolean("camera_booster", false)) {
                boosterSwitch.setChecked(false);
            }

            if (prefs.getBoolean("camera_booster_message", true)) {
                messageSwitch.setChecked(true);
            }
            if (!prefs.getBoolean("camera_booster_message", true)) {
                messageSwitch.setChecked(false);
            }
            boosterToggleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Flips the stored value with false as default, so the first tap on an
                        // empty file turns camera_booster on.
                        if (!prefs.getBoolean("camera_booster", false)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("camera_booster", true);
                            editor.apply();
                            boosterSwitch.setChecked(true);
                            boosterText.setText(getString(R.string.te0013));
                            boosterText.setTextColor(getResources().getColor(R.color.textColor3));

                            // リアルタイム変化
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("camera_booster", false);
                            editor.apply();
                            boosterSwitch.setChecked(false);
                            boosterText.setText(getString(R.string.te0014));
                            boosterText.setTextColor(getResources().getColor(R.color.textColor2));

                            // リアルタイム変化
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });

            messageToggleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The default here is true, so the first tap on an empty file turns
                        // camera_booster_message off.
                        if (!prefs.getBoolean("camera_booster_message", true)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("camera_booster_message", true);
                            editor.apply();
                            messageSwitch.setChecked(true);
                            boosterMessageText.setText(getString(R.string.te0013));
                            boosterMessageText.setTextColor(getResources().getColor(R.color.textColor3));
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("camera_booster_message", false);
                            editor.apply();
                            messageSwitch.setChecked(false);
                            boosterMessageText.setText(getString(R.string.te0014));
                            boosterMessageText.setTextColor(getResources().getColor(R.color.textColor2));
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });

            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each change was already saved on its tap, so closing only dismisses.
                    dismiss();
                }
            });

            return boosterDialog;
        }
    }


}
