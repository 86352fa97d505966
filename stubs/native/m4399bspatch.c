/*
 * Stand-in for libm4399bspatch, the patcher library that the upgrade (PatchUpdateTask) loads for
 * cn.m4399.operate.control.update.BSpatch.applyPatch, which the app doesn't ship. This one applies
 * a bsdiff patch (format BSDIFF40: a header, then the bzip2-compressed control, diff and extra
 * blocks) to the installed APK and writes the new APK.
 * Built by the pom into target/native/libm4399bspatch.so.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* A bsdiff number: 8 bytes little endian, the top bit of the last byte is the sign. */
static int64_t offtin(const unsigned char *buf) {
    int64_t y = buf[7] & 0x7F;
    for (int i = 6; i >= 0; i--) {
        y = y * 256 + buf[i];
    }
    return (buf[7] & 0x80) ? -y : y;
}

static unsigned char *read_file(const char *path, long *size) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return NULL;
    }
    unsigned char *buf = NULL;
    if (fseek(f, 0, SEEK_END) == 0 && (*size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
        buf = malloc(*size + 1);
        if (buf != NULL && fread(buf, 1, *size, f) != (size_t) *size) {
            free(buf);
            buf = NULL;
        }
    }
    fclose(f);
    return buf;
}

static int bz_open(bz_stream *s, unsigned char *in, int64_t len) {
    memset(s, 0, sizeof(*s));
    if (BZ2_bzDecompressInit(s, 0, 0) != BZ_OK) {
        return -1;
    }
    s->next_in = (char *) in;
    s->avail_in = (unsigned int) len;
    return 0;
}

/* Reads exactly n bytes of a block; -1 when it ends early or is corrupt. */
static int bz_read(bz_stream *s, unsigned char *out, int64_t n) {
    s->next_out = (char *) out;
    s->avail_out = (unsigned int) n;
    while (s->avail_out > 0) {
        unsigned int before = s->avail_out;
        int r = BZ2_bzDecompress(s);
        if (r == BZ_STREAM_END) {
            break;
        }
        if (r != BZ_OK || (s->avail_in == 0 && s->avail_out == before)) {
            return -1;
        }
    }
    return s->avail_out == 0 ? 0 : -1;
}

/* Returns NULL on success, else what went wrong. */
static const char *patch(const char *old_path, const char *new_path, const char *patch_path) {
    long patch_size, old_size;
    unsigned char *p = read_file(patch_path, &patch_size);
    if (p == NULL) {
        return "cannot read the patch";
    }
    unsigned char *old = read_file(old_path, &old_size);
    if (old == NULL) {
        free(p);
        return "cannot read the old file";
    }
    const char *error = "corrupt patch";
    unsigned char *out = NULL;
    bz_stream ctrl, diff, extra;
    int64_t ctrl_len = 0, diff_len = 0, new_size = 0;
    if (patch_size >= 32 && memcmp(p, "BSDIFF40", 8) == 0) {
        ctrl_len = offtin(p + 8);
        diff_len = offtin(p + 16);
        new_size = offtin(p + 24);
    }
    if (ctrl_len < 0 || diff_len < 0 || new_size < 0 || 32 + ctrl_len + diff_len > patch_size
            || (out = malloc(new_size + 1)) == NULL) {
        free(old);
        free(p);
        return error;
    }
    bz_open(&ctrl, p + 32, ctrl_len);
    bz_open(&diff, p + 32 + ctrl_len, diff_len);
    bz_open(&extra, p + 32 + ctrl_len + diff_len, patch_size - 32 - ctrl_len - diff_len);
    int64_t old_pos = 0, new_pos = 0;
    while (new_pos < new_size) {
        unsigned char buf[24];
        if (bz_read(&ctrl, buf, 24) != 0) {
            goto done;
        }
        int64_t add = offtin(buf), copy = offtin(buf + 8), seek = offtin(buf + 16);
        if (add < 0 || copy < 0 || new_pos + add > new_size || bz_read(&diff, out + new_pos, add) != 0) {
            goto done;
        }
        for (int64_t i = 0; i < add; i++) {
            if (old_pos + i >= 0 && old_pos + i < old_size) {
                out[new_pos + i] += old[old_pos + i];
            }
        }
        new_pos += add;
        old_pos += add;
        if (new_pos + copy > new_size || bz_read(&extra, out + new_pos, copy) != 0) {
            goto done;
        }
        new_pos += copy;
        old_pos += seek;
    }
    FILE *f = fopen(new_path, "wb");
    int written = f != NULL && fwrite(out, 1, new_size, f) == (size_t) new_size;
    if (f != NULL && fclose(f) != 0) {
        written = 0;
    }
    error = written ? NULL : "cannot write the new file";
done:
    BZ2_bzDecompressEnd(&ctrl);
    BZ2_bzDecompressEnd(&diff);
    BZ2_bzDecompressEnd(&extra);
    free(out);
    free(old);
    free(p);
    return error;
}

JNIEXPORT void JNICALL Java_cn_m4399_operate_control_update_BSpatch_applyPatch(
        JNIEnv *env, jobject self, jstring old_apk, jstring new_apk, jstring patch_file) {
    const char *old_path = (*env)->GetStringUTFChars(env, old_apk, NULL);
    const char *new_path = (*env)->GetStringUTFChars(env, new_apk, NULL);
    const char *patch_path = (*env)->GetStringUTFChars(env, patch_file, NULL);
    const char *error = patch(old_path, new_path, patch_path);
    (*env)->ReleaseStringUTFChars(env, old_apk, old_path);
    (*env)->ReleaseStringUTFChars(env, new_apk, new_path);
    (*env)->ReleaseStringUTFChars(env, patch_file, patch_path);
    if (error != NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), error);
    }
}
