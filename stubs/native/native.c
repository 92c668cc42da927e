/*
 * Stand-in for the app's native (C++/Objective-C) side, which is not part of this project: each
 * native/external method of the Java and Kotlin layer gets an entry that only logs its name and
 * arguments through android.util.Log with the tag "native", so that a run or a test can read what
 * reached native. The build compiles it into every library that the Java code loads.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void logf_(JNIEnv *env, const char *format, ...) {
    char text[512];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "native"), (*env)->NewStringUTF(env, text));
}

static const char *utf(JNIEnv *env, jstring string, char *text, size_t size) {
    if (string == NULL) {
        return "null";
    }
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    snprintf(text, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return text;
}

#define J(class, method) JNIEXPORT void JNICALL Java_##class##_##method
#define APP_EVENT(name) J(com_dormedor_jbridge_UIApplication, _1##name)(JNIEnv *env, jobject self, jlong object) { \
    logf_(env, "_" #name "(%lld)", (long long) object); }
#define APP_ORIENTATION(name) J(com_dormedor_jbridge_UIApplication, _1##name)(JNIEnv *env, jobject self, jlong object, jint orientation) { \
    logf_(env, "_" #name "(%lld, %d)", (long long) object, orientation); }
#define APP_KEYBOARD(name) J(com_dormedor_jbridge_UIApplication, _1##name)(JNIEnv *env, jobject self, jlong object, jfloatArray frame) { \
    jfloat f[4] = {0}; \
    (*env)->GetFloatArrayRegion(env, frame, 0, 4, f); \
    logf_(env, "_" #name "(%lld, {%g, %g, %g, %g})", (long long) object, f[0], f[1], f[2], f[3]); }

APP_EVENT(didBecomeActive)
APP_EVENT(didEnterBackground)
APP_EVENT(sendOrientationNotification)
APP_EVENT(lowMemory)
APP_EVENT(willEnterForeground)
APP_EVENT(willResignActive)
APP_EVENT(willTerminate)
APP_ORIENTATION(didChangeOrientation)
APP_ORIENTATION(deviceSensorOrientation)
APP_KEYBOARD(keyboardWillShow)
APP_KEYBOARD(keyboardDidShow)
APP_KEYBOARD(keyboardWillHide)
APP_KEYBOARD(keyboardDidHide)

J(com_dormedor_jbridge_UIApplication, _1openDeeplink)(JNIEnv *env, jobject self, jlong object, jstring url) {
    char text[256];
    logf_(env, "_openDeeplink(%lld, %s)", (long long) object, utf(env, url, text, sizeof text));
}

J(com_dormedor_jbridge_UIView, _1setSurface)(JNIEnv *env, jobject self, jlong object, jobject surface) {
    logf_(env, "_setSurface(%lld, %s)", (long long) object, surface == NULL ? "null" : "surface");
}

J(com_dormedor_jbridge_UIView, _1surfaceDestroyed)(JNIEnv *env, jobject self, jlong object) {
    logf_(env, "_surfaceDestroyed(%lld)", (long long) object);
}

J(com_dormedor_jbridge_UIResponder_00024ChainManager, _1endChain)(JNIEnv *env, jobject self, jlongArray responders,
        jint keyCode, jint action) {
    logf_(env, "_endChain(%d responders, %d, %d)", (*env)->GetArrayLength(env, responders), keyCode, action);
}

J(com_dormedor_jbridge_TouchReportingListener, _1reportTouch)(JNIEnv *env, jobject self, jlong object, jint action,
        jfloat x, jfloat y) {
    logf_(env, "_reportTouch(%lld, %d, %g, %g)", (long long) object, action, x, y);
}

J(com_dormedor_jbridge_JBridgeBlock, _1runAsyncBlock)(JNIEnv *env, jobject self, jlong block) {
    logf_(env, "_runAsyncBlock(%lld)", (long long) block);
}

J(com_dormedor_jbridge_JBridgeBlock, _1runSyncBlock)(JNIEnv *env, jobject self, jlong block, jlong sync) {
    logf_(env, "_runSyncBlock(%lld, %lld)", (long long) block, (long long) sync);
}

J(com_dormedor_jbridge_AVAudioPlayer, _1playbackFinished)(JNIEnv *env, jobject self, jlong object) {
    logf_(env, "_playbackFinished(%lld)", (long long) object);
}

J(com_dormedor_completeanatomy_IterableURLHandler, openDeeplink)(JNIEnv *env, jclass cls, jstring url) {
    char text[256];
    logf_(env, "openDeeplink(%s)", utf(env, url, text, sizeof text));
}

J(com_dormedor_completeanatomy_IterableWrapper, updateNotificationPermissionsState)(JNIEnv *env, jclass cls,
        jboolean granted, jlong callback) {
    logf_(env, "updateNotificationPermissionsState(%s, %lld)", granted ? "true" : "false", (long long) callback);
}

J(com_dormedor_completeanatomy_IterableWrapper, showRationale)(JNIEnv *env, jclass cls, jlong callback) {
    logf_(env, "showRationale(%lld)", (long long) callback);
}

J(org_lorsatia_safariservices_SFSafariViewController, didCompleteInitialLoad)(JNIEnv *env, jobject self, jlong handle,
        jboolean successful) {
    logf_(env, "didCompleteInitialLoad(%lld, %s)", (long long) handle, successful ? "true" : "false");
}

J(org_lorsatia_security_SecurityHelper, onUserCertificateReceived)(JNIEnv *env, jclass cls, jbyteArray certificate) {
    logf_(env, "onUserCertificateReceived(%d bytes)", (*env)->GetArrayLength(env, certificate));
}

J(org_lorsatia_security_SecurityHelper, onUserCertificateChainReceived)(JNIEnv *env, jclass cls, jobject certificates) {
    jclass list = (*env)->GetObjectClass(env, certificates);
    jint size = (*env)->CallIntMethod(env, certificates, (*env)->GetMethodID(env, list, "size", "()I"));
    logf_(env, "onUserCertificateChainReceived(%d certificates)", size);
}
