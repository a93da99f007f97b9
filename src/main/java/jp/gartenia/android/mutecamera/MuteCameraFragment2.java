/*
 * Builds a settings screen whose rows show and change values kept in the "mute_camera" shared
 * preferences: notification pattern, design, theme, priority, a toast switch, a pop switch and a
 * pop pattern. onCreateView binds every row view and then calls refreshSettings, which copies each
 * stored value into its label and attaches a click listener; most rows open one of the nested
 * DialogFragments. Each dialog writes its preference, updates the fragment's label through static
 * fields, and then stops and/or starts NotifiService or PopService so the service picks up the new
 * value. The static fields are the only link between the fragment and its static nested dialogs,
 * so the fragment's view must have been created before any dialog button is pressed. The pop
 * switch also depends on the overlay permission, and checkOverlayPermission, onResume and
 * OverlayPermissionDialog together keep the "pop" key, popSwitch and powerText in step.
 */
package jp.gartenia.android.mutecamera;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Hosts the settings rows and the dialogs they open. The nested dialog classes are static, so
 * every piece of fragment state they touch is declared static here and is filled in by
 * onCreateView.
 */
public class MuteCameraFragment2 extends Fragment {
    /**
     * Each dialog reference is assigned by the matching nested dialog's onCreateDialog and always
     * points at the most recent one built. The theme, design, priority and pop-pattern listeners
     * dismiss through these references, while NotifiSelectDialog uses DialogFragment.dismiss
     * instead.
     */
    static Dialog notifiDialog, designDialog, priorityDialog, popPatternDialog;
    /**
     * These labels are static so the nested dialogs can rewrite the fragment's text as soon as a
     * choice is made. They hold the views from the latest onCreateView.
     */
    static TextView notificationText, designText, priorityText, powerText, popPatternText;
    /**
     * This switch is written by onResume, by the pop row listener and by OverlayPermissionDialog.
     * It only mirrors the "pop" preference and has no listener of its own.
     */
    static Switch popSwitch;
    /**
     * Each row is clickable as a whole. The click on the row, not on the switch or radio inside
     * it, is what changes a setting.
     */
    LinearLayout notificationLayout,designLayout,themeLayout,priorityLayout,toastLayout,popLayout,popPatternLayout;
    static Dialog themeDialog;
    /**
     * Shared with onResume and the row listeners and assigned in onCreateView. Each nested dialog
     * declares its own private prefs that hides this one, but it opens the same "mute_camera"
     * file.
     */
    private static SharedPreferences prefs;
    TextView messageText,descriptionText;
    Switch toastSwitch;
    static TextView themeText;
    /**
     * Holds the activity, not the application context. isPopServiceRunning and
     * OverlayPermissionDialog use it, so both depend on onCreateView having run first.
     */
    static Context appContext;
    /**
     * Starts true and is changed only on API 23 (M) and later, by onResume and
     * checkOverlayPermission. On older devices it stays true, so the pop row can always be turned
     * on there.
     */
    static boolean overlayAllowed=true;
    /**
     * Tracks whether the description text is shown. It starts collapsed and is flipped only by the
     * expand icon's listener.
     */
    boolean expanded=false;
    ImageView expandIcon;

