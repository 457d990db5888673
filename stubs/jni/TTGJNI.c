/*
 * Stand-in for the vendor's native library libTTGJNI.so (com.brilavo.jni.JNI).
 * The original hands out keys and tokens; this one makes each value at random once per process
 * (from /dev/urandom) and returns the same value for the rest of the run. No fixed value.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <stdlib.h>
#include <time.h>

static const char ALNUM[] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

static void random_text(char *out, int len) {
    unsigned char buf[64];
    FILE *f = fopen("/dev/urandom", "rb");
    size_t got = f ? fread(buf, 1, (size_t) len, f) : 0;
    if (f) fclose(f);
    if (got < (size_t) len) {
        srand((unsigned) time(NULL) ^ (unsigned) (size_t) out);
        for (int i = (int) got; i < len; i++) buf[i] = (unsigned char) rand();
    }
    for (int i = 0; i < len; i++) out[i] = ALNUM[buf[i] % (sizeof(ALNUM) - 1)];
    out[len] = 0;
}

static char cryptok[33], desk[25], aitoken[33], appid[9];

static jstring once(JNIEnv *env, char *value, int len) {
    if (value[0] == 0) random_text(value, len);
    return (*env)->NewStringUTF(env, value);
}

JNIEXPORT jstring JNICALL Java_com_brilavo_jni_JNI_getCRYPTOK(JNIEnv *env, jclass cls, jobject context) {
    return once(env, cryptok, 32);
}

JNIEXPORT jstring JNICALL Java_com_brilavo_jni_JNI_getDESK(JNIEnv *env, jclass cls) {
    return once(env, desk, 24);
}

JNIEXPORT jstring JNICALL Java_com_brilavo_jni_JNI_getAIToken(JNIEnv *env, jclass cls) {
    return once(env, aitoken, 32);
}

JNIEXPORT jstring JNICALL Java_com_brilavo_jni_JNI_getAISOUNDAPPID(JNIEnv *env, jclass cls, jstring appId) {
    return once(env, appid, 8);
}
