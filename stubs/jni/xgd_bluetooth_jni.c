/*
 * Stand-in for the printer font library libxgd_bluetooth_jni.so (com.obmelio.ddiinterface2.Ddi_BT).
 * No font engine is rebuilt: setfont keeps the font path and size, ddi_E_POS_data takes the bytes
 * it is given, and drawIntoBitmap marks one box per character (half width for ASCII) on the
 * bitmap through Bitmap.setPixel, at the place and size it is given (filled when bold).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int font_size = 24;

JNIEXPORT jint JNICALL Java_com_obmelio_ddiinterface2_Ddi_1BT_setfont(JNIEnv *env, jobject o, jstring path, jint type) {
    if (path == NULL) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (type > 0) font_size = type;
    if (f == NULL) return -1;
    fclose(f);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obmelio_ddiinterface2_Ddi_1BT_ddi_1E_1POS_1data(JNIEnv *env, jobject o, jbyteArray data, jint len) {
    if (data == NULL) return -1;
    jsize n = (*env)->GetArrayLength(env, data);
    return len < n ? len : n;
}

/* drawIntoBitmap(bitmap, utf8 text, size, x, y, bold) as the callers use it. */
JNIEXPORT jint JNICALL Java_com_obmelio_ddiinterface2_Ddi_1BT_drawIntoBitmap(JNIEnv *env, jobject o, jobject bitmap,
        jbyteArray text, jint size, jint x, jint y, jint bold) {
    if (bitmap == NULL || text == NULL) return -1;
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    jmethodID gw = (*env)->GetMethodID(env, bc, "getWidth", "()I");
    jmethodID gh = (*env)->GetMethodID(env, bc, "getHeight", "()I");
    jmethodID sp = (*env)->GetMethodID(env, bc, "setPixel", "(III)V");
    int w = (*env)->CallIntMethod(env, bitmap, gw), h = (*env)->CallIntMethod(env, bitmap, gh);
    if (size <= 0) size = font_size;
    jsize n = (*env)->GetArrayLength(env, text);
    jbyte *b = (*env)->GetByteArrayElements(env, text, NULL);
    int cx = x;
    for (int i = 0; i < n; ) {
        unsigned char c = (unsigned char) b[i];
        int clen = c < 0x80 ? 1 : (c >> 5) == 6 ? 2 : (c >> 4) == 14 ? 3 : 4;
        int cw = c < 0x80 ? size / 2 : size;
        if (c != ' ') {
            for (int py = y + 2; py < y + size - 2 && py < h; py++)
                for (int px = cx + 1; px < cx + cw - 1 && px < w; px++) {
                    int edge = py == y + 2 || py == y + size - 3 || px == cx + 1 || px == cx + cw - 2;
                    if (px >= 0 && py >= 0 && (bold || edge))
                        (*env)->CallVoidMethod(env, bitmap, sp, px, py, (jint) 0xFF000000);
                }
        }
        cx += cw;
        i += clen;
    }
    (*env)->ReleaseByteArrayElements(env, text, b, JNI_ABORT);
    return 0;
}
