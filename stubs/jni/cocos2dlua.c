/* Stand-in for the game engine's native library (libcocos2dlua): the native side of
 * org.cocos2dx.lua.SDKHelper. Each function prints its call through Java's System.out. */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys,
            (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out),
            "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Prints: native SDKHelper.<name>(<prefix>"<s>") */
static void sayStr(JNIEnv *env, const char *name, const char *prefix, jstring s) {
    char line[4096];
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(line, sizeof line, c ? "native SDKHelper.%s(%s\"%s\")" : "native SDKHelper.%s(%snull)",
             name, prefix, c);
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    say(env, line);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_SDKHelper_doLogin(JNIEnv *env, jclass c, jint type, jstring token) {
    char prefix[32];
    snprintf(prefix, sizeof prefix, "%d, ", (int) type);
    sayStr(env, "doLogin", prefix, token);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_SDKHelper_doPayCallback(JNIEnv *env, jclass c, jstring orderId) {
    sayStr(env, "doPayCallback", "", orderId);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_SDKHelper_getPhoneId(JNIEnv *env, jclass c, jstring param) {
    sayStr(env, "getPhoneId", "", param);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_SDKHelper_returnGameLogin(JNIEnv *env, jclass c) {
    say(env, "native SDKHelper.returnGameLogin()");
}
