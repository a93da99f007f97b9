package jp.gartenia.android.my_terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import jp.gartenia.android.mutecamera.MainActivityNew;
import jp.gartenia.android.mutecamera.R;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    private static final String TERMS = "https://example.com/terms";
    private static final String PRIVACY = "https://example.com/privacy";

    private static MyTerms_TermsActivity openTerms() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTerms_TermsActivity.class)
                .putExtra("app_name", "Mute Camera").putExtra("terms_url", TERMS)
                .putExtra("privacy_url", PRIVACY);
        return Robolectric.buildActivity(MyTerms_TermsActivity.class, intent).setup().get();
    }

    @Test
    public void tickingTheBoxEnablesAcceptWhichStoresItAndRestartsTheApp() {
        MyTerms_TermsActivity terms = openTerms();
        assertEquals("Mute Camera", ((TextView) terms.findViewById(R.id.text1)).getText().toString());
        View accept = terms.findViewById(R.id.clear_button);
        View hint = terms.findViewById(R.id.bottom_text);
        assertFalse(accept.isEnabled());

        for (boolean ticked : new boolean[] {true, false, true}) {
            terms.findViewById(R.id.check_box).performClick();
            assertEquals(ticked, accept.isEnabled());
            assertEquals(ticked ? View.INVISIBLE : View.VISIBLE, hint.getVisibility());
        }

        accept.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(terms.getSharedPreferences("app", Context.MODE_MULTI_PROCESS)
                .getBoolean("terms_accept", false));
        Intent restart = Shadows.shadowOf(terms).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), restart.getComponent().getClassName());
        assertTrue(terms.isFinishing());
    }

    /** Clicks a link on the terms screen and opens the viewer with the intent it started. */
    private static MyTerms_PrivacyActivityNew follow(int link, int header, String url) {
        MyTerms_TermsActivity terms = openTerms();
        terms.findViewById(link).performClick();
        Intent started = Shadows.shadowOf(terms).getNextStartedActivity();
        MyTerms_PrivacyActivityNew viewer = Robolectric.buildActivity(
                MyTerms_PrivacyActivityNew.class, started).setup().get();
        assertEquals(terms.getString(header),
                ((TextView) viewer.findViewById(R.id.header_text)).getText().toString());
        assertEquals(url, Shadows.shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl());
        return viewer;
    }

    @Test
    public void linksOpenTheirPageInTheViewerWhichArrowBackCloses() {
        follow(R.id.terms, R.string.my_terms_1, TERMS);
        MyTerms_PrivacyActivityNew viewer = follow(R.id.privacy, R.string.my_terms_2, PRIVACY);
        viewer.findViewById(R.id.arrow_back).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(viewer.isFinishing());
    }
}
