/*
 * Stand-in for the game engine, libPool.so, which is not built here. It defines every native
 * method of com.lannotro.ftt.FTTJNI with plain answers: the current time for server time, the
 * seconds it is given for notification delays, true for questions of permission and for
 * initializeVulkanEarly, empty or zero elsewhere. Each call is written with its arguments as one
 * line to standard error and kept, so that enginestub.EngineCalls can read which calls the engine
 * received; EngineCalls.answer changes the number a named method answers.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char **calls;
static int callCount, callCapacity;

static struct { char name[64]; double value; } answers[64];
static int answerCount;

static void record(const char *format, ...)
{
    char line[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    fprintf(stderr, "engine: %s\n", line);
    pthread_mutex_lock(&lock);
    if (callCount == callCapacity) {
        callCapacity = callCapacity ? callCapacity * 2 : 256;
        calls = realloc(calls, callCapacity * sizeof *calls);
    }
    calls[callCount++] = strdup(line);
    pthread_mutex_unlock(&lock);
}

static double answer(const char *name, double plain)
{
    double value = plain;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < answerCount; i++)
        if (strcmp(answers[i].name, name) == 0)
            value = answers[i].value;
    pthread_mutex_unlock(&lock);
    return value;
}

/* Copies a Java string into buffer, or "null". */
static const char *text(JNIEnv *env, jstring string, char *buffer, size_t size)
{
    if (string == NULL)
        return "null";
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    snprintf(buffer, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return buffer;
}

static long long nowMillis(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

#define F(name) JNIEXPORT JNICALL Java_com_lannotro_ftt_FTTJNI_##name
#define OBJ(o) ((o) ? "object" : "null")
#define VOID0(name) void F(name)(JNIEnv *env, jclass cls) { record(#name "()"); }
#define INT1(name) void F(name)(JNIEnv *env, jclass cls, jint a) { record(#name "(%d)", a); }
#define STR1(name) void F(name)(JNIEnv *env, jclass cls, jstring a) \
    { char b[1024]; record(#name "(%s)", text(env, a, b, sizeof b)); }
#define OBJ1(name) void F(name)(JNIEnv *env, jclass cls, jobject a) { record(#name "(%s)", OBJ(a)); }
#define BOOL1(name) void F(name)(JNIEnv *env, jclass cls, jboolean a) \
    { record(#name "(%s)", a ? "true" : "false"); }
#define ASK(type, name, plain) type F(name)(JNIEnv *env, jclass cls) \
    { record(#name "()"); return (type) answer(#name, plain); }
#define EMPTY(name) jstring F(name)(JNIEnv *env, jclass cls) \
    { record(#name "()"); return (*env)->NewStringUTF(env, ""); }

INT1(getFriendsComplete)
INT1(haveReceivedFacebookFriendScores)
STR1(areConnectedToFacebook)
VOID0(facebookPostSucceeded)
void F(failedToConnectToFacebook)(JNIEnv *env, jclass cls, jstring error, jint requestId)
{
    char b[1024];
    record("failedToConnectToFacebook(%s, %d)", text(env, error, b, sizeof b), requestId);
}
void F(cacheRewardedVideoSucceeded)(JNIEnv *env, jclass cls, jint requestId, jint adId)
{
    record("cacheRewardedVideoSucceeded(%d, %d)", requestId, adId);
}
void F(cacheRewardedVideoFailed)(JNIEnv *env, jclass cls, jint requestId, jint action, jint code)
{
    record("cacheRewardedVideoFailed(%d, %d, %d)", requestId, action, code);
}
void F(rewardUser)(JNIEnv *env, jclass cls, jint requestId, jint adId, jboolean interstitial,
                   jstring rewardType, jstring currency, jstring placement, jdouble cpm, jint timeToWatch)
{
    char b1[256], b2[256], b3[256];
    record("rewardUser(%d, %d, %s, %s, %s, %s, %g, %d)", requestId, adId, interstitial ? "true" : "false",
           text(env, rewardType, b1, sizeof b1), text(env, currency, b2, sizeof b2),
           text(env, placement, b3, sizeof b3), cpm, timeToWatch);
}
VOID0(backButtonPressed)
STR1(interstitialAboutToPlay)
void F(videoAdClicked)(JNIEnv *env, jclass cls, jint adId, jstring placement)
{
    char b[256];
    record("videoAdClicked(%d, %s)", adId, text(env, placement, b, sizeof b));
}
STR1(videoAboutToPlay)
void F(AdMobInterstitialPingback)(JNIEnv *env, jclass cls, jstring eventType, jstring type, jdouble revenue,
                                  jint duration)
{
    char b1[256], b2[256];
    record("AdMobInterstitialPingback(%s, %s, %g, %d)", text(env, eventType, b1, sizeof b1),
           text(env, type, b2, sizeof b2), revenue, duration);
}
STR1(MediatedVideo)
INT1(NativeDialogButton)
VOID0(onCreate)
VOID0(onStart)
void F(onVulkanSurfaceAcquired)(JNIEnv *env, jclass cls, jobject surface, jobject activity)
{
    record("onVulkanSurfaceAcquired(%s, %s)", OBJ(surface), OBJ(activity));
}
VOID0(onVulkanSurfaceLost)
VOID0(setupCallbacks)
void F(SetScreen)(JNIEnv *env, jclass cls, jint w, jint h) { record("SetScreen(%d, %d)", w, h); }
void F(SetScreenSize)(JNIEnv *env, jclass cls, jfloat size) { record("SetScreenSize(%g)", size); }
void F(AddTouch)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jint id, jint p)
{
    record("AddTouch(%g, %g, %d, %d)", x, y, id, p);
}
ASK(jboolean, initializeVulkanEarly, 1)
VOID0(step)
VOID0(appPaused)
VOID0(appResumed)
VOID0(appBecomeActive)
VOID0(appResignActive)
VOID0(appDestroyed)
OBJ1(SwappyGLInit)
VOID0(SwappyGLDestroy)
ASK(jboolean, SwappyGLEnabled, 0)
jboolean F(SwapBuffers)(JNIEnv *env, jclass cls, jlong display, jlong surface)
{
    record("SwapBuffers(%lld, %lld)", (long long) display, (long long) surface);
    return (jboolean) answer("SwapBuffers", 0);
}
VOID0(SafeModeSetInSafeMode)
VOID0(SafeModeSetNotInSafeMode)
VOID0(SafeModeExitSafeMode)
VOID0(SafeModeResetProfile)
VOID0(SafeModeResetCustomData)
VOID0(DeleteCloud)
void F(NotificationAppLaunchedCB)(JNIEnv *env, jclass cls, jstring intent, jstring body, jstring title)
{
    char b1[256], b2[1024], b3[1024];
    record("NotificationAppLaunchedCB(%s, %s, %s)", text(env, intent, b1, sizeof b1),
           text(env, body, b2, sizeof b2), text(env, title, b3, sizeof b3));
}
STR1(NotificationCB)
ASK(jint, SetSessionID, 0)
jint F(GetNotificationsSeconds)(JNIEnv *env, jclass cls, jint type, jint seconds)
{
    record("GetNotificationsSeconds(%d, %d)", type, seconds);
    return (jint) answer("GetNotificationsSeconds", seconds);
}
jboolean F(GetShouldSendNotification)(JNIEnv *env, jclass cls, jint index)
{
    record("GetShouldSendNotification(%d)", index);
    return (jboolean) answer("GetShouldSendNotification", 1);
}
VOID0(ShowDownloadMessageBox)
OBJ1(getJNIEnv)
OBJ1(getAssetManager)
ASK(jboolean, getAreConnectedToFacebook, 0)
ASK(jint, getLuckyPotSeconds, 0)
ASK(jint, getEnergySeconds, 0)
VOID0(AddRepeatAndTimeNotifications)
BOOL1(setExpansionRequired)
INT1(setExpansionProgress)
STR1(setExpansionPath)
EMPTY(GetPackageName)
STR1(setSaveFilesDir)
ASK(jint, GetUserID, 0)
STR1(setDeviceModel)
ASK(jboolean, getAreConnectedToGoogle, 0)
BOOL1(areConnectedToGoogle)
VOID0(setIsAmazon)
EMPTY(GetInstallSourceTracker)
EMPTY(GetInstallSourceCampaign)
INT1(googleNeedsStoragePermission)
void F(haveLoadedGoogleSavedGame)(JNIEnv *env, jclass cls, jboolean successful, jstring name)
{
    char b[1024];
    record("haveLoadedGoogleSavedGame(%s, %s)", successful ? "true" : "false", text(env, name, b, sizeof b));
}
void F(haveSavedGoogleSavedGame)(JNIEnv *env, jclass cls, jboolean successful, jstring name)
{
    char b[1024];
    record("haveSavedGoogleSavedGame(%s, %s)", successful ? "true" : "false", text(env, name, b, sizeof b));
}
ASK(jboolean, LoadProfile, 0)
ASK(jboolean, HaveServerTimeForMatch, 0)
jlong F(GetServerTimeMillseconds)(JNIEnv *env, jclass cls)
{
    record("GetServerTimeMillseconds()");
    return (jlong) answer("GetServerTimeMillseconds", (double) nowMillis());
}
ASK(jlong, GetInstallTimestamp, 0)
EMPTY(GetSessionID)
VOID0(AdjustVerificationFailed)
VOID0(AdjustVerificationSucceeded)
void F(worldOriUpdated)(JNIEnv *env, jclass cls, jfloat m00, jfloat m01, jfloat m02, jfloat m10, jfloat m11,
                        jfloat m12, jfloat m20, jfloat m21, jfloat m22)
{
    record("worldOriUpdated(%g, %g, %g, %g, %g, %g, %g, %g, %g)", m00, m01, m02, m10, m11, m12, m20, m21, m22);
}
void F(InstallSourceCB)(JNIEnv *env, jclass cls, jstring campaign, jstring tracker)
{
    char b1[1024], b2[1024];
    record("InstallSourceCB(%s, %s)", text(env, campaign, b1, sizeof b1), text(env, tracker, b2, sizeof b2));
}
ASK(jboolean, AnalyticsKinesisEnabled, 1)
ASK(jdouble, AnalyticsUserIDCB, 0)
ASK(jdouble, AnalyticsUserTypeCB, 0)
ASK(jdouble, AnalyticsUserGroupCB, 0)
ASK(jdouble, AnalyticsUserProgressCB, 0)

/* enginestub.EngineCalls: what the engine received, and answers set by a test. */
JNIEXPORT jobjectArray JNICALL Java_enginestub_EngineCalls_calls(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    jobjectArray result = (*env)->NewObjectArray(env, callCount, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < callCount; i++) {
        jstring line = (*env)->NewStringUTF(env, calls[i]);
        (*env)->SetObjectArrayElement(env, result, i, line);
        (*env)->DeleteLocalRef(env, line);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT void JNICALL Java_enginestub_EngineCalls_clear(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    for (int i = 0; i < callCount; i++)
        free(calls[i]);
    callCount = 0;
    answerCount = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_enginestub_EngineCalls_answer(JNIEnv *env, jclass cls, jstring name, jdouble value)
{
    char b[64];
    text(env, name, b, sizeof b);
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < answerCount && strcmp(answers[i].name, b) != 0)
        i++;
    if (i < 64) {
        strcpy(answers[i].name, b);
        answers[i].value = value;
        if (i == answerCount)
            answerCount++;
    }
    pthread_mutex_unlock(&lock);
}
