// Stand-in for the intro library io.github.alriza.materialintroscreen: the configuration of the
// extra button shown on one page (its text and its click listener).
package io.github.alriza.materialintroscreen;

import android.view.View;

public class MessageButtonBehaviour {
    private final String text;
    private final View.OnClickListener listener;

    public MessageButtonBehaviour(String text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public String getMessageButtonText() {
        return text;
    }

    public View.OnClickListener getClickListener() {
        return listener;
    }
}
