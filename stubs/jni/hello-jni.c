/*
 * Stand-in for the native library libhello-jni.so (com.example.hellojni.TtgNdk): member-card
 * discount, deduction and point arithmetic computed from the arguments, and a device password
 * made at random once per process.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>

/* Deduction: the part of the total that the card's balance covers (never more than the total). */
JNIEXPORT jdouble JNICALL Java_com_example_hellojni_TtgNdk_calculateDeductePayMoney(JNIEnv *env, jclass cls,
        jdouble totalPayMoney, jdouble deductible) {
    if (deductible <= 0) return 0;
    return deductible < totalPayMoney ? deductible : totalPayMoney;
}

/* Discount: the callers pass the discount factor first and the amount second (TtgNdk leaves
 * "amount - result" as what is paid); the result is the part that the discount takes off. */
JNIEXPORT jdouble JNICALL Java_com_example_hellojni_TtgNdk_calculateDiscountPayMoney(JNIEnv *env, jclass cls,
        jdouble factor, jdouble amount) {
    return amount - amount * factor;
}

/* Points: the whole points that the two values give together (points rate times amount). */
JNIEXPORT jint JNICALL Java_com_example_hellojni_TtgNdk_calculatePointPayMoney(JNIEnv *env, jclass cls,
        jdouble totalPayMoney, jdouble deductible) {
    return (jint) (totalPayMoney * deductible + 1e-9);
}

static char password[7];

JNIEXPORT jstring JNICALL Java_com_example_hellojni_TtgNdk_getDevicePassword(JNIEnv *env, jclass cls) {
    if (password[0] == 0) {
        unsigned char buf[6];
        FILE *f = fopen("/dev/urandom", "rb");
        size_t got = f ? fread(buf, 1, sizeof(buf), f) : 0;
        if (f) fclose(f);
        if (got < sizeof(buf)) { srand((unsigned) time(NULL)); for (int i = 0; i < 6; i++) buf[i] = (unsigned char) rand(); }
        for (int i = 0; i < 6; i++) password[i] = (char) ('0' + buf[i] % 10);
        password[6] = 0;
    }
    return (*env)->NewStringUTF(env, password);
}
