/*
 * Clears the window's translucent status flag, makes the navigation bar transparent and lays
 * content out behind both system bars. Any exception thrown on the way is caught inside prepare,
 * so it does not reach the caller.
 */
package jp.gartenia.android.my_terms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up shared by this module's screens, run before setContentView.
 */
public class ActivityHelper {

    public static void prepare(Context context, Activity activity) {
        try {
            Window w = activity.getWindow();
            WindowManager.LayoutParams attrs = w.getAttributes();
            // Clears only the translucent-status bit and keeps every other flag; the change takes
            // effect when setAttributes writes the attributes back.
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            w.setNavigationBarColor(Color.TRANSPARENT);
            w.setAttributes(attrs);
            // The LAYOUT_* flags extend content under the status and navigation bars without
            // hiding them; LAYOUT_STABLE keeps the reported insets fixed.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            w.getDecorView().setSystemUiVisibility(flags);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
