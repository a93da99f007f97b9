// Stand-in for the intro library io.github.alriza.materialintroscreen: the slide Fragment base.
// A slide supplies its view (onCreateView) and the colour resources of its background and of the
// button row. This stand-in has no permission requests: q0() is false and l0() does nothing
// unless a slide overrides them.
package io.github.alriza.materialintroscreen;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class j extends Fragment {

    /** Colour resource id of the slide's background. */
    public int m0() {
        return android.R.color.holo_blue_dark;
    }

    /** Colour resource id of the button row while this slide is shown. */
    public int n0() {
        return android.R.color.holo_blue_light;
    }

    /** True while the slide still has permissions to ask for. */
    public boolean q0() {
        return false;
    }

    /** Asks for the slide's permissions (run by the button when q0() is true). */
    public void l0() {
    }

    /** The activity the slide is attached to, or null. */
    public FragmentActivity f() {
        return getActivity();
    }

    /** The context the slide is attached to, or null. */
    public Context m() {
        return getContext();
    }

    /** True when the text can be shown on a button: not null and not empty. */
    public static boolean b(String text) {
        return text != null && !text.isEmpty();
    }
}
