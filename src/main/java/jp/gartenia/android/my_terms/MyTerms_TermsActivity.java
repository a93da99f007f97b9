/*
 * Asks the user to accept the terms before the app can be used. The accept button stays disabled
 * until the checkbox is ticked. Accepting stores terms_accept as true in the "app" preferences and
 * relaunches the app through its launch intent. The underlined privacy and terms links open
 * MyTerms_PrivacyActivityNew with the matching URL, and the app name and both URLs come from this
 * activity's intent extras.
 */
package jp.gartenia.android.my_terms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MyTerms_TermsActivity extends AppCompatActivity {

    TextView titleText;
    TextView privacyText;
    TextView termsText;
    CheckBox checkBox;
    TextView bottomText;
    LinearLayout acceptButton;
    LinearLayout explanationLayout;
    LinearLayout bottomButtons;
    MyTerms_TermsActivity activity;
    String appName = "";
    String termsUrl = "", privacyUrl="";
    /**
     * Assigned in onCreate before any listener is attached, so acceptAndRestart depends on
     * onCreate having run.
     */
    static SharedPreferences prefs;

    /**
     * Runs after each click on the checkbox, when isChecked already shows the new state. While it
     * is ticked the hint text is hidden and the button is enabled with the other background; while
     * unticked, the reverse.
     */
    private void updateAcceptButton(View view) {
        if(checkBox.isChecked()){
            bottomText.setVisibility(View.INVISIBLE);
            acceptButton.setBackgroundResource(R.drawable.myterms_ripple3);
            acceptButton.setEnabled(true);
        } else {
            bottomText.setVisibility(View.VISIBLE);
            acceptButton.setBackgroundResource(R.drawable.myterms_ripple4);
            acceptButton.setEnabled(false);
        }
    }

    private void acceptAndRestart() {
        // apply writes to disk in the background, but the in-memory value changes at once, so the
        // relaunched app in this process already reads true.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("terms_accept", true);
        editor.apply();
        //アプリを起動し直す
        Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(i);
        //現在のActivityを終了
        finish();
    }

    private void acceptAfterDelay(View view) {
        // The zero delay runs the accept step after the click handling returns.
        new Handler().postDelayed(() -> {
            acceptAndRestart();
        }, 0);
    }

    private void openPrivacy(View view) {
        // 画面遷移
        try {
            Intent intent = new Intent(getApplicationContext(), MyTerms_PrivacyActivityNew.class);
            // Only privacy_url is set, so the viewer's isTerms stays false and it shows the
            // privacy page.
            intent.putExtra("privacy_url", privacyUrl);
            // The viewer opens in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void openTerms(View view) {
        // 画面遷移
        try {
            Intent intent = new Intent(getApplicationContext(), MyTerms_PrivacyActivityNew.class);
            // Setting terms to true makes the viewer load terms_url under the terms header.
            intent.putExtra("terms", true);
            intent.putExtra("terms_url", termsUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        //ステータスバーを透明に

        ActivityHelper.prepare(getApplicationContext(), activity);

        setContentView(R.layout.myterms_terms_activity);

        prefs = getSharedPreferences(
                "app", Context.MODE_MULTI_PROCESS);

        try {
            Intent intent = getIntent();
            // A missing extra returns null and replaces the empty default.
            appName = intent.getStringExtra("app_name");
            termsUrl = intent.getStringExtra("terms_url");
            privacyUrl = intent.getStringExtra("privacy_url");
        } catch (Exception e) {
            e.getStackTrace();
        }

        explanationLayout = findViewById(R.id.setsumei);

        titleText = findViewById(R.id.text1);
        titleText.setText(appName);

        checkBox = findViewById(R.id.check_box);

        bottomText = findViewById(R.id.bottom_text);

        bottomButtons = findViewById(R.id.bottom_buttons);

        acceptButton = findViewById(R.id.clear_button);

        // The button starts disabled with the same background that updateAcceptButton gives an
        // unticked box.
        acceptButton.setBackgroundResource(R.drawable.myterms_ripple4);

        acceptButton.setEnabled(false);

        checkBox.setOnClickListener(this::updateAcceptButton);

        acceptButton.setOnClickListener(this::acceptAfterDelay);

        privacyText = findViewById(R.id.privacy);
        termsText = findViewById(R.id.terms);

        // OR-ing in the underline flag keeps the text's existing paint flags.
        privacyText.setPaintFlags(privacyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsText.setPaintFlags(termsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        privacyText.setOnClickListener(this::openPrivacy);
        termsText.setOnClickListener(this::openTerms);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
