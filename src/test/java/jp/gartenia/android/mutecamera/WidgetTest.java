package jp.gartenia.android.mutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.view.View;

import com.android.internal.appwidget.IAppWidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application app;
    private ShadowApplication shadowApp;
    private SharedPreferences prefs;
    /** The views the service last pushed with updateAppWidget(ComponentName, RemoteViews). */
    private RemoteViews pushed;
    private Class<? extends Service> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = Shadows.shadowOf(app);
        prefs = app.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
        // The shadow leaves AppWidgetManager without its service, so the by-provider update would
        // be dropped; this stand-in service records it.
        IAppWidgetService stand = (IAppWidgetService) Proxy.newProxyInstance(
                IAppWidgetService.class.getClassLoader(), new Class<?>[]{IAppWidgetService.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("updateAppWidgetProvider")) pushed = (RemoteViews) args[1];
                    return null;
                });
        ReflectionHelpers.setField(AppWidgetManager.getInstance(app), "mService", stand);
    }

    /** Places the widget; its provider's update must start the service, which is then run. */
    private View place(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Service> service) {
        this.service = service;
        Shadows.shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
        return run(shadowApp.getNextStartedService());
    }

    /** Taps the widget: its PendingIntent must start the widget service again, which is run. */
    private View tap(View widget) {
        widget.findViewById(R.id.widgetview).performClick();
        Intent tapped = shadowApp.getNextStartedService();
        assertNotNull("the tap reached no service", tapped);
        return run(tapped);
    }

    /** Runs the widget service with the intent it was started with and applies the views it pushed. */
    private View run(Intent intent) {
        assertEquals(service.getName(), intent.getComponent().getClassName());
        pushed = null;
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        assertNotNull(pushed);
        return pushed.apply(app, new FrameLayout(app));
    }

    private void usageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        Shadows.shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                app.getPackageName(), mode);
    }

    private int icon(View widget) {
        ImageView image = widget.findViewById(R.id.ImageViewId);
        return Shadows.shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void muteWidgetShowsMuteStateAndTapStartsOnOffService() {
        prefs.edit().putBoolean("mastermuting", true).commit();
        View widget = place(WidgetProvider.class, R.layout.main, WidgetService.class);
        assertEquals(R.mipmap.widget_mute_on, icon(widget));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(Shadows.shadowOf(nm).getNotification(999));

        widget = tap(widget);
        assertEquals(OnOffService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(R.mipmap.widget_mute_off, icon(widget));
    }

    @Test
    public void perAppWidgetTapTurnsAppBetsuOffAndStopsDetectService() {
        prefs.edit().putBoolean("detect_by_accessibility", false).commit();
        View widget = place(WidgetProvider2.class, R.layout.main2, WidgetService2.class);
        assertEquals(R.mipmap.widget_app_on, icon(widget));

        widget = tap(widget);
        assertEquals(app.getString(R.string.te200002), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("app_betsu", true));
        assertEquals(DetectService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(R.mipmap.widget_app_off, icon(widget));
    }

    @Test
    public void perAppWidgetTapTurnsOnOnlyWithThePermissionOfTheMethod() {
        prefs.edit().putBoolean("app_betsu", false).putBoolean("detect_by_accessibility", false).commit();
        usageAccess(AppOpsManager.MODE_DEFAULT); // as on a device before the user grants it
        View widget = place(WidgetProvider2.class, R.layout.main2, WidgetService2.class);
        assertEquals(R.mipmap.widget_app_off, icon(widget));

        // Usage-stats method, no usage access: only the toast.
        widget = tap(widget);
        assertEquals(app.getString(R.string.te200000), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("app_betsu", true));
        assertNull(shadowApp.getNextStartedService());

        // With usage access: on, and DetectService started.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        widget = tap(widget);
        assertEquals(app.getString(R.string.te200001), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("app_betsu", false));
        assertEquals(DetectService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(R.mipmap.widget_app_on, icon(widget));

        // Accessibility method, service not enabled: only the toast; enabled: on, nothing started.
        prefs.edit().putBoolean("app_betsu", false).putBoolean("detect_by_accessibility", true).commit();
        widget = tap(widget);
        assertEquals(app.getString(R.string.te200000), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("app_betsu", true));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + Access.class.getName());
        widget = tap(widget);
        assertEquals(app.getString(R.string.te200001), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("app_betsu", false));
        assertNull(shadowApp.getNextStartedService());
        assertEquals(R.mipmap.widget_app_on, icon(widget));
    }
}
