/*
 * Mutes or restores audio output settings by calling a method found by reflection on the audio
 * manager. The class names, method name, field names, device types and flag values all come from
 * native functions in the loaded library. start fills the shared static state, then launches one
 * of four AsyncTasks, chosen by its mute argument and the stored "mute_method" preference. Each
 * task makes its calls on a background thread, and two of them then update preferences and Common
 * on the UI thread. applyMute and applyMuteAlt turn a field name into an int with lookupField and
 * pass it, with a 1/0 flag, to the reflective invoke.
 */
package jp.gartenia.android.mutecamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class AudioSystem {
    static {
        // Runs once, when the class is first initialized, so the library is loaded before any
        // native method below is called; if loading fails, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("audio1");
    }

    /**
     * Set by start from the application context; the reflective invokes call their method on this
     * instance.
     */
    static AudioManager audioManager;
    /**
     * Rebuilt from scratch by each device scan in UsbMuteTask and DeviceMuteTask, then walked to
     * choose the per-device calls.
     */
    static ArrayList<Integer> deviceTypes;

    /**
     * start overwrites all six names with values from native functions before it launches any
     * task.
     */
    private static String mainMuteField = "device3";
    private static String wiredMuteField = "device4";
    private static String firstDeviceMuteField = "device5";
    private static String secondDeviceMuteField = "device6";
    private static String thirdDeviceMuteField = "device7";
    private static String fourthDeviceMuteField = "device8";

    /**
     * Assigned only by the constructor; while it is null, lookupField hits a NullPointerException,
     * catches it and returns -999.
     */
    static Class<?> audioClass;
    static Context context;
    private static SharedPreferences prefs = null;

    /**
     * Both flags are reset in UsbDetectTask.onPreExecute, set in its doInBackground and read in
     * its onPostExecute, so each run only sees its own results.
     */
    static boolean toastPending = false;
    static boolean applyPending = false;

    /**
     * Reset to false at the start of each scan, then set from native return values while the
     * outputs are checked.
     */
    static boolean wiredConnected = false;
    static boolean usbConnected = false;

    /**
     * Only 1 and 3 lead to preference and Common updates after muting; any other value skips that
     * step.
     */
    static int muteMode = 1;
    static boolean sharedPrefOnly = false;

    /**
     * The context parameter is not used; only the static audioClass is set, and a
     * ClassNotFoundException leaves it at its earlier value.
     */
    protected AudioSystem(Context context) {
        try {
            audioClass = Class.forName(audio_key6());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * prefs must already be set by start; "mute_method" defaults to 1, so 1 starts MuteTask, 2
     * starts UsbDetectTask and any other value starts nothing.
     */
    private static void startMuteTasks() {
        if (prefs.getInt("mute_method", 1) == 1) {
            new MuteTask().execute("Test");
        } else if (prefs.getInt("mute_method", 1) == 2) {
            new UsbDetectTask().execute("Test");
        }


    }
    /**
     * Same choice as startMuteTasks, but for the restore path: 1 starts DeviceMuteTask, 2 starts
     * UsbMuteTask, other values start nothing.
     */
    private static void startSyncTasks() {

        if (prefs.getInt("mute_method", 1) == 1) {
            new DeviceMuteTask().execute("Test");
        } else if (prefs.getInt("mute_method", 1) == 2) {
            new UsbMuteTask().execute("Test");
        }

    }

    /**
     * Turns the Boolean into 1 or 0 and passes the resolved field value to invokeSetMute. A
     * null Boolean throws on unboxing.
     */
    private static int applyMute(String field, Boolean mute) {
        return invokeSetMute(lookupField(field), mute ? 1 : 0, "");
    }

    /**
     * Same as applyMute except that it goes through invokeSetMuteAlt, so the third argument of the
     * invoked method differs.
     */
    private static int applyMuteAlt(String field, Boolean mute) {
        return invokeSetMuteAlt(lookupField(field), mute ? 1 : 0, "");
    }

    // Reads the int value of a static field of the reflectively loaded audio class.
    private static int lookupField(String name) {
        try {
            Field field = audioClass.getDeclaredField(name);
            // For a static field the object passed to get is ignored, and the result is unboxed
            // from Integer; a non-int field or any other failure lands in the catch.
            return (Integer) field.get(int.class);
        } catch (Exception e) {
            e.printStackTrace();
            // The -999 sentinel is not checked by callers and is passed on as the first argument
            // of the invoke.
            return -999;
        }
    }

    /**
     * The value returned is always -999 whether or not the call succeeds, and the String parameter
     * is ignored.
     */
    private static int invokeSetMuteAlt(int value, int muteFlag, String unused) {
        Class<?> audioManagerClass = null;
        try {
            audioManagerClass = Class.forName(audio_key7());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Method setMute = null;
        try {
            // Looks up a method by name with signature (int, int, String, String) and invokes it
            // on audioManager. The third parameter is never used, and the last argument is always
            // the empty string.
            setMute = audioManagerClass.getMethod(audio_key8(), int.class, int.class, String.class, String.class);
            // The result of invoke is discarded; failures inside the called method arrive wrapped
            // in InvocationTargetException and are only printed.
            setMute.invoke(audioManager, value, muteFlag, audio_key68(), "");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return -999;
    }

    /**
     * Same as invokeSetMuteAlt except that audio_key69 is the third argument instead of audio_key68.
     * It also always returns -999.
     */
    private static int invokeSetMute(int value, int muteFlag, String unused) {
        Class<?> audioManagerClass = null;
        try {
            audioManagerClass = Class.forName(audio_key7());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Method setMute = null;
        try {
            setMute = audioManagerClass.getMethod(audio_key8(), int.class, int.class, String.class, String.class);
            setMute.invoke(audioManager, value, muteFlag, audio_key69(), "");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return -999;
    }

    /**
     * Entry point. It fills all static state (prefs, mode, sharedPrefOnly, audioManager, context,
     * field names) before starting a task, because the tasks read those statics. mute true
     * starts the mute tasks; false starts the device-sync tasks.
     */
    public static void start(Boolean mute, Context context, int mode, boolean sharedPrefOnly) {
        // MODE_MULTI_PROCESS makes the preferences file be reloaded when another process has
        // changed it, so the tasks see the current "mute_method".
        prefs = context.getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
        muteMode = mode;
        AudioSystem.sharedPrefOnly = sharedPrefOnly;
        // Uses the application context so the stored manager is not tied to the caller's lifetime.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        AudioSystem.context = context;
        // Field names are refreshed from native code on every call, so tasks started later use the
        // latest values.
        mainMuteField = audio_key1();
        wiredMuteField = audio_key2();
        firstDeviceMuteField = audio_key3();
        secondDeviceMuteField = audio_key4();
        thirdDeviceMuteField = audio_key5();
        fourthDeviceMuteField = audio_key9();
        // Unboxing a null Boolean here throws a NullPointerException before any task starts.
        if (mute) {
            startMuteTasks();
        } else {
            startSyncTasks();
        }

    }

    /**
     * Used when mute is false and mute_method is 2. It scans the outputs, sets the wired and USB
     * flags, picks calls from those two flags, applies two calls for each recognised device type,
     * and ends with the main field.
     */
    public static class UsbMuteTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // These three native calls run before the scan and whatever outputs are present.
            audio_key26();
            audio_key27();
            audio_key28();
            if (null != audioManager) {
                AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                if (null != devices) {
                    audio_key23();
                    wiredConnected = false;
                    usbConnected = false;
                    deviceTypes = new ArrayList<>();
                    for (AudioDeviceInfo d : devices) {
                        final int type = d.getType();
                        deviceTypes.add(type);
                        // The native call runs once for each output whose type matches, so two
                        // matching devices run it twice.
                        if (type == audio_key14()) {
                            audio_key24();
                        }
                        if (type == audio_key52()) {
                            // The flag takes the native return value rather than plain true, so a
                            // matching device does not on its own mark wired as connected.
                            wiredConnected = audio_key65();
                        }
                        if (type == audio_key53()) {
                            usbConnected = audio_key66();
                        }
                    }
                    // The four branches cover every flag combination; for example, wired only
                    // gives one call on the wired field, while neither gives three calls, two of
                    // them through the alternate invoke.
                    if (wiredConnected && !usbConnected) {
                        applyMute(wiredMuteField, audio_key45());
                    } else if (wiredConnected && usbConnected) {
                        // both connected: nothing to change
                    } else if (!wiredConnected && usbConnected) {
                        applyMute(audio_key63(), audio_key64());
                        applyMuteAlt(audio_key63(), audio_key64());

                    } else if (!wiredConnected && !usbConnected) {
                        applyMute(audio_key63(), audio_key64());
                        applyMuteAlt(audio_key63(), audio_key64());
                        applyMute(wiredMuteField, audio_key45());

                    }
                    // A type listed twice gets its pair of calls twice; else-if gives each entry
                    // at most one branch, and within a pair the second flag is applied last on the
                    // same field.
                    for (int i = 0; i < deviceTypes.size(); i++) {
                        int type = deviceTypes.get(i);
                        if (type == audio_key10()) {
                            applyMute(thirdDeviceMuteField, audio_key41());
                            applyMute(thirdDeviceMuteField, audio_key46());

                        } else if (type == audio_key11()) {
                            applyMute(firstDeviceMuteField, audio_key47());
                            applyMute(firstDeviceMuteField, audio_key43());

                        } else if (type == audio_key12()) {
                            applyMute(secondDeviceMuteField, audio_key48());
                            applyMute(secondDeviceMuteField, audio_key44());

                        } else if (type == audio_key13()) {
                            applyMute(fourthDeviceMuteField, audio_key49());
                            applyMute(fourthDeviceMuteField, audio_key50());

                        }
                    }

                }
                // Runs even when getDevices returned null, but not when audioManager is null.
                applyMute(mainMuteField, audio_key51());
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Used when mute is true and mute_method is 2. It applies the main setting, then picks
     * calls by wired and USB state, stores "isConnectingUSB", and finishes on the UI thread.
     */
    public static class UsbDetectTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Cleared on the UI thread before the background work, so onPostExecute never acts on
            // a previous run's flags.
            toastPending = false;
            applyPending = false;
        }

        @Override
        protected String doInBackground(String... params) {
            // The main field is set before the scan, whatever outputs are found.
            applyMute(mainMuteField, audio_key42());
            wiredConnected = false;
            usbConnected = false;
            if (null != audioManager) {
                AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                if (null != devices) {
                    for (AudioDeviceInfo d : devices) {
                        final int type = d.getType();
                        if (type == audio_key52()) {
                            wiredConnected = audio_key65();
                        }
                        if (type == audio_key53()) {
                            usbConnected = audio_key66();
                        }
                    }
                }
            }
            // Example: USB without wired gives one call and a pending toast; no wired and no USB
            // gives three calls, the middle one through the alternate invoke; any case with wired
            // gives one call with a different field and flag.
            if (!wiredConnected && usbConnected) {
                applyMute(audio_key55(), audio_key59());
                toastPending = true;
            } else if (!wiredConnected && !usbConnected) {
                applyMute(audio_key55(), audio_key59());
                applyMuteAlt(audio_key56(), audio_key60());
                applyMute(audio_key57(), audio_key61());
            } else if (wiredConnected && usbConnected) {
                applyMute(audio_key54(), audio_key58());

            } else if (wiredConnected && !usbConnected) {
                applyMute(audio_key54(), audio_key58());
            }
            // "isConnectingUSB" is true only in the USB-without-wired case; every other case
            // stores false and marks the mute state to be applied after the task.
            if (!wiredConnected && usbConnected) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isConnectingUSB", true);
                editor.apply();
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isConnectingUSB", false);
                editor.apply();
                applyPending = true;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; any exception while showing the toast is caught and
            // discarded.
            if (toastPending) {
                try {
                    Toast.makeText(context, context.getString(R.string.te98703), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            if (applyPending) {
                // The native call runs whenever applyPending is set, before the muteMode check, so
                // it also runs for modes other than 1 and 3.
                pixel_syori();
                if (muteMode == 1) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("mastermuting", true);
                    editor.apply();
                    Common.applyMuteState(sharedPrefOnly);
                } else if (muteMode == 3) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("mastermuting", true);
                    editor.apply();
                    Common.onMuted();
                }
            }
        }

    }
    /**
     * Used when mute is false and mute_method is 1. It scans outputs like UsbMuteTask but
     * has no wired/USB split; the wired field is set only when audio_key20 returns false.
     */
    public static class DeviceMuteTask extends AsyncTask<String, Integer, String> {

        /**
         * The task uses no setup step; all state it needs comes from the statics filled by start.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            audio_key26();
            audio_key27();
            audio_key28();
            if (null != audioManager) {
                AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                if (null != devices) {
                    audio_key23();
                    deviceTypes = new ArrayList<>();
                    for (AudioDeviceInfo d : devices) {
                        final int type = d.getType();
                        deviceTypes.add(type);
                        if (type == audio_key14()) {
                            audio_key24();
                        }
                    }
                    // audio_key20 replaces the wired/USB test, so the wired field is the only
                    // output-specific call outside the per-type loop.
                    if (!audio_key20()) {
                        applyMute(wiredMuteField, audio_key45());
                    }
                    for (int i = 0; i < deviceTypes.size(); i++) {
                        int type = deviceTypes.get(i);
                        if (type == audio_key10()) {
                            applyMute(thirdDeviceMuteField, audio_key41());
                            applyMute(thirdDeviceMuteField, audio_key46());

                        } else if (type == audio_key11()) {
                            applyMute(firstDeviceMuteField, audio_key47());
                            applyMute(firstDeviceMuteField, audio_key43());

                        } else if (type == audio_key12()) {
                            applyMute(secondDeviceMuteField, audio_key48());
                            applyMute(secondDeviceMuteField, audio_key44());

                        } else if (type == audio_key13()) {
                            applyMute(fourthDeviceMuteField, audio_key49());
                            applyMute(fourthDeviceMuteField, audio_key50());

                        }
                    }
                }
                // As in UsbMuteTask, the main field is applied last when audioManager exists, even
                // if no device list came back.
                applyMute(mainMuteField, audio_key51());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
    /**
     * Used when mute is true and mute_method is 1. It sets only the main and wired fields,
     * then updates the prefs and Common on the UI thread.
     */
    public static class MuteTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // No device scan is made; exactly two calls run, the main field first and then the
            // wired field.
            applyMute(mainMuteField, audio_key42());
            applyMute(wiredMuteField, audio_key40());
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Both modes store "mastermuting" as true first; mode 1 then calls
            // Common.applyMuteState with the sharedPrefOnly given to start, mode 3 calls
            // Common.onMuted.
            if (muteMode == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("mastermuting", true);
                editor.apply();
                Common.applyMuteState(sharedPrefOnly);
            } else if (muteMode == 3) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("mastermuting", true);
                editor.apply();
                Common.onMuted();
            }
        }
    }

    /**
     * The native methods below are implemented in the library loaded by the static block; their
     * values are only known at run time.
     */
    public static native String audio_key1();

    public static native int audio_key10();

    public static native int audio_key11();

    public static native int audio_key12();

    public static native int audio_key13();

    public static native int audio_key14();

    public static native String audio_key2();

    public static native boolean audio_key20();

    public static native void audio_key23();

    public static native void audio_key24();

    public static native void audio_key26();

    public static native void audio_key27();

    public static native void audio_key28();

    public static native String audio_key3();

    public static native String audio_key4();

    public static native boolean audio_key40();

    public static native boolean audio_key41();

    public static native boolean audio_key42();

    public static native boolean audio_key43();

    public static native boolean audio_key44();

    public static native boolean audio_key45();

    public static native boolean audio_key46();

    public static native boolean audio_key47();

    public static native boolean audio_key48();

    public static native boolean audio_key49();

    public static native String audio_key5();

    public static native boolean audio_key50();

    public static native boolean audio_key51();

    public static native int audio_key52();

    public static native int audio_key53();

    public static native String audio_key54();

    public static native String audio_key55();

    public static native String audio_key56();

    public static native String audio_key57();

    public static native boolean audio_key58();

    public static native boolean audio_key59();

    public static native String audio_key6();

    public static native boolean audio_key60();

    public static native boolean audio_key61();

    public static native String audio_key63();

    public static native boolean audio_key64();

    public static native boolean audio_key65();

    public static native boolean audio_key66();

    public static native String audio_key68();

    public static native String audio_key69();

    public static native String audio_key7();

    public static native String audio_key8();

    public static native String audio_key9();

    /**
     * Native call used only by UsbDetectTask after a run that did not end in the USB-without-wired
     * case.
     */
    public static native void pixel_syori();

}
