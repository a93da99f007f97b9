/*
 * Callback interface with two no-argument hooks, one for dismissal and one for an action.
 */
package jp.gartenia.android.mutecamera;

public interface ShortcutActionListener {
	public void onDismiss();
	public void onAction();
}
