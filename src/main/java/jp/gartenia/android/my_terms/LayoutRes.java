package jp.gartenia.android.my_terms;

import jp.gartenia.android.mutecamera.R;

/**
 * The layouts of this module, as the app's aapt-made R holds them.
 */
public final class LayoutRes {
    public static final int myterms_privacy_activity_new = R.layout.myterms_privacy_activity_new;
    public static final int myterms_terms_activity = R.layout.myterms_terms_activity;
}
