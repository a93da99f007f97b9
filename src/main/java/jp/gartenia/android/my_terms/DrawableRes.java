package jp.gartenia.android.my_terms;

import jp.gartenia.android.mutecamera.R;

/**
 * The drawables of this module (accept button enabled / disabled), as the app's aapt-made R
 * holds them.
 */
public final class DrawableRes {
    public static final int myterms_ripple3 = R.drawable.myterms_ripple3;
    public static final int myterms_ripple4 = R.drawable.myterms_ripple4;
}
