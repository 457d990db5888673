/*
 * Stand-in for the printer data library libbw_printer_collecter.so (com.tormerix.print.DataCollecter).
 * GetPrintData hands back the text bytes it is given (GB18030) and a line feed (two when space > 0),
 * so a printer stand-in receives the printed text; GetBitmapPrintData packs the bitmap into
 * 48-byte rows, one bit per dot (a dot is set where the blue channel is not 255), aligned by gravity,
 * with ExtraLine blank rows after it.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define ONELINE 48

JNIEXPORT jbyteArray JNICALL Java_com_tormerix_print_DataCollecter_GetPrintData(JNIEnv *env, jclass cls, jint type,
        jbyteArray data, jint len, jint space, jint gravity, jint fontdir) {
    if (data == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, data);
    if (len > n || len < 0) len = n;
    int feeds = space > 0 ? 1 : 0;
    jbyteArray out = (*env)->NewByteArray(env, len + 1 + feeds);
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, len, b);
    jbyte lf = '\n';
    (*env)->SetByteArrayRegion(env, out, len, 1, &lf);
    if (feeds) (*env)->SetByteArrayRegion(env, out, len + 1, 1, &lf);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_tormerix_print_DataCollecter_GetBitmapPrintData(JNIEnv *env, jclass cls,
        jobject bitmap, jint gravity, jint extraLine) {
    if (bitmap == NULL) return NULL;
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    jmethodID gw = (*env)->GetMethodID(env, bc, "getWidth", "()I");
    jmethodID gh = (*env)->GetMethodID(env, bc, "getHeight", "()I");
    jmethodID gp = (*env)->GetMethodID(env, bc, "getPixel", "(II)I");
    int w = (*env)->CallIntMethod(env, bitmap, gw), h = (*env)->CallIntMethod(env, bitmap, gh);
    if (extraLine < 0) extraLine = 0;
    int size = ONELINE * (h + extraLine);
    unsigned char *buf = calloc((size_t) size, 1);
    int lineLen = (w + 7) / 8;
    if (lineLen > ONELINE) { lineLen = ONELINE; w = ONELINE * 8; }
    int start = gravity == 1 ? (ONELINE - lineLen) / 2 : gravity == 2 ? ONELINE - lineLen : 0;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int px = (*env)->CallIntMethod(env, bitmap, gp, x, y);
            if ((px & 0xFF) != 0xFF) buf[y * ONELINE + start + x / 8] |= (unsigned char) (0x80 >> (x % 8));
        }
    jbyteArray out = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, out, 0, size, (jbyte *) buf);
    free(buf);
    return out;
}
