/*
 * Shows the launcher apps with checkboxes for choosing which ones are marked as selected in the
 * "mute_camera_booster" preferences, keyed by package name. onCreate sets the theme from
 * "app_theme_light", starts LoadAppsTask and registers a receiver that closes the activity when
 * system dialogs are closed. LoadAppsTask lists launcher activities in the background, stores
 * false for unknown packages, puts selected apps first, then saves the selected count as
 * "selected_app_booster" and attaches the adapter. Each row click flips the stored flag, changes
 * the count by one and redraws the list.
 */
package jp.gartenia.android.mutecamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BoosterAppListActivity extends AppCompatActivity {
    List<ResolveInfo> resolvedApps;
    PackageManager packageManager;
    CloseDialogReceiver closeReceiver = null;
    private SharedPreferences boosterPrefs = null;
    private SharedPreferences prefs = null;
    List<ToggleAppInfo> appList = null;
    ListView listView = null;
    ImageView backImage;
    Drawable appIcon = null;
    ProgressBarCircularIndeterminate progressBar;
    int boosterCount = 0;
    TextView statusText;
    private AppListAdapter appAdapter;

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
        boosterPrefs = getSharedPreferences("mute_camera_booster", Context.MODE_MULTI_PROCESS);
        // A missing preference counts as the light theme.
        if (prefs.getBoolean("app_theme_light", true)) {
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
                // The night mode setting applies to the whole app, not only this activity.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else {
            try {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        setContentView(R.layout.app_list_activity_booster);
        backImage = findViewById(R.id.back_img);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar1);
        statusText = findViewById(R.id.text1);

        packageManager = getPackageManager();
        // The constructor ignores its argument, and the "Test" parameter is not read by
        // doInBackground.
        LoadAppsTask loadAppsTask = new LoadAppsTask(BoosterAppListActivity.this);
        loadAppsTask.execute("Test");
        try {
            closeReceiver = new CloseDialogReceiver();
            IntentFilter filter2 = new IntentFilter();
            filter2.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // The receiver is unregistered in onDestroy; if registration fails here, closeReceiver
            // may stay unregistered or null and onDestroy catches the resulting exception.
            registerReceiver(closeReceiver, filter2);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public class LoadAppsTask extends AsyncTask<String, Integer, String> {
        public LoadAppsTask(BoosterAppListActivity boosterAppListActivity) {

        }

        @Override
        protected void onPreExecute() {
            // The count is reset on the UI thread before doInBackground adds one for each selected
            // app.
            boosterCount = 0;
        }

        @Override
        protected String doInBackground(String... params) {
            // A new list replaces the field; the adapter built at the end of doInBackground is
            // given this list.
            appList = new ArrayList<>();
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolvedApps = packageManager.queryIntentActivities(launcherIntent, 0);
            try {
                // If the query returned null, sort throws, the exception is caught, and the null
                // check below skips the loop, leaving an empty list.
                Collections.sort(resolvedApps, new ResolveInfo.DisplayNameComparator(packageManager));
            } catch (Exception e) {
                e.getStackTrace();
            }
            if (!(resolvedApps == null)) {
                for (ResolveInfo app : resolvedApps) {
                    try {
                        String pkgName = app.activityInfo.packageName;
                        appIcon = null;
                        appIcon = app.loadIcon(packageManager);
                        // A package with no key yet is stored as false, so later runs find an
                        // existing entry and use the next branch.
                        if (!boosterPrefs.contains(pkgName)) {
                            SharedPreferences.Editor editor = boosterPrefs.edit();
                            editor.putBoolean(pkgName, false);
                            editor.apply();
                            appList.add(new ToggleAppInfo(appIcon,
                                    app.loadLabel(packageManager).toString(), false, pkgName));
                        } else if (!boosterPrefs.getBoolean(pkgName, false)) {
                            appList.add(new ToggleAppInfo(appIcon,
                                    app.loadLabel(packageManager).toString(), false, pkgName));
                        } else {
                            // selected apps go to the top of the list
                            boosterCount = boosterCount + 1;
                            // Each selected app is inserted at index 0, so selected apps come
                            // first in reverse sorted order; for example, selected apps A then B
                            // in sorted order end up shown as B, A.
                            appList.add(0, new ToggleAppInfo(appIcon,
                                    app.loadLabel(packageManager).toString(), true, pkgName));

                        }
                    } catch (OutOfMemoryError e) {
                        System.gc();
                    } catch (Exception e1) {
                        e1.getStackTrace();
                    }
                }
            }
            // The adapter is built on the background thread, but it is attached to the ListView in
            // onPostExecute on the UI thread.
            appAdapter = new AppListAdapter(getApplicationContext(), appList);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                SharedPreferences.Editor editor = prefs.edit();
                // Stores the count found in this run, replacing any value left by earlier row
                // clicks.
                editor.putInt("selected_app_booster", boosterCount);
                editor.apply();
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);

                listView.setAdapter(appAdapter);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions, such as for a receiver that was never registered, are caught so teardown
            // continues.
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // Set to false every time this activity comes to the foreground.
            editor.putBoolean("main_activity_hyoujityuu", false);
            editor.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any ACTION_CLOSE_SYSTEM_DIALOGS broadcast closes the list.
            finish();
        }
    }
    /**
     * Inner class. It reuses the activity's appList and appAdapter and reassigns the
     * activity's boosterPrefs field.
     */
    public class AppListAdapter extends ArrayAdapter<ToggleAppInfo> {

        /**
         * A single holder field is shared by all rows and overwritten on each getView, so it only
         * refers to the row being bound now.
         */
        RowHolder holder;
        Context context;
        /**
         * Shadows the activity's prefs field; both refer to the "mute_camera" file.
         */
        private SharedPreferences prefs = null;
        LayoutInflater inflater = null;
        class RowHolder {
            CheckBox checkBox;
            ImageView icon;
            TextView label;
            RelativeLayout rowLayout;
        }

        public AppListAdapter(Context context, List<ToggleAppInfo> items) {
            super(context, 0, items);
            this.context = context;
            prefs = context.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
            boosterPrefs = context.getSharedPreferences("mute_camera_booster", Context.MODE_MULTI_PROCESS);
            try {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            try {
                // New rows are inflated only when no recycled view is given; the holder is stored
                // as the tag so recycled rows skip findViewById.
                if (null == row) {
                    // The layout is chosen only at inflation, so a recycled row keeps the theme it
                    // was first built with.
                    if (prefs.getBoolean("app_theme_light", true)) {
                        row = inflater.inflate(R.layout.custom_layout2, parent, false);
                    } else {
                        row = inflater.inflate(R.layout.custom_layout2_night, parent, false);
                    }
                    holder = new RowHolder();
                    holder.rowLayout = row.findViewById(R.id.set);
                    holder.icon = row.findViewById(R.id.image);
                    holder.label = row.findViewById(R.id.text10);
                    holder.checkBox = row.findViewById(R.id.image_mute);
                    row.setTag(holder);
                } else {
                    holder = (RowHolder) row.getTag();
                }
                final ToggleAppInfo app = getItem(position);
                holder.icon.setImageDrawable(app.icon);
                holder.label.setText(app.label);
                if (!app.checked) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                }
                // The listener is replaced on every bind, so it refers to the item and position
                // currently shown in this row.
                holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The count is read back and changed by one on each click, so it only
                        // matches the number of true flags if every change goes through here or
                        // through LoadAppsTask.
                        if (!app.checked) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("selected_app_booster", prefs.getInt("selected_app_booster", 0) + 1);
                            editor.apply();
                            SharedPreferences.Editor editor2 = boosterPrefs.edit();
                            editor2.putBoolean(app.packageName, true);
                            editor2.apply();

                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("selected_app_booster", prefs.getInt("selected_app_booster", 0) - 1);
                            editor.apply();

                            SharedPreferences.Editor editor2 = boosterPrefs.edit();
                            editor2.putBoolean(app.packageName, false);
                            editor2.apply();

                        }
                        // The item at this position is toggled in appList, so a later bind shows
                        // the new checkbox state.
                        ToggleAppInfo item = appList.get(position);
                        item.toggleChecked();
                        appList.set(position, item);
                        // Redraws the visible rows so the checkbox matches the flipped state.
                        appAdapter.notifyDataSetChanged();

                    }
                });
            } catch (Exception e) { e.getStackTrace();}
            // If binding throws, the exception is discarded and the row is returned as it is,
            // which may be null if inflation failed.
            return row;
        }
    }
}
