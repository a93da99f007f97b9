/*
 * Stand-in for the app's native library audio1 (libaudio1.so), which is not part of this build.
 * It supplies one JNI function for every native method of Common, AudioSystem and
 * ShortcutActivity (shortcut_key*, audio_key*, pixel_syori), so those classes load. The real
 * values stay hidden: each function only throws android.os.RemoteException (the audio service
 * could not be reached), saying so, and returns a zero or NULL that the Java side never sees.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libaudio1.so audio1.c
 */
#include <jni.h>
#include <stdio.h>

static void hidden(JNIEnv *env, const char *method)
{
    char message[160];
    jclass error = (*env)->FindClass(env, "android/os/RemoteException");

    if (error == NULL) {
        return; /* FindClass has already thrown */
    }
    snprintf(message, sizeof message,
             "%s is hidden in the app's native library audio1; not part of this build", method);
    (*env)->ThrowNew(env, error, message);
}

/* One static native method with no arguments: throw, then return the given zero value. */
#define HIDDEN(type, zero, cls, jname, name) \
    JNIEXPORT type JNICALL Java_jp_gartenia_android_mutecamera_##cls##_##jname( \
            JNIEnv *env, jclass clazz) \
    { \
        (void) clazz; \
        hidden(env, #cls "." name); \
        return zero; \
    }

#define HIDDEN_VOID(cls, jname, name) \
    JNIEXPORT void JNICALL Java_jp_gartenia_android_mutecamera_##cls##_##jname( \
            JNIEnv *env, jclass clazz) \
    { \
        (void) clazz; \
        hidden(env, #cls "." name); \
    }

/* Common */
HIDDEN(jint, 0, Common, shortcut_1key1, "shortcut_key1")
HIDDEN(jint, 0, Common, shortcut_1key2, "shortcut_key2")
HIDDEN(jstring, NULL, Common, shortcut_1key3, "shortcut_key3")
HIDDEN(jstring, NULL, Common, shortcut_1key4, "shortcut_key4")
HIDDEN(jstring, NULL, Common, shortcut_1key5, "shortcut_key5")
HIDDEN(jint, 0, Common, shortcut_1key6, "shortcut_key6")
HIDDEN(jint, 0, Common, shortcut_1key7, "shortcut_key7")
HIDDEN(jint, 0, Common, shortcut_1key8, "shortcut_key8")
HIDDEN(jint, 0, Common, shortcut_1key9, "shortcut_key9")
JNIEXPORT jdouble JNICALL Java_jp_gartenia_android_mutecamera_Common_shortcut_1key10(
        JNIEnv *env, jclass clazz, jint width)
{
    (void) clazz;
    (void) width;
    hidden(env, "Common.shortcut_key10");
    return 0.0;
}

/* AudioSystem */
HIDDEN(jstring, NULL, AudioSystem, audio_1key1, "audio_key1")
HIDDEN(jint, 0, AudioSystem, audio_1key10, "audio_key10")
HIDDEN(jint, 0, AudioSystem, audio_1key11, "audio_key11")
HIDDEN(jint, 0, AudioSystem, audio_1key12, "audio_key12")
HIDDEN(jint, 0, AudioSystem, audio_1key13, "audio_key13")
HIDDEN(jint, 0, AudioSystem, audio_1key14, "audio_key14")
HIDDEN(jstring, NULL, AudioSystem, audio_1key2, "audio_key2")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key20, "audio_key20")
HIDDEN_VOID(AudioSystem, audio_1key23, "audio_key23")
HIDDEN_VOID(AudioSystem, audio_1key24, "audio_key24")
HIDDEN_VOID(AudioSystem, audio_1key26, "audio_key26")
HIDDEN_VOID(AudioSystem, audio_1key27, "audio_key27")
HIDDEN_VOID(AudioSystem, audio_1key28, "audio_key28")
HIDDEN(jstring, NULL, AudioSystem, audio_1key3, "audio_key3")
HIDDEN(jstring, NULL, AudioSystem, audio_1key4, "audio_key4")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key40, "audio_key40")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key41, "audio_key41")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key42, "audio_key42")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key43, "audio_key43")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key44, "audio_key44")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key45, "audio_key45")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key46, "audio_key46")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key47, "audio_key47")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key48, "audio_key48")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key49, "audio_key49")
HIDDEN(jstring, NULL, AudioSystem, audio_1key5, "audio_key5")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key50, "audio_key50")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key51, "audio_key51")
HIDDEN(jint, 0, AudioSystem, audio_1key52, "audio_key52")
HIDDEN(jint, 0, AudioSystem, audio_1key53, "audio_key53")
HIDDEN(jstring, NULL, AudioSystem, audio_1key54, "audio_key54")
HIDDEN(jstring, NULL, AudioSystem, audio_1key55, "audio_key55")
HIDDEN(jstring, NULL, AudioSystem, audio_1key56, "audio_key56")
HIDDEN(jstring, NULL, AudioSystem, audio_1key57, "audio_key57")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key58, "audio_key58")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key59, "audio_key59")
HIDDEN(jstring, NULL, AudioSystem, audio_1key6, "audio_key6")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key60, "audio_key60")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key61, "audio_key61")
HIDDEN(jstring, NULL, AudioSystem, audio_1key63, "audio_key63")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key64, "audio_key64")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key65, "audio_key65")
HIDDEN(jboolean, JNI_FALSE, AudioSystem, audio_1key66, "audio_key66")
HIDDEN(jstring, NULL, AudioSystem, audio_1key68, "audio_key68")
HIDDEN(jstring, NULL, AudioSystem, audio_1key69, "audio_key69")
HIDDEN(jstring, NULL, AudioSystem, audio_1key7, "audio_key7")
HIDDEN(jstring, NULL, AudioSystem, audio_1key8, "audio_key8")
HIDDEN(jstring, NULL, AudioSystem, audio_1key9, "audio_key9")
HIDDEN_VOID(AudioSystem, pixel_1syori, "pixel_syori")

/* ShortcutActivity */
HIDDEN(jstring, NULL, ShortcutActivity, shortcut_1key11, "shortcut_key11")
