/*
 * Shows either the terms of use or the privacy policy in a WebView, chosen by the extras in the
 * starting intent. When the boolean extra "terms" is true, the terms header is shown and the URL
 * comes from "terms_url". When it is false or absent, the privacy header and "privacy_url" are
 * used. MyTerms_TermsActivity starts this screen with one of these two sets of extras, and the
 * back arrow closes it.
 */
package jp.gartenia.android.my_terms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MyTerms_PrivacyActivityNew extends AppCompatActivity {

    ImageView icon;
    TextView headerText;
    ImageButton arrowBack;
    MyTerms_PrivacyActivityNew activity;
    boolean isTerms = false;
    WebView webView;
    /**
     * onCreate overwrites these with getStringExtra, so a missing extra leaves null rather than
     * the empty default.
     */
    String termsUrl="", privacyUrl="";
    static SharedPreferences prefs;

    private void finishDelayed(View view) {
        // A zero delay still puts finish on the main thread's queue, so it runs after the click
        // handling returns, not inside it.
        new Handler().postDelayed(this::finish, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();
            isTerms = intent.getBooleanExtra("terms", false);
            termsUrl = intent.getStringExtra("terms_url");
            privacyUrl = intent.getStringExtra("privacy_url");
        } catch (Exception e) {
            e.getStackTrace();
        }

        activity = this;

        ActivityHelper.prepare(getApplicationContext(), activity);

        setContentView(R.layout.myterms_privacy_activity_new);

        // The legacy multi-process mode, so other processes reread the same "app" file.
        prefs = getSharedPreferences(
                "app", Context.MODE_MULTI_PROCESS);

        webView = findViewById(R.id.webview);

        arrowBack = findViewById(R.id.arrow_back);

        arrowBack.setOnClickListener(this::finishDelayed);

        headerText = findViewById(R.id.header_text);

        icon = findViewById(R.id.icon);

        icon.setVisibility(View.GONE);

        try {

            // A plain WebViewClient keeps followed links inside this WebView instead of handing
            // them to another app.
            webView.setWebViewClient(new WebViewClient());

            // For example, when openPrivacy starts this screen it sets only privacy_url, so
            // isTerms stays false and the privacy page loads.
            if (!isTerms) {
                headerText.setText(getString(R.string.my_terms_2));
                webView.loadUrl(privacyUrl);
            } else {
                headerText.setText(getString(R.string.my_terms_1));
                webView.loadUrl(termsUrl);
            }

        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
