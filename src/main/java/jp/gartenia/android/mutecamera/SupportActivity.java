/*
 * Hosts the support screen. Its rows open three dialog fragments (notes, privacy policy,
 * home-screen shortcuts), a share chooser, a pre-filled email with device details, the developer's
 * store search, and a back action. onCreate stores the application context in the static
 * appContext, which the static builders createMuteShortcut and createAppShortcut read, so they
 * rely on onCreate having run first. A receiver registered in onCreate and unregistered in
 * onDestroy finishes the screen when the system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS. Exits go
 * through the overridden finish, which turns off the closing animation.
 */
package jp.gartenia.android.mutecamera;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.LayoutRipple;

public class SupportActivity extends androidx.fragment.app.FragmentActivity {

    LinearLayout notesLayout;
    LinearLayout developerLayout;
    LinearLayout shortcutLayout;
    /**
     * Rebuilt on each contact-row click from the device model, the API level and, when found, the
     * app version.
     */
    String emailBody = null;
    /**
     * Stays null until onCreate creates it, and onDestroy unregisters this same instance.
     */
    CloseSystemDialogsReceiver closeDialogReceiver = null;
    LinearLayout backLayout;
    LinearLayout shareLayout;
    LinearLayout contactLayout;
    LinearLayout privacyLayout;
    /**
     * notesDialog and privacyPolicyDialog are static, so each holds the dialog built by the most
     * recent fragment of its kind. The close buttons dismiss whatever instance is stored there at
     * click time.
     */
    static Dialog notesDialog;
    static Dialog privacyPolicyDialog;
    private SharedPreferences preferences = null;
    /**
     * Set in onCreate and read by the static shortcut builders to resolve their icon resources.
     */
    static Context appContext;

    @SuppressLint("ValidFragment")
    public static class PrivacyPolicyDialogFragment extends androidx.fragment.app.DialogFragment {

        TextView closeButton;

