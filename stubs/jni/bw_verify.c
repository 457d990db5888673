/*
 * Stand-in for the terminal's integrity-check library libbw_verify.so (com.tormerix.verify.DataVerify).
 * The device checks are not rebuilt: each call only reports what it was asked to verify to stderr.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void report(JNIEnv *env, const char *what, jstring s) {
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    fprintf(stderr, "bw_verify %s: %zu bytes\n", what, c ? strlen(c) : 0);
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_tormerix_verify_DataVerify_VerifySelf(JNIEnv *env, jobject o, jstring s) { report(env, "self", s); }
JNIEXPORT void JNICALL Java_com_tormerix_verify_DataVerify_VerifyPrint(JNIEnv *env, jobject o, jstring s) { report(env, "print", s); }
JNIEXPORT void JNICALL Java_com_tormerix_verify_DataVerify_VerifyData(JNIEnv *env, jobject o, jstring s) { report(env, "data", s); }
