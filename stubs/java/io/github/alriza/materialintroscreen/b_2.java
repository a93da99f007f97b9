// Stand-in for the intro library io.github.alriza.materialintroscreen: the configuration of the
// extra button shown on one page (its text and its click listener).
package io.github.alriza.materialintroscreen;

import android.view.View;

public class b_2 {
    private final String text;
    private final View.OnClickListener listener;

    public b_2(String text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    /** The button's text. */
    public String b() {
        return text;
    }

    /** The button's click listener. */
    public View.OnClickListener a() {
        return listener;
    }
}
