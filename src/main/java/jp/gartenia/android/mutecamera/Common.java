/*
 * Switches the device master mute and then updates the toast, popup, notification, widget, quick
 * settings tile and main screen to match. On API 29 and later AudioSystem.start is called first.
 * The hidden AudioManager setMasterMute is then invoked through reflection on every version, but
 * only below 29 is it followed by applyMuteState, restoreServices, onMuted or onUnmuted. con,
 * prefs, audioManager, masterMuted, delay, app_label and both icons are static fields, so each
 * method depends on what an earlier call left there. createShortcut builds a launcher shortcut to
 * ShortcutActivity from native values for version thresholds, extra keys and icon geometry.
 */
package jp.gartenia.android.mutecamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static helpers for switching master mute and refreshing the services and widgets that show mute
 * state, plus launcher shortcut creation. The state lives in static fields, so each entry point
 * sets con and prefs before using them.
 */
public class Common {
	private static SharedPreferences prefs = null;
	/**
	 * Assigned by mute, unmute, toggleMute and isMuted; readMasterMute uses it and so needs one of
	 * these to run first.
	 */
	private static AudioManager audioManager;
    /**
     * Native methods from the audio1 library; createShortcut and the icon helpers use them for SDK
     * thresholds, intent extra keys, the broadcast action, drawing offsets and badge width.
     */
    public static native int shortcut_key1();
    public static native int shortcut_key2();
    public static native String shortcut_key3();
    public static native String shortcut_key4();
    public static native String shortcut_key5();
    public static native int shortcut_key6();
    public static native int shortcut_key7();
    public static native int shortcut_key8();
    public static native int shortcut_key9();
    public static native double shortcut_key10(int width);

    static {
		// Runs once when Common is first used; if the library cannot be loaded, the class fails to
		// initialize.
		System.loadLibrary("audio1");
	}

//-----------------------------------------------------

	static void mute(Context context,boolean sharedpref_only) throws RemoteException {

		// Stored statically so applyMuteState and its delayed runnable can use the context and
		// preferences later.
		con = context;
        prefs = con.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

		if (Build.VERSION.SDK_INT >= 29) {
			new AudioSystem(con);
			// The reflection call below still runs after this on API 29 and later.
			AudioSystem.start(true, con, 1, sharedpref_only);
		}

		audioManager = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
		Method method = null;
		// fails unless setMasterMute was found and invoked
		boolean error = false;
		try {
			// setMasterMute(boolean, int) is hidden, so it is looked up by name; if it is absent
			// the method ends in a RemoteException.
			method = AudioManager.class.getDeclaredMethod("setMasterMute",
					boolean.class, int.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			error = true;
		}
		if (method != null) {
			try {
				method.invoke(audioManager, true, 0);
				// Below 29 the UI refresh runs here, and only if invoke succeeded; on 29 and later
				// this step is skipped.
				if (Build.VERSION.SDK_INT < 29) {
					applyMuteState(sharedpref_only);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				error = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				error = true;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				error = true;
			}
		}
		// Every lookup or invoke failure becomes one RemoteException, so callers handle a single
		// type.
		if (error) {
			throw new RemoteException("Failed to reflect setMasterMute method.");
		}
	}

//-----------------------------------------------------

	static Context con = null;
	/**
	 * Label of the shortcut's target app; it keeps the previous value, or the text "null", when
	 * the lookup fails.
	 */
	static String app_label = "null";
	/**
	 * Milliseconds before the booster service starts: 1000 when a toast is shown, 200 otherwise.
	 */
	static int delay = 0;

	/**
	 * Refreshes everything after muting below API 29: toast, popup, delayed booster, stored flags,
	 * notification, widget, tile and main screen.
	 */
	static void applyMuteState(boolean sharedpref_only) {
		if (prefs.getBoolean("toast_message", true)) {
			Toast.makeText(con, con.getString(R.string.te127), Toast.LENGTH_SHORT).show();
			delay = 1000;
		} else {
			delay = 200;
		}

		if (prefs.getBoolean("pop", true)) {
			con.startService(new Intent(con, PopService.class));
		}

		if (!sharedpref_only) {
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, such as the main thread.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The preference is read when the runnable fires, not when it is posted.
					if (prefs.getBoolean("camera_booster",false)) {
						con.startService(new Intent(con, CameraBoostService.class));
					}
				}
			}, delay);
		}
		// With sharedpref_only the flags are written (app_betsu_jikkoutyuu false,
		// syudou_jikkoutyuu true); without it the booster and main screen steps run instead.
		if (sharedpref_only == true) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("app_betsu_jikkoutyuu", false);
			editor.putBoolean("syudou_jikkoutyuu", true);
			editor.apply();
		}
		// The notification service starts only for patterns 1, 2 and 4; the default 3 and any
		// other value skip it.
		if ((prefs.getInt("notifi_pattern",3) == 1) || (prefs.getInt("notifi_pattern",3) == 2) || (prefs.getInt("notifi_pattern",3) == 4)) {
		try {
			con.startService(new Intent(con, NotifiService.class));
		} catch (Exception error) {
			error.getStackTrace();
		}
	}
	try {
	// The widget and tile services are started again so they redraw; tile services exist only from
	// API 24.
	con.startService(new Intent(con, WidgetService.class));
} catch (Exception error) {
error.getStackTrace();
}
try {
if (Build.VERSION.SDK_INT >= 24) {
con.startService(new Intent(con, QuickSettingTileService.class));
}
} catch (Exception error) {
error.getStackTrace();
}
				try {
				if (!sharedpref_only) {
				// Reopens MainActivityNew when it is flagged as showing; FLAG_ACTIVITY_NEW_TASK is
				// needed because con need not be an Activity.
				if (prefs.getBoolean("main_activity_hyoujityuu",false)) {
				Intent intent = new Intent(con,MainActivityNew.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				con.startActivity(intent);
			}
		}
	} catch (Exception error) {
	error.getStackTrace();
}
}

