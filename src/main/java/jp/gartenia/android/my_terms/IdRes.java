package jp.gartenia.android.my_terms;

import jp.gartenia.android.mutecamera.R;

/**
 * The view ids of this module's layouts, as the app's aapt-made R holds them.
 */
public final class IdRes {
    public static final int webview = R.id.webview;
    public static final int arrow_back = R.id.arrow_back;
    public static final int header_text = R.id.header_text;
    public static final int icon = R.id.icon;
    public static final int setsumei = R.id.setsumei;
    public static final int text1 = R.id.text1;
    public static final int check_box = R.id.check_box;
    public static final int bottom_text = R.id.bottom_text;
    public static final int bottom_buttons = R.id.bottom_buttons;
    public static final int clear_button = R.id.clear_button;
    public static final int privacy = R.id.privacy;
    public static final int terms = R.id.terms;
}
