/*
 * Tests MainIntroActivity for both detection modes. It pages through the slides with the forward
 * button, checking each slide's class and colours and that Back is ignored. It then checks what
 * ending the intro leaves behind. When the activity is destroyed, the intro-shown and
 * accessibility-pending flags are stored. PermissionAutobackService is stopped and started with
 * the mode and save extras, and the settings screen for the chosen mode is opened. A configuration
 * recreate must do none of this.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.github.alriza.materialintroscreen.SlideFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the activity reads and writes.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

    private ActivityController<MainIntroActivity> start(boolean byAccessibility) {
        prefs.edit().putBoolean("detect_by_accessibility", byAccessibility).commit();
        // The mode is committed before the activity is built, so it affects which slides are
        // shown.
        return Robolectric.buildActivity(MainIntroActivity.class).setup();
    }

    /** The stand-in's layout: pager above the button row (message button, forward button). */
    private static ViewGroup root(MainIntroActivity activity) {
        // The first child of the content frame: pager at index 0, button row at index 1.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static SlideFragment slide(ViewPager pager, int page) {
        return (SlideFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
    }

    private static int colour(View view) {
        // Both backgrounds must be plain colours, or the cast fails.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Destroys the intro as Android does after finish() and checks what it leaves behind. */
    private void assertEnds(ActivityController<MainIntroActivity> controller, boolean byAccessibility,
            String settingsAction) {
        // The stored flags, service calls and settings start are only checked after the activity
        // is destroyed.
        controller.pause().stop().destroy();
        assertTrue(prefs.getBoolean("intro_hyoujizumi", false));
        assertTrue(prefs.getBoolean("accessibility_settei_mati", false));
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        // The service is first stopped and then started again with new extras.
        assertEquals(PermissionAutobackService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
        Intent service = shadowApp.getNextStartedService();
        assertEquals(PermissionAutobackService.class.getName(), service.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails.
        assertEquals(byAccessibility, service.getBooleanExtra("detect_by_accessibility", !byAccessibility));
        assertTrue(service.getBooleanExtra("save", false));
        // Usage-stats mode opens usage access settings, and accessibility mode opens accessibility
        // settings.
        assertEquals(settingsAction, shadowApp.getNextStartedActivity().getAction());
    }

    @Test
    public void forwardButtonWalksTheSlidesInTheirColoursAndEndsTheIntro() {
        ActivityController<MainIntroActivity> controller = start(false);
        MainIntroActivity activity = controller.get();
        ViewPager pager = (ViewPager) root(activity).getChildAt(0);
        ViewGroup buttonRow = (ViewGroup) root(activity).getChildAt(1);
        Class<?>[] slides = {CustomSlideFragment.class, CustomSlide2Fragment.class,
                CustomSlide5Fragment.class, CustomSlide3bFragment.class};
        // Usage-stats mode shows four slides.
        assertEquals(slides.length, pager.getAdapter().getCount());

        // On each page, Back must not finish the activity. The forward button, child 1 of the row,
        // moves one page, and after the fourth press the activity finishes.
        for (int page = 0; page < slides.length; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertEquals(slides[page], slide(pager, page).getClass());
            assertEquals(activity.getColor(slide(pager, page).backgroundColor()), colour(root(activity)));
            assertEquals(activity.getColor(slide(pager, page).buttonsColor()), colour(buttonRow));
            activity.onBackPressed(); // ignored
            assertFalse(activity.isFinishing());
            buttonRow.getChildAt(1).performClick();
        }
        assertTrue(activity.isFinishing());
        assertEnds(controller, false, Settings.ACTION_USAGE_ACCESS_SETTINGS);
    }

    @Test
    public void accessibilityDetectionGetsTheAccessibilitySlideAndSettings() {
        ActivityController<MainIntroActivity> controller = start(true);
        // After a recreate, no intro flag is stored and no activity is started, so only a real
        // finish ends the intro.
        controller.recreate(); // a rotation does not end the intro
        assertFalse(prefs.contains("intro_hyoujizumi"));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        // In accessibility mode, page 3 is CustomSlide3Fragment instead of CustomSlide3bFragment.
        assertTrue(slide((ViewPager) root(controller.get()).getChildAt(0), 3) instanceof CustomSlide3Fragment);
        assertEnds(controller, true, Settings.ACTION_ACCESSIBILITY_SETTINGS);
    }
}
