package jp.gartenia.android.my_terms;

import jp.gartenia.android.mutecamera.R;

/**
 * The strings of this module, as the app's aapt-made R holds them.
 */
public final class StringRes {
    public static final int my_terms_1 = R.string.my_terms_1;
    public static final int my_terms_2 = R.string.my_terms_2;
}
