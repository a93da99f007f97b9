/*
 * Shows the intro slides, with the last slide chosen by "detect_by_accessibility", and fades each
 * slide as it is swiped. When the activity ends for real, not on a configuration change, onDestroy
 * stores "accessibility_settei_mati" and "intro_hyoujizumi" as true. It then restarts
 * PermissionAutobackService with the mode and a "save" extra and opens the system settings screen
 * that mode needs. The back key does nothing, so the intro ends only through onFinish.
 */
package jp.gartenia.android.mutecamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import io.github.alriza.materialintroscreen.MaterialIntroActivity;
import io.github.alriza.materialintroscreen.animations.IViewTranslation;

public class MainIntroActivity extends MaterialIntroActivity {

    @Override
    public void onFinish() {
        super.onFinish();
        finish();
    }


    private SharedPreferences prefs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("mute_camera", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        enableSwipeEffects(true);

        getSlideTranslations().addTranslation(new IViewTranslation() {
            @Override
            public void translate(View view, float v) {
                // The swipe value v is used directly as alpha, so the fade follows the finger.
                view.setAlpha(v);
            }
        });

        addSlide(new CustomSlideFragment());
        addSlide(new CustomSlide2Fragment());


        addSlide(new CustomSlide5Fragment());

        // Accessibility mode, the default, gets CustomSlide3Fragment; the other mode gets
        // CustomSlide3bFragment.
        if (prefs.getBoolean("detect_by_accessibility", true)) {
            addSlide(new CustomSlide3Fragment());
        } else {
            addSlide(new CustomSlide3bFragment());
        }
    }

    /**
     * Runs when the intro ends. It marks the intro as shown and then opens the permission screen
     * the chosen detection mode needs. A configuration change, such as a rotation, does not end
     * the intro.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isChangingConfigurations()) {
            return;
        }

        try {
            prefs = getSharedPreferences("mute_camera", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

            SharedPreferences.Editor editor3 = prefs.edit();
            editor3.putBoolean("accessibility_settei_mati", true);
            editor3.putBoolean("intro_hyoujizumi", true);
            editor3.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            if (prefs.getBoolean("detect_by_accessibility", true)) {

                try {
                    // Stopping first means the start below creates the service afresh with these
                    // extras, rather than sending another command to a running instance.
                    stopService(new Intent(getApplicationContext(), PermissionAutobackService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    Intent nIntent = new Intent(getApplicationContext(), PermissionAutobackService.class);
                    nIntent.putExtra("detect_by_accessibility", true);
                    nIntent.putExtra("save", true);
                    nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(nIntent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                // Accessibility mode sends the user to the accessibility settings.
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } else {

                try {
                    stopService(new Intent(getApplicationContext(), PermissionAutobackService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    Intent nIntent = new Intent(getApplicationContext(), PermissionAutobackService.class);
                    nIntent.putExtra("detect_by_accessibility", false);
                    nIntent.putExtra("save", true);
                    nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(nIntent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                // The other mode relies on usage access, which DetectService's event query needs;
                // only this branch also adds CLEAR_TASK.
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

    }

}
