/*
 * Shows a rating prompt. Its text is filled with the app name, and a star animation starts one
 * second after creation. Both buttons write "reviewzumi" as true into the shared "mute_camera"
 * preferences and then close the screen. The rate button also tries to open the store page for
 * this package in between. Back presses are swallowed, so a button is the only way out.
 */
package jp.gartenia.android.mutecamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.gc.materialdesign.views.LayoutRipple;

public class Review extends androidx.fragment.app.FragmentActivity{

    LayoutRipple laterButton = null;
    LayoutRipple rateButton = null;
    private SharedPreferences preferences = null;
    SharedPreferences.Editor editor;
    LottieAnimationView starAnimation;
    TextView descriptionText;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
        requestWindowFeature(Window.FEATURE_NO_TITLE);     // タイトル除去
        setContentView(R.layout.review);
        preferences = getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
        laterButton = findViewById(R.id.button1);
        rateButton = findViewById(R.id.button2);
        LinearLayout laterLayout = findViewById(R.id.layout1);
        LinearLayout rateLayout = findViewById(R.id.layout2);
        starAnimation = findViewById(R.id.star);

        descriptionText = findViewById(R.id.setsumei);
        // te603 is a format string, and the app name is passed as its first argument.
        descriptionText.setText(getString(R.string.te603,getString(R.string.app_name)));

            // The Handler is created on the main thread in onCreate, so the Runnable runs there
            // after 1000 ms. Its own try is needed because the outer try has long returned by the
            // time playAnimation runs.
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        starAnimation.playAnimation();
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                }
            }, 1000);

            laterButton.setRippleSpeed(120);
            rateButton.setRippleSpeed(120);

            laterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Both buttons write the same flag, so choosing later records the same value
                    // as rating does.
                    editor = preferences.edit();
                    editor.putBoolean("reviewzumi", true);
                    editor.apply();
                    Review.this.finish();
                }
            });

            rateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    editor = preferences.edit();
                    editor.putBoolean("reviewzumi", true);
                    editor.apply();
                    try {
                        // The market: URI is built from the running package name, and
                        // FLAG_ACTIVITY_NEW_TASK opens the store in its own task. If nothing
                        // handles the URI, the exception is caught and the prompt still finishes
                        // below.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch(Exception e){
                        e.getStackTrace();
                    }
                    Review.this.finish();
                }
            });
        }catch(Exception e){
            e.getStackTrace();
        }
    }

    /**
     * The body is empty and does not call super, so pressing Back does not close this activity.
     */
    @Override
    public void onBackPressed(){

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
