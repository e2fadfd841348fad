/*
 * Stand-in for the native video composer behind com.player.ARCompose (libc++_shared, libarffmpeg,
 * libarcompose; none of them can be had). It composes nothing: it keeps the values it is given and,
 * on waitFinish, reports a start event, four frame events and an end event through
 * ARCompose.notifyEvent, so the Java side runs as written. build/prepare.sh builds this one file
 * under all three library names; the methods are found in whichever copy loads first, and all
 * state lives behind the object's nativeHandle, so the copies share nothing.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define EVENT_START 1
#define EVENT_FRAME 2
#define EVENT_END 3
#define FRAMES 4

typedef struct {
    int opened;
    char *url;
    char *format;
    char *audio;
    char *dest;
    char *options;
} Compose;

static jfieldID handle_field(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    return (*env)->GetFieldID(env, cls, "nativeHandle", "J");
}

static Compose *get(JNIEnv *env, jobject thiz) {
    return (Compose *) (intptr_t) (*env)->GetLongField(env, thiz, handle_field(env, thiz));
}

/* Replaces *slot with a copy of the Java string (NULL stays NULL). */
static void keep(JNIEnv *env, char **slot, jstring value) {
    free(*slot);
    *slot = NULL;
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        *slot = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

static void clear(Compose *c) {
    free(c->url);
    free(c->format);
    free(c->audio);
    free(c->dest);
    free(c->options);
    memset(c, 0, sizeof(*c));
}

JNIEXPORT void JNICALL Java_com_player_ARCompose_ARCompose_nativeCreate(JNIEnv *env, jobject thiz) {
    Compose *c = calloc(1, sizeof(Compose));
    (*env)->SetLongField(env, thiz, handle_field(env, thiz), (jlong) (intptr_t) c);
}

JNIEXPORT void JNICALL Java_com_player_ARCompose_ARCompose_nativeOpen(JNIEnv *env, jobject thiz) {
    Compose *c = get(env, thiz);
    if (c != NULL) c->opened = 1;
}

JNIEXPORT void JNICALL Java_com_player_ARCompose_ARCompose_nativeRelease(JNIEnv *env, jobject thiz) {
    Compose *c = get(env, thiz);
    if (c == NULL) return;
    clear(c);
    free(c);
    (*env)->SetLongField(env, thiz, handle_field(env, thiz), 0);
}

JNIEXPORT void JNICALL Java_com_player_ARCompose_ARCompose_nativeReset(JNIEnv *env, jobject thiz) {
    Compose *c = get(env, thiz);
    if (c != NULL) clear(c);
}

JNIEXPORT void JNICALL Java_com_player_ARCompose_ARCompose_nativeSetDataSource(
        JNIEnv *env, jobject thiz, jstring url, jstring format, jstring audio) {
    Compose *c = get(env, thiz);
    if (c == NULL) return;
    keep(env, &c->url, url);
    keep(env, &c->format, format);
    keep(env, &c->audio, audio);
}

JNIEXPORT void JNICALL Java_com_player_ARCompose_ARCompose_nativeSetOutput(JNIEnv *env, jobject thiz, jstring dest) {
    Compose *c = get(env, thiz);
    if (c != NULL) keep(env, &c->dest, dest);
}

JNIEXPORT void JNICALL Java_com_player_ARCompose_ARCompose_nativeSetOption(JNIEnv *env, jobject thiz, jstring options) {
    Compose *c = get(env, thiz);
    if (c != NULL) keep(env, &c->options, options);
}

/* Runs the "composition": 0 when opened with a source and an output, else -1 and no events. */
JNIEXPORT jint JNICALL Java_com_player_ARCompose_ARCompose_nativeWait(JNIEnv *env, jobject thiz) {
    Compose *c = get(env, thiz);
    if (c == NULL || !c->opened || c->url == NULL || c->dest == NULL) return -1;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID notify = (*env)->GetMethodID(env, cls, "notifyEvent", "(III)V");
    if (notify == NULL) return -1;
    (*env)->CallVoidMethod(env, thiz, notify, EVENT_START, 0, 0);
    for (int i = 1; i <= FRAMES && !(*env)->ExceptionCheck(env); i++) {
        (*env)->CallVoidMethod(env, thiz, notify, EVENT_FRAME, i * 100 / FRAMES, 0);
    }
    if (!(*env)->ExceptionCheck(env)) (*env)->CallVoidMethod(env, thiz, notify, EVENT_END, 100, 0);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}
