package io.github.alriza.materialintroscreen.listeners.click;

import android.view.View;

import io.github.alriza.materialintroscreen.MaterialIntroActivity;
import io.github.alriza.materialintroscreen.animations.ViewTranslationWrapper;

/**
 * Forward button: the translation wrapper hears the click first, then the activity moves forward.
 */
public class ForwardClickListener implements View.OnClickListener {
    private final MaterialIntroActivity activity;
    private final ViewTranslationWrapper translationWrapper;

    public ForwardClickListener(MaterialIntroActivity activity, ViewTranslationWrapper translationWrapper) {
        this.activity = activity;
        this.translationWrapper = translationWrapper;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the activity's moveForward(), so it acts while the state is
        // still as it was before moveForward().
        this.translationWrapper.forwardClicked();
        this.activity.moveForward();
    }
}
