/*
 * Stand-in for liblysdk, the SDK's native core. The real core is a whole SDK engine of its own and
 * is not rebuilt here: this file only exports the JNI functions that the Java side declares, prints
 * one line "lysdk: <name>(<args>)" to stderr for each call (nativeUpdate for its first tick only),
 * and keeps the user-agreement flag in memory.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jboolean agreed = JNI_FALSE;
static int updated = 0;

static void say(const char *name, const char *args) {
    fprintf(stderr, "lysdk: %s(%s)\n", name, args);
}

#define NOTICE(cls, name) \
    JNIEXPORT void JNICALL Java_com_ly_core_jni_##cls##_##name(JNIEnv *env, jclass clazz) { say(#name, ""); }

NOTICE(JSystem, nativeOnBecameForeground)
NOTICE(JSystem, nativeOnBecameBackground)
NOTICE(JSystem, nativeOnEnterLaunchScene)
NOTICE(JSystem, nativeOnEnterMainScene)

JNIEXPORT void JNICALL Java_com_ly_core_jni_JSdk_nativeInit(JNIEnv *env, jclass clazz, jint type) {
    char args[16];
    snprintf(args, sizeof args, "%d", (int) type);
    say("nativeInit", args);
}

JNIEXPORT void JNICALL Java_com_ly_core_jni_JSdk_nativeUpdate(JNIEnv *env, jclass clazz) {
    if (!updated++)
        say("nativeUpdate", "");
}

JNIEXPORT jboolean JNICALL Java_com_ly_core_jni_JAccount_nativeApiIsAgreeUserAgreement(JNIEnv *env, jclass clazz) {
    say("nativeApiIsAgreeUserAgreement", "");
    return agreed;
}

/* Agreeing lets the SDK init: calls <lywx.cls.2>$Internal.onEnableInitSdk(). */
JNIEXPORT void JNICALL Java_com_ly_core_jni_JAccount_nativeApiSetUserAgreement(JNIEnv *env, jclass clazz, jboolean isAgree) {
    say("nativeApiSetUserAgreement", isAgree ? "true" : "false");
    agreed = isAgree;
    if (!isAgree)
        return;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring prop = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "lywx.cls.2"));
    const char *sdk = (*env)->GetStringUTFChars(env, prop, NULL);
    char name[256];
    snprintf(name, sizeof name, "%s$Internal", sdk);
    (*env)->ReleaseStringUTFChars(env, prop, sdk);
    jclass internal = (*env)->FindClass(env, name);
    jmethodID onEnable = (*env)->GetStaticMethodID(env, internal, "onEnableInitSdk", "()V");
    (*env)->CallStaticVoidMethod(env, internal, onEnable);
}
