/*
 * Shows launchable apps with a checkbox each and saves which ones are chosen for per-app muting in
 * the "mute_camera" preferences. Each choice is one boolean per package name, plus a
 * "selected_app" count. onCreate applies the theme, finds the views and starts AppLoadTask. That
 * task queries launcher activities off the UI thread, sorts them by label, builds AppInfo items
 * with chosen apps at the top and creates the adapter. Its onPostExecute then stores the count,
 * hides the progress views and attaches the list. AppAdapter binds rows and writes each tap
 * straight to preferences, and CloseReceiver ends the screen when system dialogs are closed.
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

public class AppListActivity extends AppCompatActivity {
    private AppAdapter adapter;
    TextView loadingText;
    PackageManager packageManager;
    CloseReceiver closeReceiver = null;
    private SharedPreferences prefs = null;
    /**
     * Filled by AppLoadTask and passed to the adapter as its backing list, so the tap handler can
     * update items by position.
     */
    List<AppInfo> appItems = null;
    ListView listView = null;
    ImageView backButton;
    Drawable icon = null;
    ProgressBarCircularIndeterminate progressBar = null;
    /**
     * Counts chosen apps during one load and is reset in onPreExecute.
     */
    int selectedCount = 0;
    List<ResolveInfo> resolvedApps;

    @Override
    public void finish() {
        super.finish();
        // Zero resource ids turn off the closing animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        prefs = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
        // The light theme is the default when the key is missing. The night mode is set for the
        // whole app before the layout is inflated.
        if (prefs.getBoolean("app_theme_light", true)) {
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    // Asks for dark status and navigation bar icons over the light background.
                    getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } catch (Exception e1) {
                e1.getStackTrace();
            }
        } else {
            try {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } catch (Exception e1) {
                e1.getStackTrace();
            }
        }
        setContentView(R.layout.app_list_activity);
        backButton = findViewById(R.id.back_img);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar1);
        loadingText = findViewById(R.id.text1);
        packageManager = getPackageManager();
        // The views are looked up before this because onPostExecute writes to progressBar,
        // loadingText and listView.
        new AppLoadTask(this).execute(new String[] { "Test" });
        try {
            closeReceiver = new CloseReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // This broadcast is sent when system dialogs are dismissed, such as on a home key
            // press, so the screen closes then.
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(closeReceiver, intentFilter);
        } catch (Exception e1) {
            e1.getStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the registration in onCreate; the catch covers a receiver that was never
            // registered.
            unregisterReceiver(closeReceiver);
        } catch (Exception e1) {
            e1.getStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // Cleared each time this screen comes to the front.
            editor.putBoolean("main_activity_hyoujityuu", false);
            editor.apply();

        } catch (Exception e1) {
            e1.getStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    public class AppLoadTask extends AsyncTask<String, Integer, String> {
        public AppLoadTask(AppListActivity appListActivity) {
        }

        @Override
        protected String doInBackground(String... params) {
            appItems = new ArrayList();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Only activities in the launcher category are listed, so apps without a launcher
            // entry cannot be chosen.
            resolvedApps = packageManager.queryIntentActivities(intent, 0);
            try {
                // If sorting by display label fails, the list keeps the order the package manager
                // returned.
                Collections.sort(resolvedApps,
                        new ResolveInfo.DisplayNameComparator(packageManager));
            } catch (Exception e) {
                e.getStackTrace();
            }
            if (resolvedApps != null) {
                for (ResolveInfo next : resolvedApps) {
                    try {
                        String packageName = next.activityInfo.packageName;
                        icon = null;
                        icon = next.loadIcon(packageManager);
                        // A package seen for the first time is stored as false, which gives it a
                        // key that Access later finds with prefs.contains.
                        if (!prefs.contains(packageName)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(packageName, false);
                            editor.apply();
                            // The label is taken as a plain String, so a styled label is listed
                            // too.
                            appItems.add(new AppInfo(icon, next.loadLabel(packageManager).toString(), false, packageName));
                        } else if (!prefs.getBoolean(packageName, false)) {
                            appItems.add(new AppInfo(icon, next.loadLabel(packageManager).toString(), false, packageName));
                        } else {
                            selectedCount += 1;
                            // Chosen apps are inserted at index 0 one after another, which
                            // reverses their sorted order. With chosen apps A, B, C in label order
                            // and an unchosen D, the list becomes C, B, A, D.
                            appItems.add(0, new AppInfo(icon, next.loadLabel(packageManager).toString(), true, packageName));
                        }
                    } catch (OutOfMemoryError outOfMemoryError) {
                        System.gc();
                    } catch (Exception exception) {
                        exception.getStackTrace();
                    }
                }
            }
            // Created here off the UI thread but attached to the ListView only in onPostExecute.
            adapter = new AppAdapter(getApplicationContext(), appItems);
            return "";
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; without it the count field would keep
            // the total from a previous load.
            selectedCount = 0;
        }

        @Override
        protected void onPostExecute(String str) {
            try {
                SharedPreferences.Editor editor = prefs.edit();
                // Replaces the stored count with the fresh tally of apps whose key is true.
                editor.putInt("selected_app", selectedCount);
                editor.apply();
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

    }

    public class AppAdapter extends ArrayAdapter<AppInfo> {
        /**
         * Holds the holder of the row bound last; each getView reassigns it before use.
         */
        ViewHolder holder;
        private SharedPreferences prefs = null;
        LayoutInflater inflater = null;
        Context context;

        public AppAdapter(Context context, List<AppInfo> list) {
            super(context, 0, list);
            this.context = context;
            this.prefs = this.context.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
            try {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
                e.getStackTrace();
            }

        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            try {

                // Rows are recycled. A new row is inflated in the theme chosen at that moment and
                // its views are cached in a ViewHolder tag, while a reused row takes its holder
                // from the tag.
                if (convertView == null) {
                    if (prefs.getBoolean("app_theme_light", true)) {
                        convertView = inflater.inflate(R.layout.custom_layout2, parent, false);
                    } else {
                        convertView = inflater.inflate(R.layout.custom_layout2_night, parent, false);
                    }
                    holder = new ViewHolder();
                    holder.row = convertView.findViewById(R.id.set);
                    holder.icon = convertView.findViewById(R.id.image);
                    holder.label = convertView.findViewById(R.id.text10);
                    holder.checkBox = convertView.findViewById(R.id.image_mute);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final AppInfo appInfo = getItem(pos);
                holder.icon.setImageDrawable(appInfo.icon);
                holder.label.setText(appInfo.label);
                // Set on every bind because a recycled row still shows the previous item's state.
                if (!appInfo.checked) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                }
                // A new listener is set on each bind, so a recycled row acts on its current
                // position and item.
                holder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The package key is written before the in-memory item is toggled below,
                        // so an unchecked item becomes true in preferences.
                        if (!appInfo.checked) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(appInfo.packageName, true);
                            // "selected_app" moves by one per tap rather than being recounted. The
                            // direction comes from the item's checked state before the tap.
                            editor.putInt("selected_app", prefs.getInt("selected_app", 0) + 1);
                            editor.apply();

                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(appInfo.packageName, false);
                            editor.putInt("selected_app", prefs.getInt("selected_app", 0) - 1);
                            editor.apply();
                        }
                        // The item is fetched again from appItems by position. After toggleChecked
                        // the list is redrawn, so getView shows the new checkbox state.
                        final AppInfo appInfo = appItems.get(pos);
                        appInfo.toggleChecked();
                        appItems.set(pos, appInfo);
                        adapter.notifyDataSetChanged();
                    }
                });

            } catch (Exception e) {
                e.getStackTrace();
            }

            return convertView;
        }

        class ViewHolder {
            CheckBox checkBox;
            ImageView icon;
            TextView label;
            RelativeLayout row;

            ViewHolder() {
            }
        }
    }

    public class CloseReceiver extends BroadcastReceiver {
        public CloseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any such broadcast closes the list screen.
            finish();
        }
    }
}
