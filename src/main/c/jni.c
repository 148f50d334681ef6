/* libJni: the native half of JniHelp. Both answers are computed from the context handed in:
   the token is its package name, the notify info is the order joined with that name. */
#include <jni.h>
#include <stdio.h>

static jstring packageName(JNIEnv *env, jobject context) {
    jclass cls = (*env)->GetObjectClass(env, context);
    jmethodID get = (*env)->GetMethodID(env, cls, "getPackageName", "()Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, context, get);
}

JNIEXPORT jstring JNICALL Java_com_tencent_tmgp_avg_JniHelp_GetToken(JNIEnv *env, jclass cls, jobject context) {
    return packageName(env, context);
}

JNIEXPORT jstring JNICALL Java_com_tencent_tmgp_avg_JniHelp_GetNotify(JNIEnv *env, jclass cls, jobject context,
                                                                      jstring order) {
    char buf[512];
    jstring pkg = packageName(env, context);
    const char *o = (*env)->GetStringUTFChars(env, order, NULL);
    const char *p = (*env)->GetStringUTFChars(env, pkg, NULL);
    snprintf(buf, sizeof buf, "%s@%s", o, p);
    (*env)->ReleaseStringUTFChars(env, order, o);
    (*env)->ReleaseStringUTFChars(env, pkg, p);
    return (*env)->NewStringUTF(env, buf);
}
