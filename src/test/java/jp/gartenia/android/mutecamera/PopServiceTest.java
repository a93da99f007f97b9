/*
 * Checks PopService's floating view. With overlay permission and pop_pattern 2, it adds one
 * application-overlay view showing the mute-on icon and removes it after destroy. Without the
 * permission, it stops itself and adds nothing. views reads the list held by Robolectric's window
 * manager shadow.
 */
package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withOverlayPermissionAddsPatternTwoViewAndRemovesItOnDestroy() {
        ShadowSettings.setCanDrawOverlays(true);
        // commit writes the pattern synchronously, so the value is in place before the service
        // starts.
        app.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS).edit().putInt("pop_pattern", 2).commit();
        ServiceController<PopService> controller = Robolectric.buildService(PopService.class).create().startCommand(0, 1);

        assertEquals(1, views().size());
        View view = views().get(0);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) view.getLayoutParams()).type);
        ImageView image = view.findViewById(R.id.quick_img);
        // Pattern 2 is expected to show the widget_mute_on mipmap; the shadow records which
        // resource id built the drawable.
        assertEquals(R.mipmap.widget_mute_on, shadowOf(image.getDrawable()).getCreatedFromResId());

        controller.destroy();
        // Removal is checked only after pending main-looper work up to 300 ms has run, not
        // straight after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(views().isEmpty());
    }

    @Test
    public void withoutOverlayPermissionStopsWithoutView() {
        ShadowSettings.setCanDrawOverlays(false);
        PopService service = Robolectric.buildService(PopService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(views().isEmpty());
    }

    private List<View> views() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Shadow.extract returns the Robolectric shadow of the window manager, whose getViews
        // lists views added and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }
}
