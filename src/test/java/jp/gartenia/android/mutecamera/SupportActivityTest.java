/*
 * Checks SupportActivity's rows. Share and mail open choosers around ACTION_SEND intents, two rows
 * open dialogs that their second button closes, one row opens a market search, one pins the mute
 * and app shortcuts, and back finishes. It reuses click, clickInDialog and dialog from
 * MainActivityTest, while chosen unwraps the inner intent of a chooser.
 */
package jp.gartenia.android.mutecamera;

import static jp.gartenia.android.mutecamera.MainActivityTest.click;
import static jp.gartenia.android.mutecamera.MainActivityTest.clickInDialog;
import static jp.gartenia.android.mutecamera.MainActivityTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    /**
     * Runs the full setup lifecycle; each test builds its own activity.
     */
    private static SupportActivity start() {
        return Robolectric.buildActivity(SupportActivity.class).setup().get();
    }

    /** The intent inside the chooser started by tapping the row. */
    private static Intent chosen(SupportActivity a, int row) {
        // The intent returned by click is treated as the chooser.
        Intent chooser = click(a, row);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void shareAndMailOpenChoosers() {
        SupportActivity a = start();
        Intent share = chosen(a, R.id.layout1);
        assertEquals("text/plain", share.getType());
        // The share text must end with a newline followed by the store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("\nhttps://play.google.com/store/apps/details?id=jp.gartenia.android.mutecamera"));

        Intent mail = chosen(a, R.id.layout2);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body must begin with the te88 label, the device model and the API level, in
        // that order.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith(a.getString(R.string.te88) + Build.MODEL + "\nAPI: " + Build.VERSION.SDK_INT));
    }

    @Test
    public void privacyPolicyAndNotesDialogsOpenAndClose() {
        SupportActivity a = start();
        click(a, R.id.layout3);
        assertTrue(dialog(a) instanceof SupportActivity.PrivacyPolicyDialogFragment);
        clickInDialog(a, R.id.dialog_button2);
        // The dialog is read through the static field on SupportActivity.
        assertFalse(SupportActivity.privacyPolicyDialog.isShowing());

        click(a, R.id.layout00);
        assertTrue(dialog(a) instanceof SupportActivity.NotesDialogFragment);
        clickInDialog(a, R.id.dialog_button2);
        assertFalse(SupportActivity.notesDialog.isShowing());
    }

    @Test
    public void otherAppsOpensPublisherSearch() {
        Intent market = click(start(), R.id.layout01);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pub:Sample Publisher", market.getData().toString());
    }

    @Test
    public void shortcutDialogPinsMuteAndAppShortcuts() {
        SupportActivity a = start();
        click(a, R.id.layout010);
        clickInDialog(a, R.id.button1);
        clickInDialog(a, R.id.button2);

        assertPinnedMuteAndAppShortcuts(a);
    }

    /**
     * Package-visible and static so other tests can reuse it; unlike the loop in OtherTabTest, it
     * expects the manager to list mute_shortcut before app_shortcut.
     */
    static void assertPinnedMuteAndAppShortcuts(android.app.Activity a) {
        List<ShortcutInfo> pinned = a.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(2, pinned.size());
        assertEquals("mute_shortcut", pinned.get(0).getId());
        assertEquals(Mute_short.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
        assertEquals("app_shortcut", pinned.get(1).getId());
        assertEquals(App_short.class.getName(), pinned.get(1).getIntent().getComponent().getClassName());
    }

    @Test
    public void backFinishes() {
        SupportActivity a = start();
        click(a, R.id.back);
        assertTrue(a.isFinishing());
    }
}
