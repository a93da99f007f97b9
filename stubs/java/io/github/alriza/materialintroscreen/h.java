// Stand-in for the intro library io.github.alriza.materialintroscreen: its string R class,
// pointing at the app's own string resource of the same name.
package io.github.alriza.materialintroscreen;

public final class h {
    public static final int grant_permissions = jp.gartenia.android.mutecamera.R.string.grant_permissions;

    private h() {
    }
}
