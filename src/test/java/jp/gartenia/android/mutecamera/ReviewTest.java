/*
 * Checks the Review activity. Its star animation starts after a one-second delay and back is
 * ignored. Both buttons mark reviewzumi in the mute_camera preferences and finish; the second
 * button also opens the store page. open builds the activity through its full setup lifecycle.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    private static Review open() {
        return Robolectric.buildActivity(Review.class).setup().get();
    }

    /**
     * Reads the same preferences file Review writes, giving false when the key is missing.
     */
    private static boolean reviewDone(Review review) {
        return review.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS)
                .getBoolean("reviewzumi", false);
    }

    @Test
    public void starPlaysAfterOneSecondAndLaterMarksTheReviewDone() {
        Review review = open();
        LottieAnimationView star = review.findViewById(R.id.star);
        // review.xml names no animation file, so the test hands the view a minimal one.
        star.setComposition(LottieCompositionFactory.fromJsonStringSync(
                "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":60,\"w\":10,\"h\":10,\"layers\":[]}",
                null).getValue());
        // The star stays at frame 0 until idling the main looper for one second runs the delayed
        // start.
        assertEquals(0, star.getFrame());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(star.getFrame() > 0);

        // Back does not finish this screen.
        review.onBackPressed();
        assertFalse(review.isFinishing());

        review.findViewById(R.id.button1).performClick();
        assertTrue(reviewDone(review));
        assertTrue(review.isFinishing());
        // The first button only closes; no store page is opened.
        assertEquals(null, Shadows.shadowOf(review).getNextStartedActivity());
    }

    @Test
    public void rateMarksTheReviewDoneAndOpensTheStorePage() {
        Review review = open();
        review.findViewById(R.id.button2).performClick();
        assertTrue(reviewDone(review));
        Intent store = Shadows.shadowOf(review).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI carries this app's package id.
        assertEquals("market://details?id=jp.gartenia.android.mutecamera", store.getDataString());
        assertTrue(review.isFinishing());
    }
}
