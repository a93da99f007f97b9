/*
 * Runs the app's main screen: a button that switches the device-wide master mute on and off
 * through AudioManager methods reached by reflection, plus links to the support, per-app and
 * notification setting screens. onCreate fills any missing keys of the shared "mute_camera"
 * preferences with defaults, may open the intro, and on first run scans installed apps in the
 * background. onResume redraws the button for the current mute state and guides the user through
 * accessibility or usage-access setup with two dialog fragments. Mute and unmute write
 * running-state flags and start the notification, widget and tile services. The dialogs publish
 * their Dialog objects through static fields so the activity can dismiss an earlier one before
 * showing another.
 */
package jp.gartenia.android.mutecamera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.LayoutDirection;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Handle to the "mute_camera" preferences file, opened in onCreate; every lifecycle method,
     * mute/unmute and the background scan read and write through it, so it must be set before any
     * of them run.
     */
    SharedPreferences preferences = null;

    private AudioManager audioManager = null;
    /**
     * Last value read by isMasterMuted; it is only refreshed when that method succeeds.
     */
    boolean masterMuted = false;


    /**
     * Matched as a substring against each entry of the system's enabled-accessibility-services
     * list in checkAccessibilityEnabled, so any service component of this package counts as a
     * match.
     */
    String accessibilityServiceId = "jp.gartenia.android.mutecamera";
    /**
     * Static so the nested SetupCompleteDialog can store the Dialog it builds and onResume can
     * dismiss it later; it stays null until that fragment first builds its dialog.
     */
    static Dialog setupDialog;

    /**
     * Filled in by AccessibilitySetupDialog.onCreateDialog and dismissed from onResume and from
     * the dialog's own buttons.
     */
    static Dialog accessibilityDialog;

    /**
     * Result of the most recent checkAccessibilityEnabled call, read by onResume right after it
     * calls that method.
     */
    boolean accessibilityEnabled = false;

    ImageView proKadoImage;

    PackageManager packageManager;
    /**
     * Filled by PackageScanTask with every activity that answers the launcher intent.
     */
    List<ResolveInfo> launcherActivities;

    TextView titleText;

    Locale locale;
    String language;

    LinearLayout supportLayout;


    Button mainButton;
    ImageButton secondButton;
    ImageButton thirdButton;

    ImageView circleImage;

    LinearLayout kabuLayout;

    /**
     * Looping animation that is shown and played only while the master mute is on.
     */
    com.airbnb.lottie.LottieAnimationView circleAnimation;

    /**
     * Asks ActivityManager for all running services (Integer.MAX_VALUE as the limit) and checks
     * for one whose class name equals the fully qualified NotifiService name; any exception during
     * the query makes it report false.
     */
    private boolean isNotifiServiceRunning() {
        // アクティビティマネージャー
        ActivityManager aManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
        try {

            // 起動してるサービス一覧を取得
            List<ActivityManager.RunningServiceInfo> rs = aManager.getRunningServices(Integer.MAX_VALUE);

            // ループ
            for (ActivityManager.RunningServiceInfo r:rs) {
                // The class name is compared as a fixed string, so it only matches when the
                // service lives in this exact package.
                if (r.service.getClassName().equals("jp.gartenia.android.mutecamera.NotifiService")) {
                    // 起動してるかを判定してるのはこの部分
                    return true;
                }
            }

        }catch(Exception e){
            e.getStackTrace();
        }

        return false;
    }

    /**
     * Same running-service scan as isNotifiServiceRunning, but the target name is built from
     * getPackageName() plus ".DetectService"; onResume uses it so DetectService is not started a
     * second time.
     */
    private boolean isDetectServiceRunning() {
        // アクティビティマネージャー
        ActivityManager aManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
        try {

            // 起動してるサービス一覧を取得
            List<ActivityManager.RunningServiceInfo> rs = aManager.getRunningServices(Integer.MAX_VALUE);

            // ループ
            for (ActivityManager.RunningServiceInfo r:rs) {
                if (r.service.getClassName().equals(getPackageName() + ".DetectService")) {
                    // 起動してるかを判定してるのはこの部分
                    return true;
                }
            }

        }catch(Exception e){
            e.getStackTrace();
        }

        return false;
    }


    /**
     * Reads the master mute state by calling AudioManager's "isMasterMute" through reflection. A
     * missing method or a failed invoke sets throwsException, and the method then throws
     * RemoteException instead of returning, so callers can tell "not muted" apart from "could not
     * ask". On success the result is also cached in masterMuted.
     */
    public boolean isMasterMuted() throws RemoteException  {
        audioManager = (AudioManager)this.getApplicationContext().getSystemService(this.getApplicationContext().AUDIO_SERVICE);


        boolean throwsException = false;
        Method method = null;
        try {
            // getDeclaredMethod only finds a method declared on AudioManager itself; if the
            // platform does not have it, method stays null and the invoke step is skipped.
            method = AudioManager.class.getDeclaredMethod("isMasterMute");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throwsException = true;
        }

        if (method != null) {
            try {
                // Invoked on the application-context AudioManager; the Object result is unboxed to
                // the boolean field.
                masterMuted = (Boolean) method.invoke(audioManager);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throwsException = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                throwsException = true;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                throwsException = true;
            }
        }

        // Any of the four failure paths ends here, so a stale masterMuted value is never returned
        // after a failed lookup or call.
        if (throwsException) {
            throw new RemoteException("Failed to reflect isMasterMute method.");

        } else {
            return masterMuted;
        }


    }


    /**
     * True only when the app-op for usage stats is MODE_ALLOWED for this app's uid; MODE_DEFAULT,
     * MODE_IGNORED and MODE_ERRORED all give false. onResume uses it when detection runs through
     * usage stats rather than accessibility.
     */
    @TargetApi(19)
    public boolean hasUsageAccess() {
        AppOpsManager appOps = (AppOpsManager)getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }


    /**
     * Binds the current layout's views to the fields and attaches click listeners; onCreate and
     * onConfigurationChanged both call it after setContentView, because each new layout brings new
     * view objects that the old fields and listeners do not reach.
     */
    public void initViews() {

        try {
            // Layout direction needs API 17; on right-to-left layouts the pro_kado image is
            // swapped for its mirrored resource.
            if (Build.VERSION.SDK_INT>=17) {
                Configuration config = getResources().getConfiguration();
                if (config.getLayoutDirection() == LayoutDirection.RTL) {
                    proKadoImage = findViewById(R.id.pro_kado);
                    proKadoImage.setImageResource(R.mipmap.pro_kado2);
                }
            }
        }catch(Exception e){
            e.getStackTrace();
        }

        mainButton = findViewById(R.id.button1);
        secondButton = findViewById(R.id.button2);
        thirdButton = findViewById(R.id.button3);
        circleImage = findViewById(R.id.circle);
        supportLayout = findViewById(R.id.support_layout);
        titleText = findViewById(R.id.title);
        kabuLayout = findViewById(R.id.kabu_text);

        circleAnimation = findViewById(R.id.circle2);


        locale = Locale.getDefault();
        language = locale.getLanguage();

        // Only a Japanese default locale switches the title to the app_name2 string; other
        // languages keep the layout's own title.
        if (language.equals("ja")) {
            titleText.setText(R.string.app_name2);
        }

        supportLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getApplicationContext(), SupportActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        // Toggles the mute: a muted device is unmuted and an unmuted one is muted. If
        // isMasterMuted throws, neither branch runs and the click does nothing. The button's look
        // is not changed here; onResume and onConfigurationChanged redraw it.
        mainButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    if (isMasterMuted()) {
                        unmuteDevice();
                    } else {
                        muteDevice();
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getApplicationContext(), AppActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getApplicationContext(), NotifiSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });
    }

    /**
     * Turns the master mute off by calling AudioManager's "setMasterMute(boolean, int)" through
     * reflection with false and flags 0, then runs the follow-up steps: an optional toast,
     * stopping PopService, clearing both running flags, and starting the notification, widget and
     * tile services. The follow-ups run only after the invoke returns normally; reflection
     * failures are collected and rethrown as RemoteException at the end.
     */
    public void unmuteDevice() throws RemoteException  {
        audioManager = (AudioManager)this.getApplicationContext().getSystemService(this.getApplicationContext().AUDIO_SERVICE);


        boolean throwsException = false;
        Method method = null;
        try {
            method = AudioManager.class.getDeclaredMethod("setMasterMute", boolean.class, int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throwsException = true;
        }

        if (method != null) {
            try {
                method.invoke(audioManager, false, 0);
                if (preferences.getBoolean("toast_message", true)) {
                    Toast.makeText(MainActivity.this.getApplicationContext(), getString(R.string.te128), Toast.LENGTH_SHORT).show();
                }

                // Mirrors muteDevice, which starts PopService under the same "pop" setting; the
                // getBoolean fallback of true only applies when the key is absent, and onCreate
                // stores false by default.
                if (preferences.getBoolean("pop", true)) {
                    stopService(new Intent(getApplicationContext(), PopService.class));
                }

                SharedPreferences.Editor editor = preferences.edit();
                // Unmuting clears both the per-app flag and the manual flag, so neither mode
                // counts as active afterwards.
                editor.putBoolean("app_betsu_jikkoutyuu", false);
                editor.putBoolean("syudou_jikkoutyuu", false);
                editor.apply();

                // Patterns 1, 2 and 4 start NotifiService here; onCreate stored 4 as the default,
                // and the fallback of 3 only applies if the key is missing, in which case nothing
                // is started.
                if (preferences.getInt("notifi_pattern", 3) == 1 || preferences.getInt("notifi_pattern", 3) == 2 || preferences.getInt("notifi_pattern", 3) == 4) {
                    try {
                        startService(new Intent(getApplicationContext(), NotifiService.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                try {
                    startService(new Intent(getApplicationContext(), WidgetService.class));
                }catch(Exception e){
                    e.getStackTrace();
                }

                // Each service start has its own try block, so a failure to start one service does
                // not stop the others; the tile service is only started on API 24 and above.
                try {
                    if (Build.VERSION.SDK_INT >= 24) {
                        startService(new Intent(getApplicationContext(), QuickSettingTileService.class));
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throwsException = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                throwsException = true;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                throwsException = true;
            }
        }

        if (throwsException) {
            throw new RemoteException("Failed to reflect setMasterMute method.");
        }
    }

    /**
     * One-off background scan that seeds a preference entry for each installed app, keyed by
     * package name in the same "mute_camera" file as the settings. Camera apps are stored as true
     * and other launcher apps as false, and existing keys are never overwritten, so user choices
     * survive. It reads the outer packageManager and preferences fields, so onCreate must assign
     * packageManager before calling execute.
     */
    public class PackageScanTask extends AsyncTask<String, Integer, String> {
        private MainActivity activity;


        public PackageScanTask(MainActivity activity) {
            this.activity = activity;


        }

        @Override
        protected void onPreExecute() {

        }

        @Override

        protected String doInBackground(String... param) {


            try {
                // First pass: every activity that answers ACTION_IMAGE_CAPTURE gets its package
                // marked true.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                for (ResolveInfo r : list) {
                    String pkgName = r.activityInfo.packageName;
                    // contains() leaves an existing entry alone; a package with several camera
                    // activities is written only once.
                    if (!preferences.contains(pkgName)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(pkgName, true);
                        editor.apply();
                    }
                }
            }catch(Exception e){
                e.getStackTrace();
            }



            try {
                // Second pass: every launcher activity's package is marked false, unless a key for
                // it already exists.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                launcherActivities = packageManager.queryIntentActivities(intent, 0);

                if (launcherActivities != null) {

                    for (ResolveInfo r : launcherActivities) {
                        try {
                            // Because the camera pass runs first, a camera app that also has a
                            // launcher icon already has a key and keeps its true value; for
                            // example, a package found in both lists ends up true, a launcher-only
                            // package ends up false.
                            if (!preferences.contains(r.activityInfo.packageName)) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean(r.activityInfo.packageName, false);
                                editor.apply();
                            }
                        }catch (OutOfMemoryError e) {
                            System.gc();
                        }catch(Exception e){
                            e.getStackTrace();
                        }

                    }

                }
            } catch (Exception e) {
                e.getStackTrace();
            }

            // The result is not used; onPostExecute does nothing with it.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {




        }

    }

    @Override
    public void onBackPressed() {
        // The parent call runs first, so the activity is already finishing when the review prompt
        // is started.
        super.onBackPressed();


        try {
            preferences = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
            // The prompt opens only if "reviewzumi" is false and "reviewtime" is more than one day
            // old: 1000*60*60*24 = 86,400,000 ms, which still fits in an int. For example, a
            // reviewtime stored at first launch qualifies once 86,400,001 ms or more have passed;
            // a missing key reads as 0 and always qualifies.
            if (!(preferences.getBoolean("reviewzumi", false)) &&  preferences.getLong("reviewtime", 0) < (System.currentTimeMillis() -1000 * 60 * 60 * 24)) {
                try {
                    Intent intent = new Intent(MainActivity.this, Review.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }catch(Exception e){
                    e.getStackTrace();
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }



    }

    /**
     * Handles configuration changes in place: it reloads the portrait or landscape layout, rebinds
     * the views with initViews, and redraws the mute button state as onResume does, because the
     * fresh layout starts in its default look.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){

        // 縦か横の向きを取得
        int orientation = getResources().getConfiguration().orientation;

        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            setContentView(R.layout.activity_main_land);

        }else{
            setContentView(R.layout.activity_main);
        }
        // Must follow setContentView; before it, the view fields still point at the views of the
        // discarded layout.
        initViews();

        try {
            // Muted: show and play the circle animation, switch to the te002 text on the settei5_2
            // background with white text, and show kabu_text. Not muted: stop and hide the
            // animation, switch to te001 on settei5, and hide kabu_text. If isMasterMuted throws,
            // the outer catch leaves the new layout's defaults.
            if (isMasterMuted()) {
                try {
                    circleAnimation.setVisibility(View.VISIBLE);
                    circleAnimation.playAnimation();
                }catch(Exception e){
                    e.getStackTrace();
                }
                mainButton.setBackgroundResource(R.drawable.settei5_2);
                mainButton.setText(getString(R.string.te002));
                mainButton.setTextColor(Color.parseColor("#"+"ffffff"));
                kabuLayout.setVisibility(View.VISIBLE);
            } else {
                try {
                    circleAnimation.cancelAnimation();
                    circleAnimation.setVisibility(View.INVISIBLE);
                }catch(Exception e){
                    e.getStackTrace();
                }
                mainButton.setBackgroundResource(R.drawable.settei5);
                mainButton.setText(getString(R.string.te001));
                mainButton.setTextColor(Color.parseColor("#"+"1abed9"));
                kabuLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        super.onConfigurationChanged(newConfig);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The portrait layout is always loaded first; a later change to landscape goes through
        // onConfigurationChanged.
        setContentView(R.layout.activity_main);

        // Opened in MODE_MULTI_PROCESS so the services and the other activities share the same
        // "mute_camera" file.
        preferences = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
        // One editor collects all missing defaults below, and a single apply() writes them; each
        // block adds a key only when it is absent, so later launches keep the user's values.
        SharedPreferences.Editor editor = preferences.edit();

        if (!preferences.contains("app_activity_hyoujityuu")) {
            editor.putBoolean("app_activity_hyoujityuu", false);

        }

        if (!preferences.contains("priority")) {
            editor.putInt("priority", 3);
        }

        if (!preferences.contains("app_betsu")) {
            editor.putBoolean("app_betsu", true);
        }

        if (!preferences.contains("app_betsu_jikkoutyuu")) {
            editor.putBoolean("app_betsu_jikkoutyuu", false);
        }

        if (!preferences.contains("syudou_jikkoutyuu")) {
            editor.putBoolean("syudou_jikkoutyuu", false);
        }

        if (!preferences.contains("toast_message")) {
            editor.putBoolean("toast_message", true);
        }

        if (!preferences.contains("notifi_pattern")) {
            // New installs get pattern 4, while readers elsewhere fall back to 3 when the key is
            // missing, so the two defaults differ.
            editor.putInt("notifi_pattern", 4);
        }

        if (!preferences.contains("reviewzumi")) {
            editor.putBoolean("reviewzumi", false);
        }

        if (!preferences.contains("reviewtime")) {
            // Stamped with the current time on first launch; onBackPressed uses it to delay the
            // review prompt by a day, and the check just below uses it to tell a fresh install
            // from an existing one.
            editor.putLong("reviewtime",  System.currentTimeMillis());
        }

        if (!preferences.contains("intro_hyoujizumi")) {
            editor.putBoolean("intro_hyoujizumi", false);
        }

        if (!preferences.contains("initial_app_check_complete")) {
            editor.putBoolean("initial_app_check_complete", false);
        }

        if (!preferences.contains("accessibility_settei_mati")) {
            editor.putBoolean("accessibility_settei_mati", false);
        }

        if (!preferences.contains("usage_on_mati")) {
            editor.putBoolean("usage_on_mati", false);
        }

        if (!preferences.contains("setup_complete")) {
            editor.putBoolean("setup_complete", false);
        }

        if (!preferences.contains("pop")) {
            editor.putBoolean("pop", false);
        }

        if (!preferences.contains("detect_by_accessibility")) {
            // Devices whose Build.BRAND is exactly "HUAWEI" default to usage-stats detection, all
            // others to accessibility detection.
            if (android.os.Build.BRAND.equals("HUAWEI")) {
                editor.putBoolean("detect_by_accessibility", false);
            }else{
                editor.putBoolean("detect_by_accessibility", true);
            }
        }

        if (!preferences.contains("detect_kirikaemati1")) {
            editor.putBoolean("detect_kirikaemati1", false);
        }

        if (!preferences.contains("detect_kirikaemati2")) {
            editor.putBoolean("detect_kirikaemati2", false);
        }

        if (!preferences.contains("camera_booster_message")) {
            editor.putBoolean("camera_booster_message", true);
        }

        if (!preferences.contains("notifi_dark_theme")) {
            editor.putBoolean("notifi_dark_theme", false);
        }

        if (!preferences.contains("delay_time")) {
            editor.putInt("delay_time", 3);
        }

        editor.apply();

        // apply() updates the in-memory values at once, so on a first launch reviewtime was just
        // set to now and is not older than 10,000 ms; the else branch then gives camera_booster
        // true, notifi_design 2 and delay true. An install whose reviewtime is older than 10 s but
        // lacks these keys gets false, 1 and false instead.
        if (preferences.getLong("reviewtime", 0) < (System.currentTimeMillis() -1000 * 10)) {
            if (!preferences.contains("camera_booster")) {
                editor.putBoolean("camera_booster", false);
                editor.apply();
            }

            if (!preferences.contains("notifi_design")) {
                editor.putInt("notifi_design", 1);
                editor.apply();
            }

            if (!preferences.contains("delay")) {
                editor.putBoolean("delay", false);
                editor.apply();
            }
        }else{
            if (!preferences.contains("camera_booster")) {
                editor.putBoolean("camera_booster", true);
                editor.apply();
            }

            if (!preferences.contains("notifi_design")) {
                editor.putInt("notifi_design", 2);
                editor.apply();
            }

            if (!preferences.contains("delay")) {
                editor.putBoolean("delay", true);
                editor.apply();
            }
        }

        // The intro is shown until something sets "intro_hyoujizumi" to true; onResume's setup
        // dialogs are also held back until then.
        if (!(preferences.getBoolean("intro_hyoujizumi", false))) {
            Intent intent = new Intent(getApplicationContext(), MainIntroActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }



        // Unlike mute/unmute, pattern 4 does not start NotifiService here, and the service is only
        // started when the running-service scan does not already find it.
        if (preferences.getInt("notifi_pattern", 3) == 1 || preferences.getInt("notifi_pattern", 3) == 2) {
            try {
                if (!isNotifiServiceRunning()) {
                    startService(new Intent(getApplicationContext(), NotifiService.class));
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }



        audioManager = (AudioManager)this.getApplicationContext().getSystemService(this.getApplicationContext().AUDIO_SERVICE);


        initViews();


        // The flag is written before the scan starts, so the scan is launched at most once per
        // install, even if it does not finish.
        if (!(preferences.getBoolean("initial_app_check_complete", false))) {
            SharedPreferences.Editor editor1 = preferences.edit();
            editor1.putBoolean("initial_app_check_complete", true);
            editor1.apply();

            packageManager = this.getPackageManager();
            // The string parameter is not read by doInBackground.
            new PackageScanTask(this).execute(new String[]{"Test"});
        }


    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onPause() {

        super.onPause();

        // onPause and onStop both clear "main_activity_hyoujityuu", and onResume sets it back to
        // true, so the flag is true only while this screen is in the foreground.
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("main_activity_hyoujityuu", false);
            editor.apply();
        }catch(Exception e){
            e.getStackTrace();
        }
    }

    @Override
    public void onStop() {

        super.onStop();

        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("main_activity_hyoujityuu", false);
            editor.apply();
        }catch(Exception e){
            e.getStackTrace();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("main_activity_hyoujityuu", true);
            editor.apply();

            // Redraws the button for the current mute state each time the screen returns, using
            // the same two looks as onConfigurationChanged; mute changes made elsewhere show up
            // here.
            if (isMasterMuted()) {
                try {
                    circleAnimation.setVisibility(View.VISIBLE);
                    circleAnimation.playAnimation();
                }catch(Exception e){
                    e.getStackTrace();
                }
                mainButton.setBackgroundResource(R.drawable.settei5_2);
                mainButton.setText(getString(R.string.te002));
                mainButton.setTextColor(Color.parseColor("#"+"ffffff"));
                kabuLayout.setVisibility(View.VISIBLE);
            } else {
                try {
                    circleAnimation.cancelAnimation();
                    circleAnimation.setVisibility(View.INVISIBLE);
                }catch(Exception e){
                    e.getStackTrace();
                }
                mainButton.setBackgroundResource(R.drawable.settei5);
                mainButton.setText(getString(R.string.te001));
                mainButton.setTextColor(Color.parseColor("#"+"1abed9"));
                kabuLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }


        // The setup flow below runs only after the intro has been completed.
        if (preferences.getBoolean("intro_hyoujizumi", false)) {


            try {
                preferences = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = preferences.edit();
                // Clears the "waiting for accessibility settings" flag that
                // AccessibilitySetupDialog's accept button sets before leaving for the system
                // settings.
                editor.putBoolean("accessibility_settei_mati", false);
                editor.apply();
            } catch (Exception e) {
                e.getStackTrace();
            }


            // Refreshes accessibilityEnabled, which the branch below reads.
            checkAccessibilityEnabled();
            if (preferences.getBoolean("detect_by_accessibility", true)) {
                if (accessibilityEnabled) {
                    // SetupCompleteDialog stores setup_complete = true as soon as it is built, so
                    // the completion dialog appears at most once after the permission is granted.
                    if (!preferences.getBoolean("setup_complete", false)) {
                        try {
                            // Dismisses any completion dialog left from an earlier resume before
                            // showing a new one; while no such dialog has been built the static
                            // field is null, the call throws, and the catch absorbs it.
                            setupDialog.dismiss();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        try {
                            androidx.fragment.app.DialogFragment dialog = new SetupCompleteDialog();
                            dialog.setCancelable(false);
                            dialog.show(getSupportFragmentManager(), "dialog");
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                } else {
                    // Accessibility detection is chosen but the service is not enabled, so the
                    // setup dialog is shown again on every resume until it is.
                    try {
                        accessibilityDialog.dismiss();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    try {
                        androidx.fragment.app.DialogFragment dialog = new AccessibilitySetupDialog();
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), "dialog");
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            } else {

                // With usage-stats detection the same two dialogs are used, with usage access
                // taking the place of the accessibility service.
                if (!hasUsageAccess()) {
                    try {
                        accessibilityDialog.dismiss();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    try {
                        androidx.fragment.app.DialogFragment dialog = new AccessibilitySetupDialog();
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), "dialog");
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                } else {
                    if (!preferences.getBoolean("setup_complete", false)) {
                        try {
                            setupDialog.dismiss();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        try {
                            androidx.fragment.app.DialogFragment dialog = new SetupCompleteDialog();
                            dialog.setCancelable(false);
                            dialog.show(getSupportFragmentManager(), "dialog");
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            }


            // DetectService is started only when per-app mode is on, usage-stats detection is
            // chosen, usage access is granted, and the service is not already running.
            if (preferences.getBoolean("app_betsu", true)) {


                if ((!(preferences.getBoolean("detect_by_accessibility", true)))) {
                    if (hasUsageAccess()) {

                        if ((!(isDetectServiceRunning()))) {
                            startService(new Intent(getApplicationContext(), DetectService.class));
                        }
                    }
                }
            }


        }

    }

    /**
     * Turns the master mute on by calling AudioManager's "setMasterMute(boolean, int)" through
     * reflection with true and flags 0. After a successful call it shows an optional toast, starts
     * PopService if enabled, marks the manual mode as running, and starts the notification, widget
     * and tile services; reflection failures are rethrown as RemoteException once these steps are
     * skipped.
     */
    public void muteDevice() throws RemoteException {
        audioManager = (AudioManager)this.getApplicationContext().getSystemService(this.getApplicationContext().AUDIO_SERVICE);


        boolean throwsException = false;
        Method method = null;
        try {
            method = AudioManager.class.getDeclaredMethod("setMasterMute", boolean.class, int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throwsException = true;
        }

        if (method != null) {
            try {
                method.invoke(audioManager, true, 0);
                if (preferences.getBoolean("toast_message", true)) {
                    Toast.makeText(MainActivity.this.getApplicationContext(), getString(R.string.te127), Toast.LENGTH_SHORT).show();
                }

                if (preferences.getBoolean("pop", true)) {
                    startService(new Intent(getApplicationContext(), PopService.class));
                }

                SharedPreferences.Editor editor = preferences.edit();
                // A manual mute sets "syudou_jikkoutyuu" and clears "app_betsu_jikkoutyuu", so
                // only the manual mode is flagged as active.
                editor.putBoolean("app_betsu_jikkoutyuu", false);
                editor.putBoolean("syudou_jikkoutyuu", true);
                editor.apply();

                if (preferences.getInt("notifi_pattern", 3) == 1 || preferences.getInt("notifi_pattern", 3) == 2 || preferences.getInt("notifi_pattern", 3) == 4) {
                    try {
                        startService(new Intent(getApplicationContext(), NotifiService.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                try {
                    startService(new Intent(getApplicationContext(), WidgetService.class));
                }catch(Exception e){
                    e.getStackTrace();
                }


                try {
                    if (Build.VERSION.SDK_INT >= 24) {
                        startService(new Intent(getApplicationContext(), QuickSettingTileService.class));
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throwsException = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                throwsException = true;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                throwsException = true;
            }
        }

        if (throwsException) {
            throw new RemoteException("Failed to reflect setMasterMute method.");
        }
    }

    /**
     * Sets and returns accessibilityEnabled. It is true only when the global accessibility switch
     * reads 1 and an entry of the enabled-services setting contains accessibilityServiceId. Any
     * exception while reading settings leaves it false.
     */
    public boolean checkAccessibilityEnabled() {

        // Reset first, so a disabled service or a failed read never leaves an earlier true in
        // place.
        accessibilityEnabled = false;

        try {
            ContentResolver contentResolver = getContentResolver();
            int accessibilityEnabledSetting = Settings.Secure.getInt(
                    contentResolver,
                    Settings.Secure.ACCESSIBILITY_ENABLED,
                    0);


            if (accessibilityEnabledSetting == 1) {

                String services = Settings.Secure.getString(
                        contentResolver,
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

                // ':' で分割
                TextUtils.SimpleStringSplitter sp = new TextUtils.SimpleStringSplitter(':');
                if (services != null) {
                    sp.setString(services);
                }

                // 全てのサービス用にすすめる
                for (String componentNameString : sp) {
                    if (componentNameString.contains(accessibilityServiceId)) {
                        // 一致したサービスが見つかった
                        accessibilityEnabled = true;
                    }
                }

            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        return accessibilityEnabled;

    }

    /**
     * Full-screen, untitled dialog asking the user to grant accessibility or usage access. It
     * publishes its Dialog through the outer static accessibilityDialog field so onResume can
     * dismiss an earlier instance. onResume shows it as non-cancelable, so only its two buttons
     * close it.
     */
    @SuppressLint("ValidFragment")
    public static class AccessibilitySetupDialog extends androidx.fragment.app.DialogFragment {

        SharedPreferences preferences;

        ImageView gazouImage;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            preferences = this.getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
            accessibilityDialog = new Dialog(this.getActivity());
            // requestFeature must come before setContentView; the window rejects feature requests
            // once content has been set.
            accessibilityDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            accessibilityDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            accessibilityDialog.setContentView(R.layout.dialog_settei_kanryou2);
            //ダイアログ以外の部分を透明化
            accessibilityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            acceptButton = accessibilityDialog.findViewById(R.id.dialog_button2);
            dismissButton = accessibilityDialog.findViewById(R.id.dialog_button3);
            gazouImage = accessibilityDialog.findViewById(R.id.gazou);
            // The illustration is hidden when usage-stats detection is selected, leaving only the
            // text for that path.
            if (!(preferences.getBoolean("detect_by_accessibility", true))) {
                gazouImage.setVisibility(View.GONE);

            }

            acceptButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    try {
                        preferences = getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Records that the user was sent to the settings; onResume clears it again
                        // when the activity returns.
                        editor.putBoolean("accessibility_settei_mati", true);
                        editor.apply();
                    }catch(Exception e){
                        e.getStackTrace();
                    }

                    try {
                        Intent intent = null;
                        // API 16 and above open the accessibility settings screen directly; older
                        // versions fall back to the general settings screen.
                        if (Build.VERSION.SDK_INT >= 16) {
                            intent = new Intent(
                                    Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        } else {
                            intent = new Intent(Settings.ACTION_SETTINGS);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                    accessibilityDialog.dismiss();

                }
            });

            dismissButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    accessibilityDialog.dismiss();

                }
            });
            return accessibilityDialog;
        }

        TextView acceptButton;
        TextView dismissButton;



    }

    /**
     * Full-screen dialog confirming that setup is finished, shown by onResume once the needed
     * permission is present. It stores its Dialog in the outer static setupDialog field, marks
     * "setup_complete" as soon as it is built, and plays a check-mark animation shortly after
     * appearing.
     */
    @SuppressLint("ValidFragment")
    public static class SetupCompleteDialog extends androidx.fragment.app.DialogFragment {

        private SharedPreferences preferences;

        com.airbnb.lottie.LottieAnimationView checkAnimation;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            preferences = this.getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
            setupDialog = new Dialog(this.getActivity());
            setupDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setupDialog.setContentView(R.layout.dialog_settei_kanryou);
            //ダイアログ以外の部分を透明化
            setupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            acceptButton = setupDialog.findViewById(R.id.dialog_button2);

            checkAnimation = setupDialog.findViewById(R.id.check);

            // The no-argument Handler posts to the looper of the thread creating the dialog, the
            // main thread here, and delays the check animation by 500 ms after the dialog is
            // built.
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        checkAnimation.playAnimation();
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                }
            }, 500);

            try {
                SharedPreferences.Editor editor = preferences.edit();
                // Written while the dialog is being built, not only on the button press, so a
                // dialog closed any other way still keeps onResume from showing it again.
                editor.putBoolean("setup_complete", true);
                editor.apply();
            }catch(Exception e){
                e.getStackTrace();
            }


            acceptButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    try {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("setup_complete", true);
                        editor.apply();
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                    setupDialog.dismiss();

                }
            });


            return setupDialog;
        }


        TextView acceptButton;

    }






}
