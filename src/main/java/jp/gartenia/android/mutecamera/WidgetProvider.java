/*
 * On each widget update, starts WidgetService from the application context. The widget ids are
 * handed only to the superclass.
 */
package jp.gartenia.android.mutecamera;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The mute widget: each update starts WidgetService, which sets the widget's icon and tap intent.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Intent intent = new Intent(context.getApplicationContext(), WidgetService.class);
        // From Android O on, a background start must use startForegroundService, and the started
        // service must call startForeground shortly after or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
