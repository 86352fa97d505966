/*
 * Stand-in for the payment SDK's native signing library, which can't be had here. It gives
 * cn.m4399.recharge.control.strategy.sign.SignUtils its three natives with a plain reversible
 * encoding (no key, no cryptography) that the payment server stand-in reads back:
 *  - nativeEncode(String[]): the strings joined as they are, as lowercase hex of their UTF-8 bytes;
 *  - nativeDecode(String): the reverse ("" for text that is not such hex);
 *  - nativeGetMark(String[]): an order mark of 32 hex digits, 16 from a 64-bit FNV-1a hash of the
 *    strings joined by '|' and 16 from the current time in milliseconds.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

/* The strings of the array joined by sep (0 for none), as a malloc'd C string. */
static char *join(JNIEnv *env, jobjectArray values, char sep) {
    jsize count = values ? (*env)->GetArrayLength(env, values) : 0;
    size_t size = 1, used = 0;
    char *text = malloc(size);
    text[0] = 0;
    for (jsize i = 0; i < count; i++) {
        jstring value = (jstring) (*env)->GetObjectArrayElement(env, values, i);
        const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
        size_t length = chars ? strlen(chars) : 0;
        size += length + 1;
        text = realloc(text, size);
        if (sep && i > 0) {
            text[used++] = sep;
        }
        memcpy(text + used, chars ? chars : "", length);
        used += length;
        text[used] = 0;
        if (chars) {
            (*env)->ReleaseStringUTFChars(env, value, chars);
        }
        (*env)->DeleteLocalRef(env, value);
    }
    return text;
}

JNIEXPORT jstring JNICALL
Java_cn_m4399_recharge_control_strategy_sign_SignUtils_nativeEncode(JNIEnv *env, jclass cls, jobjectArray infos) {
    static const char digits[] = "0123456789abcdef";
    char *text = join(env, infos, 0);
    size_t length = strlen(text);
    char *hex = malloc(length * 2 + 1);
    for (size_t i = 0; i < length; i++) {
        hex[2 * i] = digits[(unsigned char) text[i] >> 4];
        hex[2 * i + 1] = digits[(unsigned char) text[i] & 15];
    }
    hex[length * 2] = 0;
    jstring result = (*env)->NewStringUTF(env, hex);
    free(text);
    free(hex);
    return result;
}

static int nibble(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

JNIEXPORT jstring JNICALL
Java_cn_m4399_recharge_control_strategy_sign_SignUtils_nativeDecode(JNIEnv *env, jclass cls, jstring message) {
    const char *hex = message ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    size_t length = hex ? strlen(hex) : 0;
    char *text = malloc(length / 2 + 1);
    size_t used = 0;
    int valid = length % 2 == 0;
    for (size_t i = 0; valid && i < length; i += 2) {
        int high = nibble(hex[i]), low = nibble(hex[i + 1]);
        valid = high >= 0 && low >= 0 && (high | low) != 0;
        text[used++] = (char) (high << 4 | low);
    }
    text[valid ? used : 0] = 0;
    if (hex) {
        (*env)->ReleaseStringUTFChars(env, message, hex);
    }
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}

JNIEXPORT jstring JNICALL
Java_cn_m4399_recharge_control_strategy_sign_SignUtils_nativeGetMark(JNIEnv *env, jclass cls, jobjectArray mark) {
    char *text = join(env, mark, '|');
    uint64_t hash = 14695981039346656037ULL;
    for (const unsigned char *p = (const unsigned char *) text; *p; p++) {
        hash = (hash ^ *p) * 1099511628211ULL;
    }
    struct timeval now;
    gettimeofday(&now, NULL);
    unsigned long long millis = (unsigned long long) now.tv_sec * 1000 + now.tv_usec / 1000;
    char result[33];
    snprintf(result, sizeof result, "%016llx%016llx", (unsigned long long) hash, millis);
    free(text);
    return (*env)->NewStringUTF(env, result);
}
