/*
 * Builds a settings screen for notification options, kept in the "mute_camera" SharedPreferences
 * file that both nested dialogs open too. onCreate draws the "toast_message" and "pop" switches
 * from the stored booleans and wires click handlers on each row. Turning "pop" on needs the
 * overlay permission on API 23 and up, so the screen checks Settings.canDrawOverlays and, when it
 * is missing, shows OverlayPermissionDialog, which opens the system overlay settings. onResume
 * checks again on every return and forces "pop" off while the permission is missing. The options
 * row opens NotifiOptionsDialog, which edits the pattern, theme, design and priority values and
 * stops or restarts NotifiService after each change.
 */
package jp.gartenia.android.mutecamera;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NotifiSettingActivity extends androidx.fragment.app.FragmentActivity {

    LinearLayout backButton;
    LinearLayout toastLayout;
    LinearLayout optionsLayout;
    /**
     * Static so that the static nested dialogs can reach it. Each onCreate overwrites it, so it
     * holds the view of the most recently created instance of this screen.
     */
    static ImageView toastSwitchImage;
    LinearLayout popLayout;
    /**
     * OverlayPermissionDialog, a static nested class, sets this image to on directly. It therefore
     * relies on onCreate having assigned it first.
     */
    static ImageView popSwitchImage;
    /**
     * Stays null until onCreate registers it. onDestroy unregisters it, and the try there catches
     * the exception unregisterReceiver throws if registration never succeeded.
     */
    CloseDialogReceiver closeReceiver = null;
    /**
     * Assigned each time NotifiOptionsDialog builds its dialog. It holds only the latest one.
     */
    static Dialog optionsDialog;
    /**
     * Set in onCreate before any click handler can run. Every handler reads and writes through
     * this one object.
     */
    private SharedPreferences prefs = null;
    /**
     * Starts true, and every check that changes it is guarded by SDK_INT >= 23. Below API 23 it
     * stays true, so the "pop" switch turns on and off freely there.
     */
    boolean overlayAllowed = true;

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() with zero animations, so the screen closes without a
        // transition. This covers every exit: the back row, the close-dialogs receiver, and any
        // other finish() call.
        overridePendingTransition(0,0);
    }

    /**
     * Only updates the flag and shows nothing. onCreate calls it before it reads "pop", so a
     * missing permission clears the stored value first.
     */
    public void refreshOverlayPermission(){

        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(this)) {
                    overlayAllowed = false;
                } else {
                    overlayAllowed = true;
                }
            }
        } catch(Exception e){
            e.getStackTrace();
        }


    }

    /**
     * On API 23 and up without the permission, this shows the dialog and returns at once with
     * overlayAllowed false. The caller therefore does not turn the switch on itself; the dialog's
     * button writes "pop" instead.
     */
    public void showOverlayPermissionDialog(){

        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                overlayAllowed = false;
                OverlayPermissionDialog overlayDialog = new OverlayPermissionDialog();
                // Uses the tag "dialog", the same tag the options dialog is shown with.
                overlayDialog.show(getSupportFragmentManager(),"dialog");
            } else {
                overlayAllowed = true;
            }
        }
    }

    /**
     * Handles only requestCode 100, the number OverlayPermissionDialog passes to
     * startActivityForResult. It refreshes overlayAllowed but leaves the preference and the switch
     * image alone; onResume updates those.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 100) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.canDrawOverlays(this)) {
                        overlayAllowed = false;
                    } else {
                        overlayAllowed = true;
                    }
                }
            }
        } catch(Exception e){
            e.getStackTrace();
        }
    }

    /**
     * Shows a full-screen, untitled dialog with a transparent window background. Its single
     * button, in three separate try blocks, writes "pop" as true and draws the switch on, then
     * opens this app's overlay settings, then dismisses itself. Because each step has its own try,
     * a failure in one still lets the later steps run.
     */
    @SuppressLint("ValidFragment")
    public static class OverlayPermissionDialog extends androidx.fragment.app.DialogFragment{
        private SharedPreferences prefs;
        TextView overlayButton;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());

            // A window feature must be requested before content is set, so this line has to stay
            // above setContentView. Otherwise Android throws an AndroidRuntimeException.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.dialog_overlay_permission2);
            // With the default dialog background cleared, only what the layout draws is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            try {
                overlayButton = dialog.findViewById(R.id.dialog_button2);
                overlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens the same "mute_camera" file the activity uses, so the "pop"
                            // value written here is the one onCreate and onResume read.
                            prefs = getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
                            // Draws the switch on before the permission is known. If the user
                            // comes back without granting it, onResume turns the switch and "pop"
                            // off again.
                            popSwitchImage.setImageResource(R.mipmap.onswitch);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("pop", true);
                            editor.apply();
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                        try {
                            Intent overlay_intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getActivity().getPackageName()));
                            overlay_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivityForResult(overlay_intent,100);
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                        try {
                            // Runs even when opening the settings screen threw, so the dialog does
                            // not stay on top of the page.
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

    @Override
    public void onConfigurationChanged(Configuration conf)
    {
        super.onConfigurationChanged(conf);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the same reason as in the dialog. A title feature
        // cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notifi_setting_activity);

        // Every handler below reads this object. It must be set before the first getBoolean.
        prefs = this.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
        backButton=findViewById(R.id.back);
        toastLayout=findViewById(R.id.layout1);
        optionsLayout=findViewById(R.id.layout2);
        toastSwitchImage=findViewById(R.id.onoff1);
        popLayout=findViewById(R.id.layout3);
        popSwitchImage=findViewById(R.id.onoff3);

        // When "toast_message" is unset, it reads as true, as for the toast itself, and the
        // switch is drawn on.
        if(prefs.getBoolean("toast_message",true)){
            toastSwitchImage.setImageResource(R.mipmap.onswitch);
        }
        if(!prefs.getBoolean("toast_message",true)){
            toastSwitchImage.setImageResource(R.mipmap.offswitch);
        }
        // Here refreshOverlayPermission is called for its flag alone. If the permission is missing
        // on API 23 and up, "pop" is written false before the switch is drawn, so the switch is
        // never shown on without the permission.
        refreshOverlayPermission();
        if(!overlayAllowed){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pop", false);
            editor.apply();
        }
        // Unlike "toast_message", an unset "pop" reads as false and draws the switch off.
        if(prefs.getBoolean("pop",false)){
            popSwitchImage.setImageResource(R.mipmap.onswitch);
        }
        if(!prefs.getBoolean("pop",false)){
            popSwitchImage.setImageResource(R.mipmap.offswitch);
        }

        toastLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // An unset "toast_message" reads as true, as when the switch is drawn, so the
                    // first tap writes false and draws the switch off.
                    if (!prefs.getBoolean("toast_message", true)) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("toast_message", true);
                        editor.apply();
                        toastSwitchImage.setImageResource(R.mipmap.onswitch);
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("toast_message", false);
                        editor.apply();
                        toastSwitchImage.setImageResource(R.mipmap.offswitch);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        // Turning off writes false with no permission check. Turning on writes true only if
        // showOverlayPermissionDialog found the permission. Example: on API 26 without the
        // permission, the tap shows the dialog, overlayAllowed is false, and nothing is written
        // here.
        popLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (!prefs.getBoolean("pop", false)) {
                        showOverlayPermissionDialog();
                        if(overlayAllowed) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("pop", true);
                            editor.apply();
                            popSwitchImage.setImageResource(R.mipmap.onswitch);
                        }
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("pop", false);
                        editor.apply();
                        popSwitchImage.setImageResource(R.mipmap.offswitch);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        // Each tap shows a new NotifiOptionsDialog fragment, which builds its own Dialog in
        // onCreateDialog.
        optionsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    NotifiOptionsDialog optionsDialogFragment = new NotifiOptionsDialog();
                    optionsDialogFragment.show(getSupportFragmentManager(),"dialog");
                }catch(Exception e){
                    e.getStackTrace();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    finish();
                }catch(Exception e){
                    e.getStackTrace();
                }

            }
        });
        // The receiver finishes this screen whenever the system broadcasts a request to close
        // system dialogs. If registration throws, closeReceiver is already set but was never
        // registered, and onDestroy's try covers that.
        try {
            closeReceiver = new CloseDialogReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(closeReceiver, filter);
        } catch(Exception e){
            e.getStackTrace();
        }


    }

    /**
     * An inner (non-static) class, so onReceive can call the enclosing activity's finish() with
     * its transition override.
     */
    public class CloseDialogReceiver extends BroadcastReceiver {
        // Received ACTION_CLOSE_SYSTEM_DIALOGS

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the registerReceiver call in onCreate.
            unregisterReceiver(closeReceiver);
        } catch (Exception e){
            e.getStackTrace();
        }
    }

    /**
     * Runs after onCreate and on every return to the screen, including the return from the overlay
     * settings page. With the permission still missing it forces "pop" false and the switch off.
     * With the permission granted it leaves "pop" alone, so a true value written by the dialog
     * button stays on.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                overlayAllowed = false;
                popSwitchImage.setImageResource(R.mipmap.offswitch);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("pop", false);
                editor.apply();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    /**
     * Shows the notification options as a full-screen dialog and redraws its rows from the stored
     * preferences. Each row's listener writes one key, updates the row's display, and then stops
     * NotifiService or stops and restarts it. The dialog is also stored in the outer static
     * optionsDialog.
     */
    @SuppressLint("ValidFragment")
    public static class NotifiOptionsDialog extends androidx.fragment.app.DialogFragment{
        private SharedPreferences prefs;
        LinearLayout patternLayout1;
        LinearLayout patternLayout2;
        LinearLayout patternLayout3;
        ImageView patternImage1;
        ImageView patternImage2;
        ImageView patternImage3;
        LinearLayout divider_line;
        LinearLayout priority_layout;
        TextView priority_text;
        LinearLayout patternLayout4;
        ImageView patternImage4;
        LinearLayout designLayout;
        TextView designText;
        LinearLayout darkThemeLayout;
        TextView darkThemeText;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
        // Kept in the enclosing class's static field as well as being returned below.
        optionsDialog = new Dialog(getActivity());

        optionsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        optionsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        optionsDialog.setContentView(R.layout.dialog_notifi_select);
        optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            patternLayout1=optionsDialog.findViewById(R.id.select1);
            patternLayout4=optionsDialog.findViewById(R.id.select1_2);
            patternLayout2=optionsDialog.findViewById(R.id.select2);
            patternLayout3=optionsDialog.findViewById(R.id.select3);
            patternImage1=optionsDialog.findViewById(R.id.select1_img);
            patternImage4=optionsDialog.findViewById(R.id.select1_2_img);
            patternImage2=optionsDialog.findViewById(R.id.select2_img);
            patternImage3=optionsDialog.findViewById(R.id.select3_img);
            divider_line=optionsDialog.findViewById(R.id.line);
            priority_layout=optionsDialog.findViewById(R.id.select4);
            priority_text=optionsDialog.findViewById(R.id.text4);
            designLayout=optionsDialog.findViewById(R.id.select5);
            designText=optionsDialog.findViewById(R.id.text5);
            darkThemeLayout=optionsDialog.findViewById(R.id.select6);
            darkThemeText=optionsDialog.findViewById(R.id.text6);


            // An unset "notifi_dark_theme" reads as false and shows t2; true shows t3.
            if(!prefs.getBoolean("notifi_dark_theme",false)){
                darkThemeText.setText(R.string.t2);
            }
            else {
                darkThemeText.setText(R.string.t3);
            }
            // Flips "notifi_dark_theme" and swaps its label between t3 and t2.
            darkThemeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!prefs.getBoolean("notifi_dark_theme", false)) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("notifi_dark_theme", true);
                        editor.apply();
                        darkThemeText.setText(R.string.t3);
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("notifi_dark_theme", false);
                        editor.apply();
                        darkThemeText.setText(R.string.t2);
                    }
                    // Restart only when the pattern is not 3. Pattern 3 leaves the service
                    // stopped, so a theme change must not start it again. An unset
                    // "notifi_pattern" reads as 3, as in the dialog's radio display.
                    if (prefs.getInt("notifi_pattern", 3) != 3) {
                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                    }
                }
            });

            // An unset "notifi_design" reads as 1. Only 1 and 2 set a label; any other stored
            // value leaves the text as the layout sets it.
            if(prefs.getInt("notifi_design",1)==1){
                designText.setText(R.string.te90001);
            }
            if(prefs.getInt("notifi_design",1)==2){
                designText.setText(R.string.te90002);
            }

        // An unset "priority" reads as 3. Values 1, 2 and 3 show te94, te96 and te95; any other
        // value keeps the layout text.
        if(prefs.getInt("priority",3)==1){
            priority_text.setText(R.string.te94);
        }
        if(prefs.getInt("priority",3)==2){
            priority_text.setText(R.string.te96);
        }
        if(prefs.getInt("priority",3)==3){
            priority_text.setText(R.string.te95);
        }

        // On API 26 and up, the row for pattern 2 is hidden and the priority row with its divider
        // is shown. Below API 26 the reverse holds, so "priority" can only be changed on API 26
        // and up.
        if(Build.VERSION.SDK_INT >= 26){
            patternLayout2.setVisibility(View.GONE);
        }
        else{
            divider_line.setVisibility(View.GONE);
            priority_layout.setVisibility(View.GONE);
        }

        // When "notifi_pattern" is unset, it reads as 3 in this dialog's radio display, as in
        // the dark-theme and priority handlers. A value outside 1..4 leaves every radio image as
        // the layout sets it.
        if(prefs.getInt("notifi_pattern",3)==1){

            patternImage1.setImageResource(R.mipmap.radio_on);
            patternImage4.setImageResource(R.mipmap.radio_off);
            patternImage2.setImageResource(R.mipmap.radio_off);
            patternImage3.setImageResource(R.mipmap.radio_off);
        }

        if(prefs.getInt("notifi_pattern",3)==2){

            patternImage2.setImageResource(R.mipmap.radio_on);
            patternImage1.setImageResource(R.mipmap.radio_off);
            patternImage4.setImageResource(R.mipmap.radio_off);
            patternImage3.setImageResource(R.mipmap.radio_off);
        }  
        if(prefs.getInt("notifi_pattern",3)==3) {

            patternImage3.setImageResource(R.mipmap.radio_on);
            patternImage2.setImageResource(R.mipmap.radio_off);
            patternImage1.setImageResource(R.mipmap.radio_off);
            patternImage4.setImageResource(R.mipmap.radio_off);
        }
        if(prefs.getInt("notifi_pattern",3)==4) {

            patternImage3.setImageResource(R.mipmap.radio_off);
            patternImage2.setImageResource(R.mipmap.radio_off);
            patternImage1.setImageResource(R.mipmap.radio_off);
            patternImage4.setImageResource(R.mipmap.radio_on);
        }

        // Selects pattern 1: it writes the value and redraws all four radios so exactly one is on.
        // Stopping the service before starting it means that, unless something else keeps it
        // bound, the start creates a new instance rather than only sending another start to a
        // running one.
        patternLayout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("notifi_pattern",  1);
                    editor.apply();
                patternImage1.setImageResource(R.mipmap.radio_on);
                patternImage4.setImageResource(R.mipmap.radio_off);
                patternImage2.setImageResource(R.mipmap.radio_off);
                patternImage3.setImageResource(R.mipmap.radio_off);
                try{
                    getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                }catch(Exception e){
                    e.getStackTrace();
                }
                try{
                    getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                }catch(Exception e){
                    e.getStackTrace();
                }
            }
        });

            // Same sequence as pattern 1, but writing 4 and turning on the radio of the select1_2
            // row.
            patternLayout4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("notifi_pattern",  4);
                    editor.apply();
                    patternImage3.setImageResource(R.mipmap.radio_off);
                    patternImage2.setImageResource(R.mipmap.radio_off);
                    patternImage1.setImageResource(R.mipmap.radio_off);
                    patternImage4.setImageResource(R.mipmap.radio_on);
                    try{
                        getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                    try{
                        getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                }
            });

            // Same sequence for pattern 2. On API 26 and up its row is hidden, so it cannot be
            // tapped there.
            patternLayout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("notifi_pattern",  2);
                    editor.apply();
                    patternImage2.setImageResource(R.mipmap.radio_on);
                    patternImage1.setImageResource(R.mipmap.radio_off);
                patternImage4.setImageResource(R.mipmap.radio_off);
                    patternImage3.setImageResource(R.mipmap.radio_off);
                try{
                    getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                }catch(Exception e){
                    e.getStackTrace();
                }
                try{
                    getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                }catch(Exception e){
                    e.getStackTrace();
                }
            }
        });

        // Pattern 3 only stops the service and never starts it. The other handlers rely on this
        // value when they decide whether to restart the service.
        patternLayout3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("notifi_pattern",  3);
                    editor.apply();
                    patternImage3.setImageResource(R.mipmap.radio_on);
                    patternImage2.setImageResource(R.mipmap.radio_off);
                patternImage1.setImageResource(R.mipmap.radio_off);
                patternImage4.setImageResource(R.mipmap.radio_off);
                try{
                    getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                }catch(Exception e){
                    e.getStackTrace();
                }

            }
        });

            // Cycles the priority 1 → 2 → 3 → 1, showing te96, te95 and te94 in turn. Example:
            // unset reads as 3, so the first tap writes 1 and shows te94. A stored value outside
            // 1..3 matches no branch and is left unchanged.
            priority_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(prefs.getInt("priority",3)==1) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("priority", 2);
                        editor.apply();
                        priority_text.setText(R.string.te96);
                    }
                    else if(prefs.getInt("priority",3)==2) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("priority", 3);
                        editor.apply();
                        priority_text.setText(R.string.te95);
                    }
                    else if(prefs.getInt("priority",3)==3) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("priority", 1);
                        editor.apply();
                        priority_text.setText(R.string.te94);
                    }
                    // The service is restarted only when the pattern is not 3. An unset pattern
                    // reads as 3, so nothing is started.
                    if(prefs.getInt("notifi_pattern",3)!=3) {
                        try {
                            getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try{
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        }catch(Exception e){
                            e.getStackTrace();
                        }
                    }
                }
            });

            // Toggles "notifi_design" between 1 and 2; any other value is left unchanged. Unlike
            // the theme and priority handlers, this one always stops the service and starts it
            // again only when the pattern is not 3. Example: with the pattern unset, reading as 3,
            // the service is stopped and stays stopped.
            designLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(prefs.getInt("notifi_design",1)==1) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("notifi_design", 2);
                        editor.apply();
                        designText.setText(R.string.te90002);
                    }
                    else if(prefs.getInt("notifi_design",1)==2) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("notifi_design", 1);
                        editor.apply();
                        designText.setText(R.string.te90001);
                    }
                    try{
                        getActivity().stopService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                    try {
                        if(prefs.getInt("notifi_pattern",3)!=3) {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiService.class));
                        }
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                }
            });



            // The same Dialog object is now held in the static optionsDialog. The next build of
            // this dialog replaces it there.
            return optionsDialog;
        }
    }
}
