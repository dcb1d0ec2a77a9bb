/*
 * Stand-in for the game engine's native library (libGame.so). It holds every native method that
 * the Java side declares and prints one line to stderr for each call, with its arguments.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *what, jstring text)
{
    const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
    fprintf(stderr, "[Game] %s(%s)\n", what, chars ? chars : "");
    if (chars)
        (*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_com_netease_messiah_RUM_NativeRegisterClass(JNIEnv *env, jclass cls)
{
    say(env, "RUM.NativeRegisterClass", NULL);
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Push_NativeRegisterClass(JNIEnv *env, jclass cls)
{
    say(env, "Push.NativeRegisterClass", NULL);
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Push_NativeOnPushNotification(JNIEnv *env, jclass cls, jstring json)
{
    say(env, "Push.NativeOnPushNotification", json);
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Push_NativeOnRegistered(JNIEnv *env, jclass cls, jboolean success, jstring devId)
{
    say(env, success ? "Push.NativeOnRegistered true" : "Push.NativeOnRegistered false", devId);
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Record_NativeRegisterClass(JNIEnv *env, jclass cls)
{
    say(env, "Record.NativeRegisterClass", NULL);
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Record_NativePlayRecordingFinishCallback(JNIEnv *env, jclass cls)
{
    say(env, "Record.NativePlayRecordingFinishCallback", NULL);
}

JNIEXPORT void JNICALL Java_com_netease_rum_rumNative_RumNativeInterface_nativeSetScene(JNIEnv *env, jobject self, jstring scene)
{
    say(env, "RumNativeInterface.nativeSetScene", scene);
}
