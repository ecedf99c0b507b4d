/*
 * Stand-in for the app's native library j (libj.so), loaded by AppUtil.
 * neod hands the data back unchanged in both directions, so encrypted literals stay as they are
 * and the app's own files still round-trip; nsti and pft derive their result from their
 * argument alone, with no key. nsti stays in 0x100..0xD6FF, the shift EncryptionUtil adds to
 * Base64 characters, so shifted text has no '=' and no UTF-16 surrogates and survives UTF-8 files.
 * Nothing here decodes the app's hidden strings.
 */
#include <jni.h>
#include <stdio.h>

static unsigned int fnv1a(JNIEnv *env, jstring s) {
    unsigned int h = 2166136261u;
    if (s == NULL) return 0;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    for (const char *p = c; *p; p++) { h ^= (unsigned char) *p; h *= 16777619u; }
    (*env)->ReleaseStringUTFChars(env, s, c);
    return h;
}

JNIEXPORT jstring JNICALL Java_com_welrovio_anjvpn_util_AppUtil_neod(
        JNIEnv *env, jobject self, jobject context, jstring pkg, jstring data, jboolean encrypt, jstring debug) {
    return data;
}

JNIEXPORT jint JNICALL Java_com_welrovio_anjvpn_util_AppUtil_nsti(
        JNIEnv *env, jobject self, jobject context, jstring data, jstring debug) {
    return (jint) (0x100 + fnv1a(env, data) % 0xD600);
}

JNIEXPORT jstring JNICALL Java_com_welrovio_anjvpn_util_AppUtil_pft(
        JNIEnv *env, jobject self, jobject context, jstring dateTime, jstring debug) {
    char out[9];
    snprintf(out, sizeof out, "%08x", fnv1a(env, dateTime));
    return (*env)->NewStringUTF(env, out);
}