/**
 * Mirror of mute. On API 29 and later it calls AudioSystem.start with false, runs restoreServices
 * and clears mastermuting, then still runs the reflection call. Below 29 a successful reflection
 * call triggers restoreServices.
 */
static void unmute(Context context,boolean sharedpref_only) throws RemoteException {

	con = context;
    prefs = con.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

	if (Build.VERSION.SDK_INT >= 29) {
		new AudioSystem(con);
		AudioSystem.start(false, con, 2, sharedpref_only);		
		restoreServices(sharedpref_only);
		SharedPreferences.Editor e = prefs.edit();
		// isMuted reads this flag on 29 and later, so it must be cleared here.
		e.putBoolean("mastermuting", false);
		e.apply();
	}

	audioManager = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
	Method method = null;
	boolean error = false;
	try {
		method = AudioManager.class.getDeclaredMethod("setMasterMute",
				boolean.class ,int.class);
	} catch (NoSuchMethodException e) {
		e.printStackTrace();
		error = true;
	}
	if (method != null) {
		try {
			method.invoke(audioManager, false ,0);
			if (Build.VERSION.SDK_INT < 29) {
				restoreServices(sharedpref_only);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			error = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			error = true;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			error = true;
		}
	}
	if (error) {
		throw new RemoteException("Failed to reflect setMasterMute method.");
	}
}

/**
 * Last value read by readMasterMute; toggleMute uses it to choose between onMuted and onUnmuted.
 */
static boolean masterMuted = false;

//-----------------------------------------------------

static void restoreServices(boolean sharedpref_only) {
	// Unmute counterpart of applyMuteState: it stops the popup instead of starting it and has no
	// booster step.
	if (prefs.getBoolean("toast_message", true)) {
		Toast.makeText(con, con.getString(R.string.te128), Toast.LENGTH_SHORT).show();
	}
	if (prefs.getBoolean("pop", true)) {
		con.stopService(new Intent(con, PopService.class));
	}
	// With sharedpref_only both flags are cleared.
	if (sharedpref_only == true) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("app_betsu_jikkoutyuu", false);
		editor.putBoolean("syudou_jikkoutyuu", false);
		editor.apply();
	}
	if ((prefs.getInt("notifi_pattern",3) == 1) || (prefs.getInt("notifi_pattern",3) == 2)  || (prefs.getInt("notifi_pattern",3) == 4)) {
	try {
		con.startService(new Intent(con, NotifiService.class));
	} catch (Exception error) {
		error.getStackTrace();
	}
}
try {
con.startService(new Intent(con, WidgetService.class));
} catch (Exception error) {
error.getStackTrace();
}
try {
if (Build.VERSION.SDK_INT >= 24) {
con.startService(new Intent(con, QuickSettingTileService.class));
}
} catch (Exception error) {
error.getStackTrace();
}
		try {
		if (!sharedpref_only) {
		if (prefs.getBoolean("main_activity_hyoujityuu",false)) {
		Intent intent = new Intent(con,MainActivityNew.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		con.startActivity(intent);
	}
}
} catch (Exception error) {
error.getStackTrace();
}
}

//-----------------------------------------------------

static void onUnmuted() {
	// Differs from restoreServices in that it always clears both flags and always reopens a
	// flagged main screen.
	if (prefs.getBoolean("toast_message", true)) {
		Toast.makeText(con, con.getString(R.string.te128), Toast.LENGTH_SHORT).show();
	}
	if (prefs.getBoolean("pop", true)) {
		con.stopService(new Intent(con, PopService.class));
	}
	SharedPreferences.Editor editor = prefs.edit();
	editor.putBoolean("app_betsu_jikkoutyuu", false);
	editor.putBoolean("syudou_jikkoutyuu", false);
	editor.apply();
	if ((prefs.getInt("notifi_pattern",3) == 1) || (prefs.getInt("notifi_pattern",3) == 2)  || (prefs.getInt("notifi_pattern",3) == 4)) {
	try {
		con.startService(new Intent(con, NotifiService.class));
	} catch (Exception error) {
		error.getStackTrace();
	}
}
try {
con.startService(new Intent(con, WidgetService.class));
} catch (Exception error) {
error.getStackTrace();
}
try {
if (Build.VERSION.SDK_INT >= 24) {
con.startService(new Intent(con, QuickSettingTileService.class));
}
} catch (Exception error) {
error.getStackTrace();
}
		try {
		if (prefs.getBoolean("main_activity_hyoujityuu",false)) {
		Intent intent = new Intent(con,MainActivityNew.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		con.startActivity(intent);
	}
} catch (Exception error) {
error.getStackTrace();
}
}

/**
 * Counterpart of onUnmuted: muted toast te127, popup started, manual flag set.
 */
static void onMuted() {
	// Used by toggleMute below API 29 after it switches mute on.
	if (prefs.getBoolean("toast_message", true)) {
		Toast.makeText(con, con.getString(R.string.te127), Toast.LENGTH_SHORT).show();
	}
	if (prefs.getBoolean("pop", true)) {
		con.startService(new Intent(con, PopService.class));
	}
	SharedPreferences.Editor editor = prefs.edit();
	editor.putBoolean("app_betsu_jikkoutyuu", false);
	editor.putBoolean("syudou_jikkoutyuu", true);
	editor.apply();
	if ((prefs.getInt("notifi_pattern",3) == 1) || (prefs.getInt("notifi_pattern",3) == 2)  || (prefs.getInt("notifi_pattern",3) == 4)) {
	try {
		con.startService(new Intent(con, NotifiService.class));
	} catch (Exception error) {
		error.getStackTrace();
	}
}
try {
con.startService(new Intent(con, WidgetService.class));
} catch (Exception error) {
error.getStackTrace();
}
try {
if (Build.VERSION.SDK_INT >= 24) {
con.startService(new Intent(con, QuickSettingTileService.class));
}
} catch (Exception error) {
error.getStackTrace();
}
		try {
		if (prefs.getBoolean("main_activity_hyoujityuu",false)) {
		Intent intent = new Intent(con,MainActivityNew.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		con.startActivity(intent);
	}
} catch (Exception error) {
error.getStackTrace();
}
}

//-----------------------------------------------------

@SuppressLint("NewApi")
static void createShortcut(Context context, String pack) {

	// The icons and label are kept in static fields because createShortcutIntent and
	// drawableToBitmap read them from there.
	try {
		// Failures are ignored, so app_icon or own_icon may keep the value from an earlier call or
		// stay null.
		app_icon = context.getPackageManager().getApplicationIcon(pack);
	} catch (Exception error) {
		error.getStackTrace();
	}

	try {
		own_icon = context.getPackageManager().getApplicationIcon(context.getPackageName());
	} catch (Exception error) {
		error.getStackTrace();
	}

	final PackageManager packageManager = context.getApplicationContext().getPackageManager();
	try {
		app_label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(pack, PackageManager.GET_META_DATA)).toString();
	} catch (final PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}

	try {
		ShortcutManager mShortcutManager = null;
		// Both SDK thresholds come from native code.
		if (Build.VERSION.SDK_INT >= shortcut_key1()) {
			mShortcutManager = context.getSystemService(ShortcutManager.class);
		}
		if (Build.VERSION.SDK_INT >= shortcut_key2()) {
			if (mShortcutManager != null) {
				if (mShortcutManager.isRequestPinShortcutSupported()) {
					Intent shortcutTargetIntent = new Intent(context.getApplicationContext(),ShortcutActivity.class);
					shortcutTargetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					shortcutTargetIntent.setAction(Intent.ACTION_VIEW);
					// The package name is passed as an extra and is also used as the shortcut id.
					shortcutTargetIntent.putExtra(shortcut_key3(),pack);
					ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(context,pack)
					.setShortLabel(app_label)
					.setLongLabel(app_label)
					.setIcon(Icon.createWithBitmap(drawableToBitmap(app_icon)))
					.setIntent(shortcutTargetIntent).build();
					// With a null callback, no result is delivered when the user confirms.
					mShortcutManager.requestPinShortcut(pinShortcutInfo, null);
				} else {
					Toast.makeText(context, "Pinned shortcuts are not supported!", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// legacy launcher shortcut broadcast
			Intent shortcutTargetIntent = new Intent(Intent.ACTION_VIEW);
			shortcutTargetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			shortcutTargetIntent.putExtra(shortcut_key4(), pack);
			shortcutTargetIntent.setClassName(context.getApplicationContext(),ShortcutActivity.class.getName());
			// The broadcast icon is the target app's icon with this app's icon overlaid; the toast
			// shows whether or not a launcher handles the broadcast.
			context.sendBroadcast(createShortcutIntent(app_label,shortcutTargetIntent));
			Toast.makeText(context.getApplicationContext(), context.getString(R.string.te35),
			Toast.LENGTH_LONG).show();
		}
	} catch (Exception error) {
		error.getStackTrace();
	}
}

//-----------------------------------------------------

static boolean isMuted(Context context) {
	// Sets prefs and audioManager but not con.
	prefs = context.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
	audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    boolean muted = false;
	if (Build.VERSION.SDK_INT >= 29) {
		// On 29 and later the answer is only the stored flag, not a query of the audio system.
		muted = prefs.getBoolean("mastermuting",false);
	} else {
		try {
			// If reflection fails, muted stays false.
			muted = readMasterMute();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	return muted;
}

//-----------------------------------------------------

static void toggleMute(Context context) throws RemoteException {

	con = context;
    prefs = con.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

	if (Build.VERSION.SDK_INT >= 29) {
		// If mastermuting is false this takes the mute path; if true it unmutes, refreshes the UI
		// and clears the flag. The mute branch does not set the flag here.
		if (!prefs.getBoolean("mastermuting",false)) {
		new AudioSystem(con);
		AudioSystem.start(true, con, 3, true);
	} else {
		new AudioSystem(con);
		AudioSystem.start(false, con, 4, true);
		onUnmuted();
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("mastermuting", false);
		e.apply();
	}
}

audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
Method method = null;
boolean error = false;
try {
method = AudioManager.class.getDeclaredMethod("setMasterMute",
boolean.class, int.class);
} catch (NoSuchMethodException e) {
e.printStackTrace();
error = true;
}
if (method != null) {
try {
// The current state is read first and its opposite is set. readMasterMute also stores masterMuted,
// so the check below sees the state from before the toggle. Example: muted true, invoke(false),
// masterMuted still true, so onUnmuted runs.
method.invoke(audioManager, !readMasterMute(), 0);
if (Build.VERSION.SDK_INT < 29) {
if (masterMuted) {
onUnmuted();
} else {
onMuted();
}
}
} catch (IllegalAccessException e) {
e.printStackTrace();
error = true;
} catch (IllegalArgumentException e) {
e.printStackTrace();
error = true;
} catch (InvocationTargetException e) {
e.printStackTrace();
error = true;
}
}
if (error) {
throw new RemoteException("Failed to reflect setMasterMute method.");
}
}

/**
 * Reads the hidden isMasterMute through reflection using the audioManager field, so audioManager
 * must already be set.
 * Returns the cached value and updates masterMuted.
 */
static boolean readMasterMute() throws RemoteException {
	Method method = null;
	boolean error = false;
	try {
		method = AudioManager.class.getDeclaredMethod("isMasterMute");
	
	} catch (NoSuchMethodException e) {
		e.printStackTrace();
		error = true;
	}
	if (method != null) {
		try {
			// If invoke fails, masterMuted keeps its previous value, but the error flag makes the
			// method throw instead of returning it.
			masterMuted = (Boolean) method.invoke(audioManager);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			error = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			error = true;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			error = true;
		}
	}
	if (error) {
		throw new RemoteException("Failed to reflect isMasterMute method.");
	}
	return masterMuted;
}

/**
 * Builds the legacy install-shortcut broadcast from the target intent, label and composite icon;
 * app_icon and own_icon must already be set by createShortcut.
 */
static Intent createShortcutIntent(String label, Intent intent) {
	Intent shortcutIntent = new Intent();
	shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
	shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
	shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, overlayIcon(drawableToBitmap(app_icon), drawableToBitmap(own_icon)));
	shortcutIntent.setAction(shortcut_key5());
	return shortcutIntent;
}

static Drawable app_icon;
static Drawable own_icon;

private static Bitmap drawableToBitmap(Drawable drawable) {
	// Renders at the drawable's intrinsic size; a drawable without one reports -1, and
	// createBitmap rejects a non-positive size.
	Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(bitmap);
	// Left and top offsets are native values; right and bottom are the canvas size.
	drawable.setBounds(shortcut_key6(), shortcut_key7(), canvas.getWidth(), canvas.getHeight());
	drawable.draw(canvas);
	return bitmap;
}

// draws badge scaled down into the bottom-right corner of base
private static Bitmap overlayIcon(Bitmap base, Bitmap badge) {
    int baseWidth = base.getWidth();
    int baseHeight = base.getHeight();
    // The result has the base icon's size; the badge is drawn afterwards, so it sits on top.
    Bitmap result = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    canvas.drawBitmap(base, shortcut_key8(), shortcut_key9(), null);
	// The scale factor makes the overlay width equal to the native value for baseWidth. For
	// example, a result of 48 with a 96 px badge gives rate 0.5.
	double rate = shortcut_key10(baseWidth)/badge.getWidth();
    // Both sides are truncated to int, e.g. a 128 by 100 badge at rate 0.375 becomes 48 by 37.
    int badgeWidth = (int) (badge.getWidth() * rate);
    int badgeHeight = (int) (badge.getHeight() * rate);
    Bitmap scaledBadge = Bitmap.createScaledBitmap(badge, badgeWidth, badgeHeight, true);
    // The badge's right and bottom edges meet those of the base, e.g. a 192 by 192 base and a 48
    // by 48 badge draw it at (144, 144).
    canvas.drawBitmap(scaledBadge, baseWidth-scaledBadge.getWidth(), 
	baseHeight-scaledBadge.getHeight(), null);
    return result;
}

}
