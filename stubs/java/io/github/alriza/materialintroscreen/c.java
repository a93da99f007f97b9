// Stand-in for the intro library io.github.alriza.materialintroscreen: its anim R class,
// pointing at the platform's fade animations.
package io.github.alriza.materialintroscreen;

public final class c {
    public static final int fade_in = android.R.anim.fade_in;
    public static final int fade_out = android.R.anim.fade_out;

    private c() {
    }
}