    /**
     * Reports whether PopService is among the running services by comparing each running service's
     * class name with the package name plus ".PopService". For a package "a.b" the match string is
     * "a.b.PopService". Any exception, such as appContext still being null before onCreateView,
     * ends in false. On newer Android versions getRunningServices lists only the caller's own
     * services, and that is enough for this check.
     */
    private static boolean isPopServiceRunning(){
        try {
            ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE is passed as the limit so that no running service is left out of
            // the scan.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service.service.getClassName().equals(appContext.getPackageName()+".PopService")) {
                    return true;
                }
            }
        }catch(Exception e){
            e.getStackTrace();
        }
        return false;
    }

    public static MuteCameraFragment2 newInstance() {
        return new MuteCameraFragment2();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * On API 23 and later, a missing overlay permission forces the pop setting off: the flag, the
     * switch, the label and the stored "pop" value. OverlayPermissionDialog stores "pop" as true
     * before it sends the user to the system settings. If the user comes back without granting the
     * permission, this resume undoes that. When the permission is present, nothing here changes.
     */
    @Override
    public void onResume(){
        super.onResume();
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                //パーミッション許可なし
                overlayAllowed=false;
                // popSwitch and powerText are already bound here because onCreateView runs before
                // onResume in the fragment lifecycle.
                popSwitch.setChecked(false);
                powerText.setText(getString(R.string.te0014));
                powerText.setTextColor(getResources().getColor(R.color.textColor2));
                // Writing false here means a stored "pop" of true never survives a resume while
                // the permission is missing. The next refreshSettings will therefore show the row
                // as off.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("pop", false);
                editor.apply();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // attachToRoot is false because the fragment manager adds the returned view to the
         // container itself.
         View v = inflater.inflate(R.layout.fragment2, container,false);
        // Uses the same file name and mode as every nested dialog, so all of them read and write
        // one store.
        prefs = getContext().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
        // Saved statically so that the static helper and OverlayPermissionDialog can start and
        // stop services and query the ActivityManager.
        appContext=getActivity();
        NestedScrollView nestedScrollView=v.findViewById(R.id.scrollview);
        notificationLayout=v.findViewById(R.id.layout1) ;
        notificationText=v.findViewById(R.id.notification_text);
        designLayout=v.findViewById(R.id.layout2) ;
        designText=v.findViewById(R.id.pattern_text);
        themeLayout=v.findViewById(R.id.layout3) ;
        themeText=v.findViewById(R.id.theme_text);
        priorityLayout=v.findViewById(R.id.layout4) ;
        priorityText=v.findViewById(R.id.priority_text);
        toastLayout=v.findViewById(R.id.layout5) ;
        messageText=v.findViewById(R.id.message_text) ;
        toastSwitch=v.findViewById(R.id.onoff5);
        popLayout=v.findViewById(R.id.layout6) ;
        powerText=v.findViewById(R.id.power_text);
        popSwitch=v.findViewById(R.id.onoff6);
        popPatternLayout=v.findViewById(R.id.layout7) ;
        popPatternText=v.findViewById(R.id.float_pattern_text);
        // expandIcon and descriptionText make up the show/hide toggle that refreshSettings wires
        // up. The description's starting visibility comes from the layout.
        expandIcon=v.findViewById(R.id.expand);
        descriptionText=v.findViewById(R.id.setsumei);

        // refreshSettings must come after every findViewById above, because it dereferences each
        // view field and would throw a NullPointerException on any field not yet bound.
        refreshSettings();

        return v;
    }

    /**
     * Brings every label and switch in line with the stored preferences and attaches the row
     * listeners. setOnClickListener replaces an earlier listener, so calling this again only
     * resyncs the screen and does not stack handlers.
     */
    public void refreshSettings(){

        // Flips expanded and swaps the icon and the description's visibility together, so the
        // arrow and the text never disagree. The first click expands, because expanded starts
        // false.
        expandIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                try{
                    if(expanded){
                        expanded=false;
                        expandIcon.setImageResource(R.drawable.down3_v);
                        descriptionText.setVisibility(View.GONE);
                    }
                    else{
                        expanded=true;
                        expandIcon.setImageResource(R.drawable.up3_v);
                        descriptionText.setVisibility(View.VISIBLE);
                    }
                }catch(Exception e){
                    e.getStackTrace();
                }
            }
        });


        // A missing key reads as 3, so a fresh install shows the te18 text. Values 1 to 4 each
        // choose one string, and any other stored value leaves the label with its layout text.
        // Each branch reads the preference again rather than caching it.
        if(prefs.getInt("notifi_pattern",3) == 1) {
            notificationText.setText(getString(R.string.te16));
        }
        else if(prefs.getInt("notifi_pattern",3) == 2) {
            notificationText.setText(getString(R.string.te17));
        }
        else if(prefs.getInt("notifi_pattern",3) == 3) {
            notificationText.setText(getString(R.string.te18));
        }
        else if(prefs.getInt("notifi_pattern",3) == 4) {
            notificationText.setText(getString(R.string.te16_2));
        }
        // Opens NotifiSelectDialog under the tag "dialog". Every row on this screen uses that same
        // tag, and a failure while showing the dialog is swallowed.
        notificationLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                try{
                    new NotifiSelectDialog().show(getActivity().getSupportFragmentManager(),"dialog");
                }catch(Exception e){
                    e.getStackTrace();
                }
            }
        });

        // The design number is shown as the digit itself. A missing key reads as 3, and a value
        // outside 1 to 3 leaves the label unchanged.
        if(prefs.getInt("notifi_design",3) == 1) {
            designText.setText("1");
        }
        else if(prefs.getInt("notifi_design",3) == 2) {
            designText.setText("2");
        }
        else if(prefs.getInt("notifi_design",3) == 3) {
            designText.setText("3");
        }
        // Opens DesignSelectDialog, which updates designText itself when a design is picked.
        designLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                try{
                    new DesignSelectDialog().show(getActivity().getSupportFragmentManager(),"dialog");
                }catch(Exception e){
                    e.getStackTrace();
                }
            }
        });
        // A missing key counts as the light theme (t2). Only a stored true switches the label to
        // t3.
        if(prefs.getBoolean("notifi_dark_theme",false) == false) {
            themeText.setText(getString(R.string.t2));
        }
        else {
            themeText.setText(getString(R.string.t3));
        }
        // Opens ThemeSelectDialog, which updates themeText itself when a theme is picked.
        themeLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                try{
                    new ThemeSelectDialog().show(getActivity().getSupportFragmentManager(),"dialog");
                }catch(Exception e){
                    e.getStackTrace();
                }
            }
        });
        // A missing key reads as 3. The mapping is 1 to te94, 2 to te96 and 3 to te95, so the
        // string names do not follow the stored numbers. Other values leave the label untouched.
        if(prefs.getInt("priority",3) == 1) {
            priorityText.setText(getString(R.string.te94));
        }
        else if(prefs.getInt("priority",3) == 2) {
            priorityText.setText(getString(R.string.te96));
        }
        else if(prefs.getInt("priority",3) == 3) {
            priorityText.setText(getString(R.string.te95));
        }
        // Opens PrioritySelectDialog, which updates priorityText itself when a priority is picked.
        priorityLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                try{
                    new PrioritySelectDialog().show(getActivity().getSupportFragmentManager(),"dialog");
                }catch(Exception e){
                    e.getStackTrace();
                }
            }
        });
        // A missing toast_message key shows the switch as on, as the toast itself reads it.
        if(prefs.getBoolean("toast_message",true) == true) {
            toastSwitch.setChecked(true);
            messageText.setText(getString(R.string.te0013));
            messageText.setTextColor(getResources().getColor(R.color.textColor3));
        }
        else {
            toastSwitch.setChecked(false);
            messageText.setText(getString(R.string.te0014));
            messageText.setTextColor(getResources().getColor(R.color.textColor2));
        }
        // Toggles by reading the stored value, with a missing key counted as true, and writing its
        // opposite. The switch and label are then set to match the new value, so the preference
        // stays the source of truth and the switch only mirrors it.
        toastLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                try{
                    if(prefs.getBoolean("toast_message",true) == true) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("toast_message", false);
                        editor.apply();
                        toastSwitch.setChecked(false);
                        messageText.setText(getString(R.string.te0014));
                        messageText.setTextColor(getResources().getColor(R.color.textColor2));
                    }
                    else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("toast_message", true);
                        editor.apply();
                        toastSwitch.setChecked(true);
                        messageText.setText(getString(R.string.te0013));
                        messageText.setTextColor(getResources().getColor(R.color.textColor3));
                    }
                }catch(Exception e){
                    e.getStackTrace();
                }
            }
        });
        // A missing "pop" key counts as off, unlike toast_message, which counts a missing key as
        // on.
        if(prefs.getBoolean("pop",false) == true) {
            popSwitch.setChecked(true);
            powerText.setText(getString(R.string.te0013));
            powerText.setTextColor(getResources().getColor(R.color.textColor3));
        }
        else{
            popSwitch.setChecked(false);
            powerText.setText(getString(R.string.te0014));
            powerText.setTextColor(getResources().getColor(R.color.textColor2));
        }
        // Turning the pop row off stores false, updates the switch and label, and then stops
        // PopService only if isPopServiceRunning finds it. Turning it on first refreshes
        // overlayAllowed through checkOverlayPermission. If the permission is missing, nothing is
        // stored here; OverlayPermissionDialog is on screen instead and sets the row on when its
        // button is pressed.
        popLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                try{
                    if(prefs.getBoolean("pop",false) == true) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("pop", false);
                        editor.apply();
                        popSwitch.setChecked(false);
                        powerText.setText(getString(R.string.te0014));
                        powerText.setTextColor(getResources().getColor(R.color.textColor2));
                        if(isPopServiceRunning()){
                            try{
                                getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                        PopService.class));
                            }catch(Exception e){
                                e.getStackTrace();
                            }
                        }
                    }
                    else {
                        // checkOverlayPermission updates overlayAllowed synchronously, so the test
                        // below sees the current permission state. Below API 23 the flag keeps its
                        // earlier value, which is true.
                        checkOverlayPermission();
                        if (overlayAllowed) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("pop", true);
                            editor.apply();
                            popSwitch.setChecked(true);
                            powerText.setText(getString(R.string.te0013));
                            powerText.setTextColor(getResources().getColor(R.color.textColor3));
                            try {
                                // The preference is stored as on in either case, but PopService is
                                // started here only while Common.isMuted(appContext) returns true.
                                if(Common.isMuted(appContext)) {
                                    getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                            PopService.class));
                                }
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    }
                }catch(Exception e){
                    e.getStackTrace();
                }
            }
        });

        // A missing key reads as 1. Only 1 and 2 are shown, and any other value leaves the label
        // with its layout text.
        if(prefs.getInt("pop_pattern",1) == 1) {
            popPatternText.setText("1");
        }
        else if(prefs.getInt("pop_pattern",1) == 2) {
            popPatternText.setText("2");
        }
        // Opens PopPatternDialog, which sets popPatternText and restarts PopService if it is
        // running.
        popPatternLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                try{
                    new PopPatternDialog().show(getActivity().getSupportFragmentManager(),"dialog");
                }catch(Exception e){
                    e.getStackTrace();
                }
            }
        });

    }

    /**
     * On API 23 and later, asks Settings.canDrawOverlays. If the permission is missing, it clears
     * overlayAllowed and shows OverlayPermissionDialog; if it is granted, it sets the flag. On
     * older versions the method changes nothing, so callers see whatever overlayAllowed already
     * held.
     */
    public void checkOverlayPermission(){
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                //パーミッション許可なし
                overlayAllowed=false;
                //オーバーレイ権限を設定
                new OverlayPermissionDialog().show(getActivity().getSupportFragmentManager(), "dialog");
            }
            else{
                overlayAllowed=true;
            }
        }
    }

    /**
     * Offers four notification patterns and a close row. It rebuilds the choice state from
     * "notifi_pattern" each time the dialog is created, and on a pick it stores the value, updates
     * notificationText and resets NotifiService.
     */
    @SuppressLint("ValidFragment")
    public static class NotifiSelectDialog extends DialogFragment{
        private SharedPreferences prefs;
        RadioButton pattern1Radio,pattern4Radio,pattern2Radio,pattern3Radio;
        LinearLayout closeLayout,pattern1Layout,pattern4Layout,pattern2Layout,pattern3Layout;

        @Override
        public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read here rather than from the outer static prefs, so the dialog has its own store
            // handle even if the fragment's field is not yet set. The file is the same.
            prefs = getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

            // Kept in the static notifiDialog, although this dialog closes itself through
            // DialogFragment.dismiss.
            notifiDialog = new android.app.Dialog(getActivity());
            // タイトルを非表示にする
            notifiDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // フルスクリーン
            notifiDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // レイアウトを設定する
            notifiDialog.setContentView(R.layout.dialog_notifi_select_new);
            //背景を透過
            notifiDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pattern1Layout=notifiDialog.findViewById(R.id.select1);
            pattern4Layout=notifiDialog.findViewById(R.id.select1_2);
            pattern2Layout=notifiDialog.findViewById(R.id.select2);
            pattern3Layout=notifiDialog.findViewById(R.id.select3);
            pattern1Radio=notifiDialog.findViewById(R.id.select1_img);
            pattern4Radio=notifiDialog.findViewById(R.id.select1_2_img);
            pattern2Radio=notifiDialog.findViewById(R.id.select2_img);
            pattern3Radio=notifiDialog.findViewById(R.id.select3_img);
            closeLayout=notifiDialog.findViewById(R.id.select4);
            // From API 26 (O) onward the pattern 2 row is hidden, so 2 cannot be chosen there. A
            // value of 2 stored earlier still checks pattern2Radio below, even though its row is
            // not visible.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                pattern2Layout.setVisibility(View.GONE);
            }
            // Four separate ifs, each clearing the other radios, so exactly one radio ends up
            // checked for values 1 to 4. A missing key checks pattern 3, and any other value
            // leaves the radios at their layout defaults.
            if(prefs.getInt("notifi_pattern",3) == 1) {
                pattern1Radio.setChecked(true);
                pattern4Radio.setChecked(false);
                pattern2Radio.setChecked(false);
                pattern3Radio.setChecked(false);
            }
            if(prefs.getInt("notifi_pattern",3) == 2) {
                pattern2Radio.setChecked(true);
                pattern1Radio.setChecked(false);
                pattern4Radio.setChecked(false);
                pattern3Radio.setChecked(false);
            }
            if(prefs.getInt("notifi_pattern",3) == 3) {
                pattern3Radio.setChecked(true);
                pattern2Radio.setChecked(false);
                pattern1Radio.setChecked(false);
                pattern4Radio.setChecked(false);
            }
            if(prefs.getInt("notifi_pattern",3) == 4) {
                pattern3Radio.setChecked(false);
                pattern2Radio.setChecked(false);
                pattern1Radio.setChecked(false);
                pattern4Radio.setChecked(true);
            }
            // Stores 1, moves the check mark and updates the fragment's label. It then stops
            // NotifiService before starting it, so the service is freshly created and reads the
            // new pattern; a start alone on a running service would only deliver another
            // onStartCommand. Each call has its own try, so a failed stop still lets the start
            // run.
            pattern1Layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("notifi_pattern", 1);
                    editor.apply();


                    pattern1Radio.setChecked(true);
                    pattern4Radio.setChecked(false);
                    pattern2Radio.setChecked(false);
                    pattern3Radio.setChecked(false);

                    notificationText.setText(getString(R.string.te16));
                    //サービスを再起動
                    //サービス終了
                    try{
                        getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                NotifiService.class));
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                    try{
                        getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                NotifiService.class));
                    }catch(Exception e){
                        e.getStackTrace();
                    }

                    dismiss();
                }
            });
            // Same sequence as pattern 1, but it stores 4 and shows te16_2. The stop-then-start
            // order again makes NotifiService begin anew with the stored pattern.
            pattern4Layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("notifi_pattern", 4);
                    editor.apply();

                    pattern3Radio.setChecked(false);
                    pattern2Radio.setChecked(false);
                    pattern1Radio.setChecked(false);
                    pattern4Radio.setChecked(true);

                    notificationText.setText(getString(R.string.te16_2));
                    //サービスを再起動
                    //サービス終了
                    try{
                        getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                NotifiService.class));
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                    try{
                        getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                NotifiService.class));
                    }catch(Exception e){
                        e.getStackTrace();
                    }

                    dismiss();
                }
            });
            // Same sequence with the value 2 and the te17 label. On API 26 and later this listener
            // is unreachable, because its row is hidden.
            pattern2Layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("notifi_pattern", 2);
                    editor.apply();

                    pattern2Radio.setChecked(true);
                    pattern1Radio.setChecked(false);
                    pattern4Radio.setChecked(false);
                    pattern3Radio.setChecked(false);

                    notificationText.setText(getString(R.string.te17));
                    //サービスを再起動
                    //サービス終了
                    try{
                        getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                NotifiService.class));
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                    try{
                        getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                NotifiService.class));
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                    dismiss();
                }
            });

            // Pattern 3 only stops NotifiService and does not start it again. This matches the
            // other dialogs, which restart the service only when notifi_pattern is not 3; with 3
            // stored, their changes leave the service stopped.
            pattern3Layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("notifi_pattern", 3);
                    editor.apply();

                    pattern3Radio.setChecked(true);
                    pattern2Radio.setChecked(false);
                    pattern1Radio.setChecked(false);
                    pattern4Radio.setChecked(false);

                    notificationText.setText(getString(R.string.te18));
                    //サービス終了
                    try{
                        getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                NotifiService.class));
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                    dismiss();
                }
            });

            // Closes without writing anything, so the stored pattern and the label stay as they
            // were.
            closeLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    dismiss();
                }
            });

            return notifiDialog;
        }
    }

    /**
     * Explains the overlay permission and, on confirm, sends the user to the system page for
     * granting it. It marks the pop setting as on before the permission exists; the fragment's
     * onResume turns the setting back off if the user returns without granting it.
     */
    @SuppressLint("ValidFragment")
    public static class OverlayPermissionDialog extends DialogFragment{
        private SharedPreferences prefs;
        TextView confirmButton;
        @Override
        public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
            final android.app.Dialog dialog = new android.app.Dialog(getActivity());
            // タイトルを非表示にする
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // フルスクリーン
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // レイアウトを設定する
            dialog.setContentView(R.layout.dialog_overlay_permission2);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            try{
                // The button lookup and listener setup sit inside a try, so a missing view still
                // lets the dialog be returned and shown without a working button.
                confirmButton=dialog.findViewById(R.id.dialog_button2);
                confirmButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        try{
                            // The store is opened inside the click, so it is read through this
                            // dialog's own context at the moment of the press.
                            prefs = getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

                            //フラグを戻しておく
                            MuteCameraFragment2.popSwitch.setChecked(true);
                            powerText.setText(getString(R.string.te0013));
                            powerText.setTextColor(getResources().getColor(R.color.textColor3));
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("pop", true);
                            editor.apply();

                        }catch(Exception e){
                            e.getStackTrace();
                        }
                        try{
                            // Stops PermissionAutobackService first, so the start below creates a
                            // new instance that receives the "overlay" extra, rather than adding a
                            // start to one that is already running.
                            appContext.stopService(new Intent(appContext.getApplicationContext(),
                                    PermissionAutobackService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }

                        // Each step of the confirm action has its own try. A failure starting the
                        // helper service, opening settings or dismissing does not prevent the
                        // remaining steps.
                        try{
                            try{
                                Intent intent = new Intent(appContext.getApplicationContext(), PermissionAutobackService.class);
                                intent.putExtra("overlay", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startService(intent);
                            }catch(Exception e){
                                e.getStackTrace();
                            }

                            // ACTION_MANAGE_OVERLAY_PERMISSION with a "package:" URI opens the
                            // overlay setting for this app alone, for example "package:a.b" for
                            // package a.b.
                            final Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));

                            // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with
                            // FLAG_ACTIVITY_NEW_TASK, so the settings screen is launched as the
                            // root of its own cleared task.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                        // Dismisses even when opening the settings screen failed, so the dialog
                        // does not stay over the fragment.
                        try{
                            dismiss();
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                    }
                });
            }catch(Exception e){
                e.getStackTrace();
            }
            return dialog;
        }
    }

    /**
     * Offers the light and dark notification themes. A pick stores "notifi_dark_theme", updates
     * themeText and resets NotifiService unless notifi_pattern is 3, which is also what a missing
     * key reads as.
     */
    @SuppressLint("ValidFragment")
    public static class ThemeSelectDialog extends DialogFragment{
        private SharedPreferences prefs;
        RadioButton lightRadio,darkRadio;
        LinearLayout closeLayout,lightLayout,darkLayout;

        @Override
        public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reads the same "mute_camera" store as the fragment, so the radio state matches the
            // fragment's label.
            prefs = getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

            themeDialog = new android.app.Dialog(getActivity());
            // タイトルを非表示にする
            themeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // フルスクリーン
            themeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // レイアウトを設定する
            themeDialog.setContentView(R.layout.dialog_notifi_theme_select);
            //背景を透過
            themeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lightLayout=themeDialog.findViewById(R.id.select1);
            lightRadio=themeDialog.findViewById(R.id.select1_img);
            darkLayout=themeDialog.findViewById(R.id.select2);
            darkRadio=themeDialog.findViewById(R.id.select2_img);
            closeLayout=themeDialog.findViewById(R.id.select4);

            // A missing key checks the light radio, the same default the fragment uses for its
            // label.
            if(prefs.getBoolean("notifi_dark_theme",false) == false) {
                lightRadio.setChecked(true);
                darkRadio.setChecked(false);
            }
            else {
                lightRadio.setChecked(false);
                darkRadio.setChecked(true);
            }
            // Stores false and shows t2. NotifiService is stopped and started only while
            // notifi_pattern is not 3, because pattern 3 is the state in which NotifiSelectDialog
            // leaves the service stopped. Closing goes through the static themeDialog.
            lightLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("notifi_dark_theme", false);
                    editor.apply();

                    lightRadio.setChecked(true);
                    darkRadio.setChecked(false);

                    themeText.setText(getString(R.string.t2));

                    //サービスを再起動
                    if(prefs.getInt("notifi_pattern",3) != 3) {
                        //サービス終了
                        try{
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                        try{
                            getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                    }
                    themeDialog.dismiss();
                }
            });
            // Stores true and shows t3, then resets NotifiService under the same not-3 rule as the
            // light choice, so a running notification picks up the dark theme.
            darkLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("notifi_dark_theme", true);
                    editor.apply();

                    lightRadio.setChecked(false);
                    darkRadio.setChecked(true);

                    themeText.setText(getString(R.string.t3));

                    //サービスを再起動
                    if(prefs.getInt("notifi_pattern",3) != 3) {
                        //サービス終了
                        try{
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                        try{
                            getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                    }
                    themeDialog.dismiss();
                }
            });
            // Closes without storing anything.
            closeLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    themeDialog.dismiss();
                }
            });

            return themeDialog;
        }
    }

    /**
     * Offers three notification designs. The stored "notifi_design" number from 1 to 3 is shown as
     * a digit in the fragment's designText, and NotifiService is restarted so the new design takes
     * effect, unless notifi_pattern is 3.
     */
    @SuppressLint("ValidFragment")
    public static class DesignSelectDialog extends DialogFragment{
        private SharedPreferences prefs;
        RadioButton design1Radio,design2Radio,design3Radio;
        LinearLayout closeLayout,design1Layout,design2Layout,design3Layout;

        @Override
        public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
            prefs = getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

            designDialog = new android.app.Dialog(getActivity());
            // タイトルを非表示にする
            designDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // フルスクリーン
            designDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // レイアウトを設定する
            designDialog.setContentView(R.layout.dialog_notifi_design_select);
            //背景を透過
            designDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            design1Layout=designDialog.findViewById(R.id.select1);
            design1Radio=designDialog.findViewById(R.id.select1_img);
            design2Layout=designDialog.findViewById(R.id.select2);
            design2Radio=designDialog.findViewById(R.id.select2_img);
            design3Layout=designDialog.findViewById(R.id.select3);
            design3Radio=designDialog.findViewById(R.id.select3_img);
            closeLayout=designDialog.findViewById(R.id.select4);
            // A missing key checks design 3. A stored value outside 1 to 3 leaves all three radios
            // at their layout defaults.
            if(prefs.getInt("notifi_design",3) == 1) {
                design1Radio.setChecked(true);
                design2Radio.setChecked(false);
                design3Radio.setChecked(false);
            }
            else if(prefs.getInt("notifi_design",3) == 2) {
                design1Radio.setChecked(false);
                design2Radio.setChecked(true);
                design3Radio.setChecked(false);
            }
            else if(prefs.getInt("notifi_design",3) == 3) {
                design1Radio.setChecked(false);
                design2Radio.setChecked(false);
                design3Radio.setChecked(true);
            }
            // Stores 1, moves the check and sets the digit. The stop-then-start of NotifiService
            // is skipped when notifi_pattern is 3 or missing, so the service is not brought up in
            // that state.
            design1Layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("notifi_design", 1);
                    editor.apply();

                    design1Radio.setChecked(true);
                    design2Radio.setChecked(false);
                    design3Radio.setChecked(false);

                    designText.setText("1");
                    //サービスを再起動
                    if(prefs.getInt("notifi_pattern",3) != 3) {
                        //サービス終了
                        try{
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                        try{
                            getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                    }
                    designDialog.dismiss();
                }
            });
            // Same as design 1 with the value 2. The not-3 check is made after the write, but it
            // reads a different key, so the new design does not affect it.
            design2Layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("notifi_design", 2);
                    editor.apply();

                    design1Radio.setChecked(false);
                    design2Radio.setChecked(true);
                    design3Radio.setChecked(false);

                    designText.setText("2");
                    //サービスを再起動
                    if(prefs.getInt("notifi_pattern",3) != 3) {
                        //サービス終了
                        try{
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                        try{
                            getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                    }
                    designDialog.dismiss();
                }
            });
            // Same as design 1 with the value 3.
            design3Layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("notifi_design", 3);
                    editor.apply();

                    design1Radio.setChecked(false);
                    design2Radio.setChecked(false);
                    design3Radio.setChecked(true);

                    designText.setText("3");
                    //サービスを再起動
                    if(prefs.getInt("notifi_pattern",3) != 3) {
                        //サービス終了
                        try{
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                        try{
                            getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                    }
                    designDialog.dismiss();
                }
            });
            // Closes through the static designDialog without storing anything.
            closeLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    designDialog.dismiss();
                }
            });

            return designDialog;
        }
    }

    /**
     * Offers three notification priorities, stored in "priority" as 1 to 3. On a pick it writes
     * the value, updates priorityText with the same number-to-string mapping as refreshSettings,
     * and restarts NotifiService when notifi_pattern is not 3.
     */
    @SuppressLint("ValidFragment")
    public static class PrioritySelectDialog extends DialogFragment{
        private SharedPreferences prefs;
        RadioButton priority1Radio,priority2Radio,priority3Radio;
        LinearLayout closeLayout,priority1Layout,priority2Layout,priority3Layout;

        @Override
        public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
            prefs = getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

            priorityDialog = new android.app.Dialog(getActivity());
            // タイトルを非表示にする
            priorityDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // フルスクリーン
            priorityDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // レイアウトを設定する
            priorityDialog.setContentView(R.layout.dialog_notifi_priority_select);
            //背景を透過
            priorityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            priority1Layout=priorityDialog.findViewById(R.id.select1);
            priority1Radio=priorityDialog.findViewById(R.id.select1_img);
            priority2Layout=priorityDialog.findViewById(R.id.select2);
            priority2Radio=priorityDialog.findViewById(R.id.select2_img);
            priority3Layout=priorityDialog.findViewById(R.id.select3);
            priority3Radio=priorityDialog.findViewById(R.id.select3_img);
            closeLayout=priorityDialog.findViewById(R.id.select4);

            // A missing key checks priority 3. Values outside 1 to 3 leave the radios as the
            // layout sets them.
            if(prefs.getInt("priority",3) == 1) {
                priority1Radio.setChecked(true);
                priority2Radio.setChecked(false);
                priority3Radio.setChecked(false);
            }
            else if(prefs.getInt("priority",3) == 2) {
                priority1Radio.setChecked(false);
                priority2Radio.setChecked(true);
                priority3Radio.setChecked(false);
            }
            else if(prefs.getInt("priority",3) == 3) {
                priority1Radio.setChecked(false);
                priority2Radio.setChecked(false);
                priority3Radio.setChecked(true);
            }

            // Stores 1 and shows te94, then restarts NotifiService unless notifi_pattern is 3, so
            // an active notification is rebuilt with the new priority.
            priority1Layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("priority", 1);
                    editor.apply();

                    priority1Radio.setChecked(true);
                    priority2Radio.setChecked(false);
                    priority3Radio.setChecked(false);

                    priorityText.setText(getString(R.string.te94));
                    //サービスを再起動
                    if(prefs.getInt("notifi_pattern",3) != 3) {
                        //サービス終了
                        try{
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                        try{
                            getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                    }
                    priorityDialog.dismiss();
                }
            });
            // Stores 2 and shows te96, then restarts NotifiService under the same rule.
            priority2Layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("priority", 2);
                    editor.apply();

                    priority1Radio.setChecked(false);
                    priority2Radio.setChecked(true);
                    priority3Radio.setChecked(false);

                    priorityText.setText(getString(R.string.te96));
                    //サービスを再起動
                    if(prefs.getInt("notifi_pattern",3) != 3) {
                        //サービス終了
                        try{
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                        try{
                            getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                    }
                    priorityDialog.dismiss();
                }
            });
            // Stores 3 and shows te95, then restarts NotifiService under the same rule. Here the
            // stored priority 3 and the notifi_pattern value 3 are unrelated keys.
            priority3Layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("priority", 3);
                    editor.apply();

                    priority1Radio.setChecked(false);
                    priority2Radio.setChecked(false);
                    priority3Radio.setChecked(true);

                    priorityText.setText(getString(R.string.te95));
                    //サービスを再起動
                    if(prefs.getInt("notifi_pattern",3) != 3) {
                        //サービス終了
                        try{
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                        try{
                            getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                    NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                    }
                    priorityDialog.dismiss();
                }
            });
            // Closes through the static priorityDialog without storing anything.
            closeLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    priorityDialog.dismiss();
                }
            });

            return priorityDialog;
        }
    }

    /**
     * Offers two pop patterns stored in "pop_pattern". Unlike the notification dialogs, it
     * restarts PopService only when isPopServiceRunning finds it; when the service is not running,
     * only the preference and the label change.
     */
    @SuppressLint("ValidFragment")
    public static class PopPatternDialog extends DialogFragment{
        private SharedPreferences prefs;
        RadioButton pattern1Radio,pattern2Radio;
        LinearLayout closeLayout,pattern1Layout,pattern2Layout;

        @Override
        public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
            prefs = getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

            popPatternDialog = new android.app.Dialog(getActivity());
            // タイトルを非表示にする
            popPatternDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // フルスクリーン
            popPatternDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // レイアウトを設定する
            popPatternDialog.setContentView(R.layout.dialog_pop_pattern_select);
            //背景を透過
            popPatternDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pattern1Layout=popPatternDialog.findViewById(R.id.select1);
            pattern1Radio=popPatternDialog.findViewById(R.id.select1_img);
            pattern2Layout=popPatternDialog.findViewById(R.id.select2);
            pattern2Radio=popPatternDialog.findViewById(R.id.select2_img);
            closeLayout=popPatternDialog.findViewById(R.id.select4);

            // A missing key checks pattern 1, the same default the fragment uses for
            // popPatternText.
            if(prefs.getInt("pop_pattern",1) == 1) {
                pattern1Radio.setChecked(true);
                pattern2Radio.setChecked(false);
            }
            else if(prefs.getInt("pop_pattern",1) == 2) {
                pattern1Radio.setChecked(false);
                pattern2Radio.setChecked(true);
            }

            // Stores 1 and shows "1". If PopService is running, it stops and starts the service so
            // a fresh instance uses the new pattern. The running check relies on the static
            // appContext that the fragment set.
            pattern1Layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("pop_pattern", 1);
                    editor.apply();

                    pattern1Radio.setChecked(true);
                    pattern2Radio.setChecked(false);

                    popPatternText.setText("1");
                    //サービスを再起動
                    if(isPopServiceRunning()) {
                        //サービス終了
                        try{
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                    PopService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                        try{
                            getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                    PopService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                    }
                    popPatternDialog.dismiss();
                }
            });
            // Stores 2 and shows "2", with the same conditional restart of PopService as pattern
            // 1.
            pattern2Layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("pop_pattern", 2);
                    editor.apply();

                    pattern1Radio.setChecked(false);
                    pattern2Radio.setChecked(true);

                    popPatternText.setText("2");
                    //サービスを再起動
                    if(isPopServiceRunning()) {
                        //サービス終了
                        try{
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(),
                                    PopService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                        try{
                            getActivity().startService(new Intent(getActivity().getApplicationContext(),
                                    PopService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                    }
                    popPatternDialog.dismiss();
                }
            });

            // Closes through the static popPatternDialog, leaving the stored pattern and
            // PopService untouched.
            closeLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    popPatternDialog.dismiss();
                }
            });

            return popPatternDialog;
        }
    }
}
