// Stand-in for the intro library io.github.alriza.materialintroscreen: the slide Fragment base.
// A slide supplies its view (onCreateView) and the colour resources of its background and of the
// button row. This stand-in has no permission requests: hasAnyPermissionsToGrant() is false and
// askForPermissions() does nothing unless a slide overrides them.
package io.github.alriza.materialintroscreen;

import androidx.fragment.app.Fragment;

public class SlideFragment extends Fragment {

    /** Colour resource id of the slide's background. */
    public int backgroundColor() {
        return android.R.color.holo_blue_dark;
    }

    /** Colour resource id of the button row while this slide is shown. */
    public int buttonsColor() {
        return android.R.color.holo_blue_light;
    }

    public boolean hasAnyPermissionsToGrant() {
        return false;
    }

    public void askForPermissions() {
    }

    /** True when the text can be shown on a button: not null and not empty. */
    public static boolean isNotNullOrEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
