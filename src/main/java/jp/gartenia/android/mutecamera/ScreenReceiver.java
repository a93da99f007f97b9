package jp.gartenia.android.mutecamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered at run time by DetectService: the screen going off stops its polling (onDismiss),
 * the screen coming on restarts it (onAction).
 */
public class ScreenReceiver extends BroadcastReceiver {

    private final ShortcutActionListener listener;

    public ScreenReceiver(ShortcutActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action does nothing. A null action matches neither branch, because equals is
        // called on the constant.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onDismiss();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            listener.onAction();
        }
    }
}
