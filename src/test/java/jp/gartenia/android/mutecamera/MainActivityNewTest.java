/*
 * Launches MainActivityNew once with empty preferences. It checks the defaults written to
 * "mute_camera": mute_method 1, usage-stats detection, delay_time 3 and the light theme. It also
 * checks that MainIntroActivity is started and that the container shows MuteCameraFragment as the
 * Home tab.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNewTest {

    @Test
    public void firstStartWritesDefaultsStartsIntroAndShowsHomeTab() {
        MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).setup().get();

        SharedPreferences prefs = activity.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
        assertEquals(1, prefs.getInt("mute_method", -1));
        assertFalse(prefs.getBoolean("detect_by_accessibility", true));
        assertEquals(3, prefs.getInt("delay_time", -1));
        assertTrue(prefs.getBoolean("app_theme_light", false));

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainIntroActivity.class.getName(), started.getComponent().getClassName());

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof MuteCameraFragment);
    }
}
