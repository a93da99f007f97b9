/*
 * Lists the device's launcher activities as icon-and-label rows and, on a tap, passes the row's
 * package name to Common.createShortcut. onCreate applies the light or dark theme from
 * "app_theme_light", sets the layout and starts LoadAppsTask. That task builds the rows and
 * adapter off the main thread and attaches the adapter in onPostExecute, hiding the progress bar
 * and status text. A receiver for ACTION_CLOSE_SYSTEM_DIALOGS finishes the activity, and finish
 * always drops the transition animation.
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

public class DirectAppListActivity extends AppCompatActivity {

    /**
     * Covers every exit, including the back image and the close-dialogs receiver, so none of them
     * animates.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    CloseDialogReceiver closeReceiver = null;

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS is broadcast, for example, when the user presses Home, so the
     * list closes instead of staying behind.
     */
    public class CloseDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DirectAppListActivity.this.finish();
        }
    }

    private SharedPreferences prefs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("mute_camera", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // Light theme is the default. The light status bar flag needs API 23 (the navigation bar
        // one, 26), and both only make sense with a light background.
        if (prefs.getBoolean("app_theme_light", true)) {
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
                // The default night mode is app-wide, so this choice also applies to other
                // AppCompat activities created afterwards.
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
        setContentView(R.layout.app_list_activity_direct);

        backButton = findViewById(R.id.back_img);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar1);
        statusText = findViewById(R.id.text1);

        packageManager = getPackageManager();

        // The string argument is never read by the task.
        new LoadAppsTask(this).execute("Test");

        try {
            closeReceiver = new CloseDialogReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(closeReceiver, filter);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    PackageManager packageManager;
    List<AppIconInfo> appList = null;
    ListView listView = null;
    ImageView backButton;
    Drawable currentIcon = null;
    ProgressBarCircularIndeterminate progressBar = null;
    int loadState;
    TextView statusText;

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Throws into the catch if registration in onCreate failed.
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    List<ResolveInfo> resolveInfos;

    public class LoadAppsTask extends AsyncTask<String, Integer, String> {
        public LoadAppsTask(DirectAppListActivity activity) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadState = 0;
        }

        /**
         * Runs off the main thread. Every activity handling ACTION_MAIN with CATEGORY_LAUNCHER
         * becomes a row, so a package with two launcher activities appears twice. The sort has its
         * own try, so if sorting fails the list still loads in the system's order.
         */
        @Override
        protected String doInBackground(String... params) {
            appList = new ArrayList<>();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
            try {
                Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));
            } catch (Exception e) {
                e.getStackTrace();
            }

            if (resolveInfos != null) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    try {

                        String pkgName = resolveInfo.activityInfo.packageName;
                        currentIcon = null;
                        currentIcon = resolveInfo.loadIcon(packageManager);

                        appList.add(new AppIconInfo(currentIcon, resolveInfo.loadLabel(packageManager).toString(), pkgName));
                    } catch (OutOfMemoryError e) {
                        System.gc();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            }

            // The adapter is only created here; it is handed to the ListView in onPostExecute
            // because views may only be touched on the main thread.
            adapter = new AppListAdapter(getApplicationContext(), appList);

            return "";
        }

        @Override
        protected void onPostExecute(String unused) {
            try {
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    private AppListAdapter adapter;

    /**
     * Resource id 0 is passed because getView inflates its own rows.
     */
    public class AppListAdapter extends ArrayAdapter<AppIconInfo> {

        LayoutInflater inflater = null;
        Context context;
        private SharedPreferences prefs = null;

        public AppListAdapter(Context context, List<AppIconInfo> appList) {
            super(context, 0, appList);
            this.context = context;
            prefs = context.getSharedPreferences("mute_camera", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            try {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        /**
         * Working slot reused by each getView call; each row keeps its own holder in its view tag.
         */
        ViewHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                if (view == null) {
                    // The theme only picks the layout when a row is first inflated; recycled rows
                    // keep the layout they were made with.
                    if (prefs.getBoolean("app_theme_light", true)) {
                        view = inflater.inflate(R.layout.custom_layout2_direct, parent, false);
                    } else {
                        view = inflater.inflate(R.layout.custom_layout2_direct_night, parent, false);
                    }
                    holder = new ViewHolder();
                    holder.row = view.findViewById(R.id.set);

                    holder.icon = view.findViewById(R.id.image);
                    holder.label = view.findViewById(R.id.text10);

                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                final AppIconInfo info = getItem(position);

                holder.icon.setImageDrawable(info.icon);
                holder.label.setText(info.label);

                // Set again on every bind, so a recycled row creates the shortcut for the item it
                // now shows, not the one it showed before.
                holder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Common.createShortcut(getApplicationContext(), info.packageName);

                    }

                });

            } catch (Exception e) {
                e.getStackTrace();
            }
            return view;
        }

        class ViewHolder {
            ImageView icon;
            TextView label;
            RelativeLayout row;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            SharedPreferences.Editor editor = prefs.edit();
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
}