        public PrivacyPolicyDialogFragment() {

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){

            getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
            privacyPolicyDialog = new Dialog(getActivity());
            // requestFeature has to come before setContentView, or the window throws. The
            // transparent background set below lets the layout's own shape show instead of the
            // default dialog frame.
            privacyPolicyDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            privacyPolicyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            privacyPolicyDialog.setContentView(R.layout.dialog_privacy_policy);
            privacyPolicyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            closeButton = privacyPolicyDialog.findViewById(R.id.dialog_button2);

            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    privacyPolicyDialog.dismiss();
                }
            });
            return privacyPolicyDialog;
        }
    }

    @SuppressLint("ValidFragment")
    public static class NotesDialogFragment extends androidx.fragment.app.DialogFragment {

        TextView closeButton;

        public NotesDialogFragment() {

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){

            getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

            notesDialog = new Dialog(getActivity());
            notesDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            notesDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            notesDialog.setContentView(R.layout.dialog_notes);
            notesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            closeButton = notesDialog.findViewById(R.id.dialog_button2);

            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    notesDialog.dismiss();
                }
            });
            return notesDialog;
        }
    }

    @SuppressLint("ValidFragment")
    public static class ShortcutDialogFragment extends androidx.fragment.app.DialogFragment {

        LayoutRipple muteShortcutButton;
        LayoutRipple appShortcutButton;

        public ShortcutDialogFragment() {

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){

            getActivity().getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
            // Unlike the other two fragments, this dialog is only a local variable, so nothing
            // outside onCreateDialog can reach it.
            Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            dialog.setContentView(R.layout.dialog_swipe_shortcut);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            muteShortcutButton = dialog.findViewById(R.id.button1);
            muteShortcutButton.setRippleSpeed(120);
            appShortcutButton = dialog.findViewById(R.id.button2);
            appShortcutButton.setRippleSpeed(120);

            muteShortcutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ShortcutManager shortcutManager = null;
                        // The manager is fetched from Android 7.1, but pinning is tried only from
                        // Android 8.0. On 7.1 the manager is left unused and the code goes on to
                        // the broadcast below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            shortcutManager = getContext().getSystemService(ShortcutManager.class);
                        }

                        // Every path inside this block returns, and so does the catch. The
                        // broadcast fallback therefore runs only below Android 8.0, and never
                        // after a pinning error.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (shortcutManager == null) {
                                return;
                            }
                            if (shortcutManager.isRequestPinShortcutSupported()) {
                                //ショートカットの実行内容
                                Intent intent2 = new Intent(getActivity().getApplicationContext(), Mute_short.class);
                                // The intent names Mute_short explicitly and carries ACTION_VIEW,
                                // because ShortcutInfo rejects a shortcut intent that has no
                                // action set.
                                intent2.setAction(Intent.ACTION_VIEW);
                                //ショートカット情報の設定
                                ShortcutInfo shortcutInfo = new ShortcutInfo
                                        .Builder(getContext(), "mute_shortcut")
                                        .setShortLabel(getString(R.string.te154))
                                        .setLongLabel(getString(R.string.te154))
                                        .setIcon(Icon.createWithResource(getContext(), R.mipmap.mute_short))
                                        .setIntent(intent2)
                                        .build();

                                //ショートカットの作成
                                shortcutManager.requestPinShortcut(shortcutInfo,null);

                            } else {
                                Toast.makeText(getContext(), "Pinned shortcuts are not supported!", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                    } catch (Exception  e) {
                        e.getStackTrace();
                        return;
                    }

                    //ここから下はAndroid7.1以下版
                    try {
                        // Legacy path: an explicit ACTION_VIEW intent to Mute_short is wrapped by
                        // createMuteShortcut into the launcher broadcast. The te35 toast follows
                        // the send without any confirmation that a launcher handled it.
                        Intent shortcut = new Intent(Intent.ACTION_VIEW);
                        shortcut.setClassName(getActivity().getApplicationContext(), Mute_short.class.getName());
                        getActivity().sendBroadcast(createMuteShortcut(getString(R.string.te154), shortcut));
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.te35), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });

            // Works like the mute button but uses App_short, the id app_shortcut, the label te156
            // and the app_short icon, with the same version split.
            appShortcutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    try {
                        ShortcutManager shortcutManager = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            shortcutManager = getContext().getSystemService(ShortcutManager.class);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (shortcutManager == null) {
                                return;
                            }
                            if (shortcutManager.isRequestPinShortcutSupported()) {
                                //ショートカットの実行内容
                                Intent intent2 = new Intent(getActivity().getApplicationContext(), App_short.class);
                                intent2.setAction(Intent.ACTION_VIEW);
                                //ショートカット情報の設定
                                ShortcutInfo shortcutInfo = new ShortcutInfo
                                        .Builder(getContext(), "app_shortcut")
                                        .setShortLabel(getString(R.string.te156))
                                        .setLongLabel(getString(R.string.te156))
                                        .setIcon(Icon.createWithResource(getContext(), R.mipmap.app_short))
                                        .setIntent(intent2)
                                        .build();

                                //ショートカットの作成
                                shortcutManager.requestPinShortcut(shortcutInfo,null);

                            } else {
                                Toast.makeText(getContext(), "Pinned shortcuts are not supported!", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                    } catch (Exception  e) {
                        e.getStackTrace();
                        return;
                    }

                    //ここから下はAndroid7.1以下
                    try {
                        Intent shortcut = new Intent(Intent.ACTION_VIEW);
                        shortcut.setClassName(getActivity().getApplicationContext(), App_short.class.getName());
                        getActivity().sendBroadcast(createAppShortcut(getString(R.string.te156), shortcut));
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.te35), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });
            return dialog;
        }
    }

    /**
     * Overridden so every finish call, including those from the back row and
     * CloseSystemDialogsReceiver, drops the closing transition. overridePendingTransition has to
     * follow super.finish to apply to this exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0); // アニメーションなし
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);     // タイトル除去
        setContentView(R.layout.support_activity);
        preferences = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
        backLayout = findViewById(R.id.back);
        shareLayout = findViewById(R.id.layout1);
        contactLayout  = findViewById(R.id.layout2);
        privacyLayout = findViewById(R.id.layout3);
        notesLayout = findViewById(R.id.layout00);
        developerLayout = findViewById(R.id.layout01);
        shortcutLayout = findViewById(R.id.layout010);
        // Stored during onCreate, before any click listener can fire, so the static shortcut
        // builders find a context when the shortcut dialog calls them.
        appContext = getApplicationContext();

        shortcutLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // All three dialog fragments are shown with the same tag, "dialog".
                    androidx.fragment.app.DialogFragment dialogFragment = new ShortcutDialogFragment();
                    dialogFragment.show(getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The shared text is the app name, a newline, and the store listing address
                    // for this package.
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=jp.gartenia.android.mutecamera");
                    intent.setType("text/plain");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(intent, getResources().getText(R.string.te300)));

                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        contactLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // getVersionName returns the static versionName, so a failed lookup yields
                    // whatever an earlier call stored, or null if none succeeded.
                    versionName = getVersionName(getApplicationContext());
                    // Exactly one of these two assignments runs. With a version found, the body is
                    // te88, the model, an "API: " line with the SDK level, and an "App Version: "
                    // line. With null, the version line is left out.
                    if (versionName != null) {
                        emailBody = getString(R.string.te88) + Build.MODEL + "\n" + "API: " + Build.VERSION.SDK_INT + "\nApp Version: " + versionName + "\n";
                    }
                    if (versionName == null) {
                        emailBody = getString(R.string.te88) + Build.MODEL + "\n" + "API: " + Build.VERSION.SDK_INT + "\n";
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    String[] sendto = {"support@mail.example"};
                    intent.putExtra(Intent.EXTRA_EMAIL, sendto);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, emailBody + "\n\n");
                    // The message/rfc822 type narrows the chooser, titled te89, to apps that
                    // handle email messages.
                    intent.setType("message/rfc822");
                    startActivity(Intent.createChooser(intent, getResources().getText(R.string.te89)));

                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    androidx.fragment.app.DialogFragment dialogFragment1 = new PrivacyPolicyDialogFragment();
                    dialogFragment1.show(getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        notesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    androidx.fragment.app.DialogFragment dialogFragment = new NotesDialogFragment();
                    dialogFragment.show(getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        developerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Opens the store search for the developer's publisher name in a new task. If
                    // no store app handles the URI, the exception is caught and nothing else
                    // happens.
                    Uri uri = Uri.parse("market://search?q=pub:Sample Publisher");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    SupportActivity.this.finish();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        try {
            // The system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS when, for example, the Home key is
            // pressed, and the receiver then finishes this screen.
            closeDialogReceiver = new CloseSystemDialogsReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(closeDialogReceiver, intentFilter);

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters the instance saved in onCreate. If registration failed there, this call
            // throws and the exception is caught here.
            unregisterReceiver(closeDialogReceiver);

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        try{
            // Runs on every resume, the first one included, so the flag reads false whenever this
            // screen is in front.
            SharedPreferences.Editor editor = preferences.edit();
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

    /**
     * Builds the legacy launcher broadcast. The target intent, the label and an icon resource
     * resolved through appContext go in as EXTRA_SHORTCUT_* extras under the INSTALL_SHORTCUT
     * action. appContext must already be set by onCreate.
     */
    static Intent createMuteShortcut(String shortcutName, Intent intent) {
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(appContext, R.mipmap.mute_short));
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        return shortcutIntent;
    }

    /**
     * Identical to createMuteShortcut except that it uses the app_short icon.
     */
    static Intent createAppShortcut(String shortcutName, Intent intent) {
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(appContext, R.mipmap.app_short));
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        return shortcutIntent;
    }

    /**
     * Static cache written by getVersionName; it keeps its last value across calls and across
     * activity instances.
     */
    static String versionName = null;

    /**
     * Looks up the package info of this package with flags 0 and stores its versionName. On any
     * exception the previous cached value is returned unchanged.
     */
    private static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.getStackTrace();
        }
        return versionName;
    }

    /**
     * An inner, non-static class, so it can finish the enclosing SupportActivity. It is registered
     * only for the close-system-dialogs action, and it finishes the screen on every broadcast it
     * receives.
     */
    public class CloseSystemDialogsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SupportActivity.this.finish();
        }
    }
}
