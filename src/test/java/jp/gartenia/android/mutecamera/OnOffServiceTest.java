package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class OnOffServiceTest {

    @Test
    public void startClosesSystemDialogsTogglesAndStopsItself() {
        Application app = RuntimeEnvironment.getApplication();
        // On this host the toggle stops at the native library's first hidden value with the
        // RemoteException that the service catches; the service then stops itself.
        OnOffService service = Robolectric.buildService(OnOffService.class,
                new Intent(app, OnOffService.class)).create().startCommand(0, 1).get();
        // The close-dialogs broadcast has to be the first one recorded; anything the service
        // broadcasts before it would move it off index 0 and fail here.
        Intent closed = Shadows.shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, closed.getAction());
        // isStoppedBySelf shows that stopSelf still ran even though the toggle ended early.
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }
}
