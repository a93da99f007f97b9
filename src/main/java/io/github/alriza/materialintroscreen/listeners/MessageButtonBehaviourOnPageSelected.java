/*
 * Picks what the shared message button shows each time a slide is selected. A slide with
 * permissions still to grant gets a "grant permissions" button that asks for them. Otherwise a
 * text and click listener stored for that page index are used. Otherwise the button fades out.
 * Permissions are checked first, so they win over a stored config at the same index. The button,
 * adapter and config array come from the caller; this class only reads the array and never changes
 * it.
 */
package io.github.alriza.materialintroscreen.listeners;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import io.github.alriza.materialintroscreen.MessageButtonBehaviour;
import io.github.alriza.materialintroscreen.R;
import io.github.alriza.materialintroscreen.SlideFragment;
import io.github.alriza.materialintroscreen.adapter.SlidesAdapter;

public class MessageButtonBehaviourOnPageSelected implements IPageSelectedListener {
    private Button messageButton;
    private SlidesAdapter adapter;
    /**
     * Keyed by page index; a missing index gives null from get, which hasMessageButtonBehaviour
     * checks for.
     */
    private SparseArray<MessageButtonBehaviour> messageButtonBehaviours;

    /**
     * Only references are held, so configs the caller puts in the array later are seen on later
     * page selections.
     */
    public MessageButtonBehaviourOnPageSelected(Button messageButton, SlidesAdapter adapter,
            SparseArray<MessageButtonBehaviour> messageButtonBehaviours) {
        this.messageButton = messageButton;
        this.adapter = adapter;
        this.messageButtonBehaviours = messageButtonBehaviours;
    }

    /**
     * True only when a config exists at this index and SlideFragment.isNotNullOrEmpty accepts its
     * text.
     */
    private boolean hasMessageButtonBehaviour(int index) {
        return this.messageButtonBehaviours.get(index) != null && SlideFragment.isNotNullOrEmpty(this.messageButtonBehaviours.get(index).getMessageButtonText());
    }

    @Override
    public void pageSelected(int index) {
        final SlideFragment screen = this.adapter.getItem(index);
        if (screen.hasAnyPermissionsToGrant()) {
            showMessageButton(screen);
            this.messageButton.setText(screen.getActivity().getString(R.string.grant_permissions));
            // The listener captures this call's screen, so a tap asks for permissions on the slide
            // that was selected when the button was set up.
            this.messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    screen.askForPermissions();
                }
            });
        } else if (hasMessageButtonBehaviour(index)) {
            // Reached only when the slide has no permissions to grant; the text and the listener
            // both come from the same config at this index.
            showMessageButton(screen);
            this.messageButton.setText(this.messageButtonBehaviours.get(index).getMessageButtonText());
            this.messageButton.setOnClickListener(this.messageButtonBehaviours.get(index).getClickListener());
        } else if (this.messageButton.getVisibility() != View.INVISIBLE) {
            // Runs only when the button is not already INVISIBLE, so moving between two slides
            // without a button does not replay the fade; a GONE button also ends up INVISIBLE
            // here.
            this.messageButton.startAnimation(AnimationUtils.loadAnimation(screen.getContext(),
                    android.R.anim.fade_out));
            this.messageButton.setVisibility(View.INVISIBLE);
        }
    }

    private void showMessageButton(SlideFragment screen) {
        // Fading in only from another state keeps the animation from restarting. When
        // screen.getActivity() is null the button still shows, just without the fade.
        if (this.messageButton.getVisibility() != View.VISIBLE) {
            this.messageButton.setVisibility(View.VISIBLE);
            if (screen.getActivity() != null) {
                this.messageButton.startAnimation(AnimationUtils.loadAnimation(screen.getActivity(),
                        android.R.anim.fade_in));
            }
        }
    }
}
