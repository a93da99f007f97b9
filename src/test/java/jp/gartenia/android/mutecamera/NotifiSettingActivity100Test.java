/*
 * Launches the activity through setup() and checks that it opens the system settings for this
 * app's "my_channel_id_0111111" notification channel right away and then finishes itself. The
 * channel and the package are passed through the provider's extra keys.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NotifiSettingActivity100Test {

    @Test
    public void opensTheChannelSettingsAndFinishes() {
        NotifiSettingActivity100 activity = Robolectric.buildActivity(NotifiSettingActivity100.class).setup().get();

        // The first queued activity start must be this settings intent.
        Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals("my_channel_id_0111111", settings.getStringExtra("android.provider.extra.CHANNEL_ID"));
        assertEquals(activity.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertTrue(activity.isFinishing());
    }
}
