/*
 * Stand-in for libbrirator, the native game engine that LySdk.applicationOnCreate loads: the
 * engine itself can't run here. It defines every native method that the Java side declares:
 * - each void native records its call as one line, "name(arg,arg,...)" (strings as they are,
 *   null as "null", other objects by their toString()), which standin.Engine reads and clears;
 *   nativeInit starts the engine afresh, so the record begins with it;
 * - nativeGetNewNativeAdDataId returns a fresh id on each call (1, 2, 3, ...);
 * - nativeGetProperty answers from the key=value file that the system property
 *   "brirator.properties" names, and null for a key that the file lacks.
 * Built by the pom with gcc into target/native, which is on java.library.path.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char **calls;
static int count, capacity;
static int nativeAdDataId;

/* Appends one argument to the line: 'i' jint, 'z' jboolean, 'o' jobject. */
static void append(JNIEnv *env, char *line, size_t size, char type, va_list *args) {
    size_t used = strlen(line);
    if (type == 'i') {
        snprintf(line + used, size - used, "%d", va_arg(*args, jint));
    } else if (type == 'z') {
        snprintf(line + used, size - used, "%s", va_arg(*args, int) ? "true" : "false");
    } else {
        jobject value = va_arg(*args, jobject);
        if (value == NULL) {
            snprintf(line + used, size - used, "null");
            return;
        }
        jstring text = value;
        jclass stringClass = (*env)->FindClass(env, "java/lang/String");
        if (!(*env)->IsInstanceOf(env, value, stringClass)) {
            jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
            jmethodID toString = (*env)->GetMethodID(env, objectClass, "toString", "()Ljava/lang/String;");
            text = (*env)->CallObjectMethod(env, value, toString);
        }
        const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
        snprintf(line + used, size - used, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
}

/* Records one call: types lists the argument types, one letter each (see append). */
static void record(JNIEnv *env, const char *name, const char *types, ...) {
    char line[4096];
    va_list args;
    snprintf(line, sizeof line, "%s(", name);
    va_start(args, types);
    for (const char *type = types; *type; type++) {
        if (type != types) {
            strncat(line, ",", sizeof line - strlen(line) - 1);
        }
        append(env, line, sizeof line, *type, &args);
    }
    va_end(args);
    strncat(line, ")", sizeof line - strlen(line) - 1);
    pthread_mutex_lock(&lock);
    if (count == capacity) {
        capacity = capacity ? capacity * 2 : 64;
        calls = realloc(calls, capacity * sizeof *calls);
    }
    calls[count++] = strdup(line);
    pthread_mutex_unlock(&lock);
}

static void clear(void) {
    pthread_mutex_lock(&lock);
    while (count > 0) {
        free(calls[--count]);
    }
    pthread_mutex_unlock(&lock);
}

#define SDK(name) Java_com_brirator_framework_sdk_JniSdkManager_##name
#define ADS(name) Java_com_brirator_framework_ads_JniAdManager_##name

JNIEXPORT void JNICALL SDK(nativeInit)(JNIEnv *env, jclass c, jint orientation) {
    clear();
    record(env, "nativeInit", "i", orientation);
}
JNIEXPORT void JNICALL SDK(nativeSetSplashScreen)(JNIEnv *env, jclass c, jboolean exist) {
    record(env, "nativeSetSplashScreen", "z", exist);
}
JNIEXPORT void JNICALL SDK(nativeFirstActivityInit)(JNIEnv *env, jclass c) {
    record(env, "nativeFirstActivityInit", "");
}
JNIEXPORT void JNICALL SDK(nativeUpdate)(JNIEnv *env, jclass c) {
    record(env, "nativeUpdate", "");
}
JNIEXPORT void JNICALL SDK(nativeOnBecameForeground)(JNIEnv *env, jclass c) {
    record(env, "nativeOnBecameForeground", "");
}
JNIEXPORT void JNICALL SDK(nativeOnBecameBackground)(JNIEnv *env, jclass c) {
    record(env, "nativeOnBecameBackground", "");
}
JNIEXPORT void JNICALL SDK(nativeOnSplashScreenFinish)(JNIEnv *env, jclass c) {
    record(env, "nativeOnSplashScreenFinish", "");
}
JNIEXPORT void JNICALL SDK(nativeOnExitGame)(JNIEnv *env, jclass c, jboolean exit) {
    record(env, "nativeOnExitGame", "z", exit);
}
JNIEXPORT void JNICALL SDK(nativeGetAntiAddictionInfoResult)(JNIEnv *env, jclass c, jint result, jstring json, jint remainTime) {
    record(env, "nativeGetAntiAddictionInfoResult", "ioi", result, json, remainTime);
}
JNIEXPORT void JNICALL SDK(nativeOnOpenMiniAppReturn)(JNIEnv *env, jclass c, jboolean success) {
    record(env, "nativeOnOpenMiniAppReturn", "z", success);
}
JNIEXPORT void JNICALL SDK(nativeOnJumpMarketReturn)(JNIEnv *env, jclass c, jboolean success) {
    record(env, "nativeOnJumpMarketReturn", "z", success);
}

JNIEXPORT void JNICALL ADS(nativeAdParamSetManualCheck)(JNIEnv *env, jclass c, jint id) {
    record(env, "nativeAdParamSetManualCheck", "i", id);
}
JNIEXPORT jint JNICALL ADS(nativeGetNewNativeAdDataId)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jint id = ++nativeAdDataId;
    pthread_mutex_unlock(&lock);
    return id;
}
JNIEXPORT void JNICALL ADS(nativeAdParamOnLoadSuccess)(JNIEnv *env, jclass c, jint id) {
    record(env, "nativeAdParamOnLoadSuccess", "i", id);
}
JNIEXPORT void JNICALL ADS(nativeAdParamOnLoadFail)(JNIEnv *env, jclass c, jint id, jint code, jstring msg, jstring sdkCode, jstring sdkMsg) {
    record(env, "nativeAdParamOnLoadFail", "iiooo", id, code, msg, sdkCode, sdkMsg);
}
JNIEXPORT void JNICALL ADS(nativeAdParamOnShowSuccess)(JNIEnv *env, jclass c, jint id) {
    record(env, "nativeAdParamOnShowSuccess", "i", id);
}
JNIEXPORT void JNICALL ADS(nativeAdParamOnShowFailed)(JNIEnv *env, jclass c, jint id, jint code, jstring msg, jstring sdkCode, jstring sdkMsg) {
    record(env, "nativeAdParamOnShowFailed", "iiooo", id, code, msg, sdkCode, sdkMsg);
}
JNIEXPORT void JNICALL ADS(nativeAdParamOnReward)(JNIEnv *env, jclass c, jint id) {
    record(env, "nativeAdParamOnReward", "i", id);
}
JNIEXPORT void JNICALL ADS(nativeAdParamOnClosed)(JNIEnv *env, jclass c, jint id) {
    record(env, "nativeAdParamOnClosed", "i", id);
}
JNIEXPORT void JNICALL ADS(nativeAdParamOnClicked)(JNIEnv *env, jclass c, jint id) {
    record(env, "nativeAdParamOnClicked", "i", id);
}

JNIEXPORT void JNICALL Java_com_brirator_framework_pay_JniPayManager_nativeOnPayFinish(JNIEnv *env, jclass c, jint id, jint result, jint errorCode, jstring errorMsg, jstring orderNum, jobject extra) {
    record(env, "nativeOnPayFinish", "iiiooo", id, result, errorCode, errorMsg, orderNum, extra);
}
JNIEXPORT void JNICALL Java_com_brirator_framework_pay_JniPayManager_nativeInsertFeeInfo(JNIEnv *env, jclass c, jstring key, jstring value) {
    record(env, "nativeInsertFeeInfo", "oo", key, value);
}
JNIEXPORT void JNICALL Java_com_brirator_framework_share_JniShareManager_nativeOnShareFinish(JNIEnv *env, jclass c, jint platform, jstring result) {
    record(env, "nativeOnShareFinish", "io", platform, result);
}

JNIEXPORT jstring JNICALL Java_com_brirator_framework_utils_SysConfigNative_nativeGetProperty(JNIEnv *env, jclass c, jstring key) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring setting = (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "brirator.properties"));
    if (setting == NULL || key == NULL) {
        return NULL;
    }
    const char *path = (*env)->GetStringUTFChars(env, setting, NULL);
    FILE *file = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, setting, path);
    if (file == NULL) {
        return NULL;
    }
    const char *name = (*env)->GetStringUTFChars(env, key, NULL);
    size_t length = strlen(name);
    jstring value = NULL;
    char line[4096];
    while (value == NULL && fgets(line, sizeof line, file) != NULL) {
        line[strcspn(line, "\r\n")] = '\0';
        if (strncmp(line, name, length) == 0 && line[length] == '=') {
            value = (*env)->NewStringUTF(env, line + length + 1);
        }
    }
    (*env)->ReleaseStringUTFChars(env, key, name);
    fclose(file);
    return value;
}

/* The record's reader, standin.Engine (stubs/native/standin/Engine.java). */
JNIEXPORT jobjectArray JNICALL Java_standin_Engine_calls(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jobjectArray result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, calls[i]));
    }
    pthread_mutex_unlock(&lock);
    return result;
}
JNIEXPORT void JNICALL Java_standin_Engine_clear(JNIEnv *env, jclass c) {
    clear();
}
