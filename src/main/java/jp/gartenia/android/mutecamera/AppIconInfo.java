/*
 * Holds one app's icon, display label and package name as public fields, set by the constructor.
 */
package jp.gartenia.android.mutecamera;

import android.graphics.drawable.Drawable;

public class AppIconInfo {

    public Drawable icon = null;
    public String label = null;
    public String packageName = null;

    public AppIconInfo(Drawable ic, String lb, String pkg) {
        icon = ic;
        label = lb;
        packageName = pkg;
    }

}
