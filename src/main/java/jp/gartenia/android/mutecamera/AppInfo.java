/*
 * Holds one app's icon, label, package name and a checked flag; toggleChecked flips the flag in
 * place, so calls alternate it.
 */
package jp.gartenia.android.mutecamera;

import android.graphics.drawable.Drawable;

public class AppInfo {

    public Drawable icon = null;
    public String label = null;
    public boolean checked = false;
    public String packageName = null;

    public AppInfo(Drawable ic, String lb, boolean ch, String pkg) {
        icon = ic;
        label = lb;
        checked = ch;
        packageName = pkg;
    }

    public void toggleChecked() {

        checked = !checked;

    }

}
