/*
 * Stand-in for the native library wifiin-jni that com.evtatix.encryption.jni.JNI loads.
 * Only the natives that the app calls: verified (a signature check that passes nothing here:
 * no signing key is known to it) and getEncrypt/getDecrypt, a reversible encoding of the
 * text: Base64, gzip first when the flag says so. The mode argument is not used.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <zlib.h>

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static char *b64_encode(const unsigned char *in, size_t len) {
    char *out = malloc((len + 2) / 3 * 4 + 1), *p = out;
    for (size_t i = 0; i < len; i += 3) {
        unsigned v = in[i] << 16 | (i + 1 < len ? in[i + 1] << 8 : 0) | (i + 2 < len ? in[i + 2] : 0);
        *p++ = B64[v >> 18 & 63];
        *p++ = B64[v >> 12 & 63];
        *p++ = i + 1 < len ? B64[v >> 6 & 63] : '=';
        *p++ = i + 2 < len ? B64[v & 63] : '=';
    }
    *p = 0;
    return out;
}

/* Returns NULL on a character outside the alphabet. */
static unsigned char *b64_decode(const char *in, size_t *len) {
    size_t n = strlen(in);
    unsigned char *out = malloc(n / 4 * 3 + 3);
    unsigned v = 0;
    int bits = 0;
    *len = 0;
    for (size_t i = 0; i < n && in[i] != '='; i++) {
        const char *c = strchr(B64, in[i]);
        if (c == NULL || in[i] == 0) {
            free(out);
            return NULL;
        }
        v = v << 6 | (unsigned) (c - B64);
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[(*len)++] = (unsigned char) (v >> bits);
        }
    }
    return out;
}

/* gzip (inflate = 0) or gunzip (inflate = 1); NULL on bad data. */
static unsigned char *zip(const unsigned char *in, size_t len, int inflating, size_t *outlen) {
    z_stream s;
    memset(&s, 0, sizeof s);
    if ((inflating ? inflateInit2(&s, 15 + 32) : deflateInit2(&s, Z_DEFAULT_COMPRESSION, Z_DEFLATED, 15 + 16, 8,
                                                                Z_DEFAULT_STRATEGY)) != Z_OK) {
        return NULL;
    }
    size_t cap = len * 4 + 64;
    unsigned char *out = malloc(cap);
    s.next_in = (unsigned char *) in;
    s.avail_in = (uInt) len;
    int rc;
    do {
        if (s.total_out == cap) {
            cap *= 2;
            out = realloc(out, cap);
        }
        s.next_out = out + s.total_out;
        s.avail_out = (uInt) (cap - s.total_out);
        rc = inflating ? inflate(&s, Z_NO_FLUSH) : deflate(&s, Z_FINISH);
    } while (rc == Z_OK || (rc == Z_BUF_ERROR && s.avail_out == 0));
    *outlen = s.total_out;
    inflating ? inflateEnd(&s) : deflateEnd(&s);
    if (rc != Z_STREAM_END) {
        free(out);
        return NULL;
    }
    return out;
}

JNIEXPORT jint JNICALL Java_com_evtatix_encryption_jni_JNI_verified(JNIEnv *env, jobject self, jobject context) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_evtatix_encryption_jni_JNI_getEncrypt(JNIEnv *env, jobject self, jstring text,
                                                                         jboolean gzip, jint mode) {
    if (text == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    const char *in = (*env)->GetStringUTFChars(env, text, NULL);
    size_t len = strlen(in), zlen;
    unsigned char *zipped = gzip ? zip((const unsigned char *) in, len, 0, &zlen) : NULL;
    char *out = zipped ? b64_encode(zipped, zlen) : b64_encode((const unsigned char *) in, len);
    (*env)->ReleaseStringUTFChars(env, text, in);
    free(zipped);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_evtatix_encryption_jni_JNI_getDecrypt(JNIEnv *env, jobject self, jstring base64,
                                                                         jboolean gzip, jint mode) {
    if (base64 == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    const char *in = (*env)->GetStringUTFChars(env, base64, NULL);
    size_t len, plen;
    unsigned char *raw = b64_decode(in, &len);
    (*env)->ReleaseStringUTFChars(env, base64, in);
    unsigned char *plain = raw && gzip ? zip(raw, len, 1, &plen) : NULL;
    if (raw && !gzip) {
        plain = raw;
        plen = len;
        raw = NULL;
    }
    free(raw);
    if (plain == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    plain = realloc(plain, plen + 1);
    plain[plen] = 0;
    jstring result = (*env)->NewStringUTF(env, (const char *) plain);
    free(plain);
    return result;
}
