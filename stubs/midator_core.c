/*
 * Stand-in for the vendor's closed native core (library "midator"), the eye-matching engine,
 * which can't be had. It is no eye matcher: the mean byte value of the captured frames serves as
 * the eye print. It keeps the settings, routes events to EVPublisherSubscriber, runs one
 * enrollment or verification at a time and keeps enrollments in a file under the data folder.
 * There is no licence or settings server behind it: every licence is refused and a web settings
 * update fails.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define VERSION "1.0.0 (stand-in core)"
#define ENROLLMENTS_FILE "/midator_enrollments"
#define PRINT_TOLERANCE 3.0
#define MAX_NAME 64

/* Event codes and results, as in EVEvents and EVEnums. */
#define EVENT_USER_ABORT 4
#define EVENT_ENROLLMENT_SESSION_COMPLETED 162
#define EVENT_ENROLLMENT_COMPLETED 165
#define EVENT_VERIFICATION_STEP_COMPLETED 168
#define EVENT_VERIFICATION_COMPLETED 169
#define EVENT_CAPTURE_STARTED 170
#define EVENT_CAPTURE_COMPLETED 171
#define ENROLL_SUCCESS 0
#define ENROLL_ABORTED 3
#define VERIFY_MATCH 0
#define VERIFY_NOT_MATCH 1
#define VERIFY_ABORTED 5
#define VERIFY_NO_ENROLLMENTS 10
#define ABORT_NONE -1
#define ABORT_USER_CANCEL 1
#define LICENSE_CERTIFICATE_INVALID 4

typedef struct { char *key; char *value; } pair;

typedef struct {
    char name[MAX_NAME + 1];
    char *key;       /* the user key as text; its bytes are printable */
    double print;
} enrollment;

enum phase { IDLE, CAPTURING, PAUSED };
enum mode { ENROLL, VERIFY };

static pthread_mutex_t lock;

static pair *settings;
static int settings_count;

static int *subscriptions;
static int subscription_count;
static jclass publisher_class;
static jmethodID handle_event;

static enrollment *enrollments;
static int enrollment_count;
static char *data_directory;

static struct {
    enum phase phase;
    enum mode mode;
    char name[MAX_NAME + 1];
    char *key;
    double print;        /* the stored print, for a verification */
    double sum;          /* byte values of the frames captured so far */
    double count;
    int frames;          /* frames of the running capture */
    int session;         /* captures completed */
} request;

static int request_session_number;
static int camera_initialized;

static const char *defaults[][2] = {
    { "restricted_mode", "false" },
    { "front_camera", "true" },
    { "use_video", "false" },
    { "camera_width", "0" },
    { "camera_height", "0" },
    { "photo_width", "0" },
    { "photo_height", "0" },
    { "capture_delay_millis", "1000" },
    { "preview_buffer_count", "2" },
    { "acceleration_threshold", "0.7" },
    { "acceleration_steady_delay", "0.7" },
    { "preview_aspect_ratio_tolerance", "0.05" },
    { "preview_scale", "0" },
    { "preview_horizontal_translate", "0" },
    { "preview_vertical_translate", "0" },
    { "camera_display_orientation", "90" },
    { "picture_format", "jpg" },
    { "lighting_low_closer_threshold", "0" },
    { "target_enrollment_count", "3" },
    { "enrollment_session_count", "1" },
    { "max_verification_attempts", "1" },
    { "LICENSE_CERTIFICATE", "" },
    { "SERVICE_URL", "" },
};

/* ---- settings ---- */

static const char *setting(const char *key) {
    for (int i = 0; i < settings_count; i++) {
        if (strcmp(settings[i].key, key) == 0) return settings[i].value;
    }
    return NULL;
}

static int setting_int(const char *key) {
    const char *value = setting(key);
    return value ? (int) atof(value) : 0;
}

static void set_setting(const char *key, const char *value) {
    for (int i = 0; i < settings_count; i++) {
        if (strcmp(settings[i].key, key) == 0) {
            free(settings[i].value);
            settings[i].value = strdup(value);
            return;
        }
    }
    settings = realloc(settings, (settings_count + 1) * sizeof(pair));
    settings[settings_count].key = strdup(key);
    settings[settings_count].value = strdup(value);
    settings_count++;
}

/* ---- strings between Java and C ---- */

static char *to_c(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static jobjectArray to_string_array(JNIEnv *env, const char **items, int count) {
    jobjectArray array = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        jstring item = (*env)->NewStringUTF(env, items[i]);
        (*env)->SetObjectArrayElement(env, array, i, item);
        (*env)->DeleteLocalRef(env, item);
    }
    return array;
}

/* Builds String[][] rows of {key, value} from count pairs. */
static jobjectArray to_pair_array(JNIEnv *env, pair *pairs, int count) {
    jobjectArray rows = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "[Ljava/lang/String;"), NULL);
    for (int i = 0; i < count; i++) {
        const char *row[2] = { pairs[i].key, pairs[i].value };
        jobjectArray item = to_string_array(env, row, 2);
        (*env)->SetObjectArrayElement(env, rows, i, item);
        (*env)->DeleteLocalRef(env, item);
    }
    return rows;
}

/* ---- events ---- */

static int subscribed(int code) {
    for (int i = 0; i < subscription_count; i++) {
        if (subscriptions[i] == code) return 1;
    }
    return 0;
}

/*
 * Hands the event to EVPublisherSubscriber.handleEvent if some subscriber wants its code. The
 * pairs are key, value, key, value, ... and request_session_number is added unless present.
 */
static void publish(JNIEnv *env, int code, const char **kv, int pair_count) {
    if (publisher_class == NULL || !subscribed(code)) return;
    pair params[pair_count + 1];
    int count = 0, stamped = 0;
    char number[16];
    for (int i = 0; i < pair_count; i++) {
        params[count].key = (char *) kv[2 * i];
        params[count++].value = (char *) kv[2 * i + 1];
        stamped |= strcmp(kv[2 * i], "request_session_number") == 0;
    }
    if (!stamped) {
        snprintf(number, sizeof number, "%d", request_session_number);
        params[count].key = "request_session_number";
        params[count++].value = number;
    }
    jobjectArray rows = to_pair_array(env, params, count);
    (*env)->CallStaticVoidMethod(env, publisher_class, handle_event, (jint) code, rows);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, rows);
}

/* Publishes 165 or 169 with the result, the abort reason and, if given, the user key. */
static void publish_completion(JNIEnv *env, int code, int result, int abort_reason, const char *user_key) {
    char result_text[16], abort_text[16];
    snprintf(result_text, sizeof result_text, "%d", result);
    snprintf(abort_text, sizeof abort_text, "%d", abort_reason);
    const char *kv[] = { "result", result_text, "abort_reason", abort_text, "user_key", user_key };
    publish(env, code, kv, user_key ? 3 : 2);
}

/* ---- enrollments ---- */

static enrollment *find_enrollment(const char *name) {
    for (int i = 0; i < enrollment_count; i++) {
        if (strcmp(enrollments[i].name, name) == 0) return &enrollments[i];
    }
    return NULL;
}

static char *enrollments_path(void) {
    char *path = malloc(strlen(data_directory) + sizeof ENROLLMENTS_FILE);
    strcpy(path, data_directory);
    strcat(path, ENROLLMENTS_FILE);
    return path;
}

/* One line a user: name, print, and the key in hex, so that any byte survives the file. */
static void save_enrollments(void) {
    if (data_directory == NULL) return;
    char *path = enrollments_path();
    FILE *file = fopen(path, "w");
    free(path);
    if (file == NULL) return;
    for (int i = 0; i < enrollment_count; i++) {
        fprintf(file, "%s %.6f ", enrollments[i].name, enrollments[i].print);
        for (const unsigned char *k = (const unsigned char *) enrollments[i].key; *k; k++) fprintf(file, "%02X", *k);
        fprintf(file, "\n");
    }
    fclose(file);
}

static void clear_enrollments(void) {
    for (int i = 0; i < enrollment_count; i++) free(enrollments[i].key);
    free(enrollments);
    enrollments = NULL;
    enrollment_count = 0;
}

static void add_enrollment(const char *name, const char *key, double print) {
    enrollment *existing = find_enrollment(name);
    if (existing == NULL) {
        enrollments = realloc(enrollments, (enrollment_count + 1) * sizeof(enrollment));
        existing = &enrollments[enrollment_count++];
        snprintf(existing->name, sizeof existing->name, "%s", name);
    } else {
        free(existing->key);
    }
    existing->key = strdup(key);
    existing->print = print;
}

static void load_enrollments(void) {
    clear_enrollments();
    char *path = enrollments_path();
    FILE *file = fopen(path, "r");
    free(path);
    if (file == NULL) return;
    char line[8192], name[MAX_NAME + 1];
    double print;
    int offset;
    while (fgets(line, sizeof line, file)) {
        if (sscanf(line, "%64s %lf %n", name, &print, &offset) < 2) continue;
        /* The key may be empty: an enrollment without one. */
        const char *hex = line + offset;
        size_t length = strspn(hex, "0123456789ABCDEF") / 2;
        char key[length + 1];
        for (size_t i = 0; i < length; i++) {
            unsigned int byte;
            sscanf(hex + 2 * i, "%2X", &byte);
            key[i] = (char) byte;
        }
        key[length] = '\0';
        add_enrollment(name, key, print);
    }
    fclose(file);
}

static int username_valid(const char *name) {
    size_t length = strlen(name);
    if (length == 0 || length > MAX_NAME || name[0] == '.') return 0;
    for (const char *c = name; *c; c++) {
        if (!((*c >= 'a' && *c <= 'z') || (*c >= 'A' && *c <= 'Z') || (*c >= '0' && *c <= '9') || strchr("._@-", *c))) return 0;
    }
    return 1;
}

/* ---- requests ---- */

static void start_capture(JNIEnv *env) {
    request.phase = CAPTURING;
    request.frames = 0;
    publish(env, EVENT_CAPTURE_STARTED, NULL, 0);
}

/* Begins an enrollment or verification of name with its first capture. */
static void begin_request(JNIEnv *env, enum mode mode, const char *name) {
    snprintf(request.name, sizeof request.name, "%s", name);
    request.mode = mode;
    request.sum = request.count = 0;
    request.session = 0;
    start_capture(env);
}

static void end_request(void) {
    request.phase = IDLE;
    free(request.key);
    request.key = NULL;
}

static void cancel_request(JNIEnv *env, int abort_reason) {
    if (request.phase == IDLE) return;
    enum mode mode = request.mode;
    end_request();
    if (mode == ENROLL) {
        publish_completion(env, EVENT_ENROLLMENT_COMPLETED, ENROLL_ABORTED, abort_reason, NULL);
    } else {
        publish_completion(env, EVENT_VERIFICATION_COMPLETED, VERIFY_ABORTED, abort_reason, NULL);
    }
}

/*
 * A capture has its frames. An enrollment pauses until continueAuth while sessions remain, then
 * keeps the mean of all its frames. A verification matches this capture's mean against the stored
 * print, and pauses for another attempt while attempts remain.
 */
static void capture_completed(JNIEnv *env) {
    publish(env, EVENT_CAPTURE_COMPLETED, NULL, 0);
    request.session++;
    double print = request.count > 0 ? request.sum / request.count : 0;
    if (request.mode == ENROLL) {
        if (request.session < setting_int("enrollment_session_count")) {
            request.phase = PAUSED;
            publish(env, EVENT_ENROLLMENT_SESSION_COMPLETED, NULL, 0);
            return;
        }
        add_enrollment(request.name, request.key, print);
        save_enrollments();
        end_request();
        publish_completion(env, EVENT_ENROLLMENT_COMPLETED, ENROLL_SUCCESS, ABORT_NONE, NULL);
    } else if (fabs(print - request.print) <= PRINT_TOLERANCE) {
        char *key = strdup(request.key);
        end_request();
        publish_completion(env, EVENT_VERIFICATION_COMPLETED, VERIFY_MATCH, ABORT_NONE, key);
        free(key);
    } else if (request.session < setting_int("max_verification_attempts")) {
        request.phase = PAUSED;
        publish(env, EVENT_VERIFICATION_STEP_COMPLETED, NULL, 0);
    } else {
        end_request();
        publish_completion(env, EVENT_VERIFICATION_COMPLETED, VERIFY_NOT_MATCH, ABORT_NONE, NULL);
    }
}

static void add_frame(JNIEnv *env, jbyteArray frame) {
    if (request.phase != CAPTURING || frame == NULL) return;
    jsize length = (*env)->GetArrayLength(env, frame);
    jbyte *bytes = (*env)->GetByteArrayElements(env, frame, NULL);
    for (jsize i = 0; i < length; i++) request.sum += (unsigned char) bytes[i];
    (*env)->ReleaseByteArrayElements(env, frame, bytes, JNI_ABORT);
    request.count += length;
    if (++request.frames >= setting_int("target_enrollment_count")) capture_completed(env);
}

/* ---- JNI: library ---- */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    pthread_mutexattr_t attributes;
    pthread_mutexattr_init(&attributes);
    pthread_mutexattr_settype(&attributes, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&lock, &attributes);
    for (size_t i = 0; i < sizeof defaults / sizeof defaults[0]; i++) set_setting(defaults[i][0], defaults[i][1]);
    return JNI_VERSION_1_6;
}

/* ---- JNI: EVSettings ---- */

JNIEXPORT jobjectArray JNICALL Java_com_midator_core_EVSettings__1getSettings(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jobjectArray rows = to_pair_array(env, settings, settings_count);
    pthread_mutex_unlock(&lock);
    return rows;
}

JNIEXPORT jstring JNICALL Java_com_midator_core_EVSettings__1getVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, VERSION);
}

JNIEXPORT jstring JNICALL Java_com_midator_core_EVSettings__1getSetting(JNIEnv *env, jclass cls, jstring key) {
    char *k = to_c(env, key);
    pthread_mutex_lock(&lock);
    const char *value = setting(k);
    jstring result = value ? (*env)->NewStringUTF(env, value) : NULL;
    pthread_mutex_unlock(&lock);
    free(k);
    return result;
}

JNIEXPORT void JNICALL Java_com_midator_core_EVSettings__1setSetting(JNIEnv *env, jclass cls, jstring key, jstring value) {
    char *k = to_c(env, key), *v = to_c(env, value);
    pthread_mutex_lock(&lock);
    set_setting(k, v);
    pthread_mutex_unlock(&lock);
    free(k);
    free(v);
}

JNIEXPORT jstring JNICALL Java_com_midator_core_EVSettings__1getLicenseCertificate(JNIEnv *env, jclass cls) {
    return Java_com_midator_core_EVSettings__1getSetting(env, cls, (*env)->NewStringUTF(env, "LICENSE_CERTIFICATE"));
}

JNIEXPORT void JNICALL Java_com_midator_core_EVSettings__1setLicenseCertificate(JNIEnv *env, jclass cls, jstring certificate) {
    Java_com_midator_core_EVSettings__1setSetting(env, cls, (*env)->NewStringUTF(env, "LICENSE_CERTIFICATE"), certificate);
}

/* ---- JNI: EVPublisherSubscriber ---- */

JNIEXPORT jint JNICALL Java_com_midator_core_EVPublisherSubscriber__1initializePublisherSubscriber(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    if (publisher_class == NULL) {
        publisher_class = (*env)->NewGlobalRef(env, cls);
        handle_event = (*env)->GetStaticMethodID(env, cls, "handleEvent", "(I[[Ljava/lang/String;)V");
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

/* Teardown: no event code stays subscribed. */
JNIEXPORT jint JNICALL Java_com_midator_core_EVPublisherSubscriber__1uninitializePublisherSubscriber(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    subscription_count = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT void JNICALL Java_com_midator_core_EVPublisherSubscriber__1updateSubscriptions(JNIEnv *env, jclass cls, jintArray codes) {
    pthread_mutex_lock(&lock);
    subscription_count = (*env)->GetArrayLength(env, codes);
    subscriptions = realloc(subscriptions, (subscription_count + 1) * sizeof(int));
    (*env)->GetIntArrayRegion(env, codes, 0, subscription_count, subscriptions);
    pthread_mutex_unlock(&lock);
}

/* Routes an event from Java like the core's own; a user abort (4) also cancels the request. */
JNIEXPORT void JNICALL Java_com_midator_core_EVPublisherSubscriber__1publishEvent(JNIEnv *env, jclass cls, jint code, jobjectArray rows) {
    jsize count = rows ? (*env)->GetArrayLength(env, rows) : 0;
    char *kv[2 * count + 1];
    for (jsize i = 0; i < count; i++) {
        jobjectArray row = (*env)->GetObjectArrayElement(env, rows, i);
        for (int j = 0; j < 2; j++) {
            jstring item = (*env)->GetObjectArrayElement(env, row, j);
            kv[2 * i + j] = to_c(env, item);
            (*env)->DeleteLocalRef(env, item);
        }
        (*env)->DeleteLocalRef(env, row);
    }
    pthread_mutex_lock(&lock);
    publish(env, code, (const char **) kv, count);
    if (code == EVENT_USER_ABORT) cancel_request(env, ABORT_USER_CANCEL);
    pthread_mutex_unlock(&lock);
    for (jsize i = 0; i < 2 * count; i++) free(kv[i]);
}

/* ---- JNI: EVAuthenticator ---- */

JNIEXPORT void JNICALL Java_com_midator_core_EVAuthenticator__1initialize(JNIEnv *env, jclass cls, jobjectArray args, jstring directory) {
    pthread_mutex_lock(&lock);
    jsize count = args ? (*env)->GetArrayLength(env, args) : 0;
    for (jsize i = 0; i < count; i++) {
        jobjectArray row = (*env)->GetObjectArrayElement(env, args, i);
        jstring key = (*env)->GetObjectArrayElement(env, row, 0), value = (*env)->GetObjectArrayElement(env, row, 1);
        char *k = to_c(env, key), *v = to_c(env, value);
        set_setting(k, v);
        free(k);
        free(v);
        (*env)->DeleteLocalRef(env, key);
        (*env)->DeleteLocalRef(env, value);
        (*env)->DeleteLocalRef(env, row);
    }
    free(data_directory);
    data_directory = to_c(env, directory);
    load_enrollments();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_midator_core_EVAuthenticator__1startEnrollment(JNIEnv *env, jclass cls, jstring name, jbyteArray key) {
    pthread_mutex_lock(&lock);
    jboolean started = request.phase == IDLE;
    if (started) {
        jsize length = key ? (*env)->GetArrayLength(env, key) : 0;
        request.key = calloc(length + 1, 1);
        if (length > 0) (*env)->GetByteArrayRegion(env, key, 0, length, (jbyte *) request.key);
        request_session_number++;
        char *n = to_c(env, name);
        begin_request(env, ENROLL, n);
        free(n);
    }
    pthread_mutex_unlock(&lock);
    return started;
}

JNIEXPORT jboolean JNICALL Java_com_midator_core_EVAuthenticator__1startVerification(JNIEnv *env, jclass cls, jstring name) {
    pthread_mutex_lock(&lock);
    jboolean started = request.phase == IDLE;
    if (started) {
        char *n = to_c(env, name);
        enrollment *enrolled = find_enrollment(n);
        request_session_number++;
        if (enrolled == NULL) {
            publish_completion(env, EVENT_VERIFICATION_COMPLETED, VERIFY_NO_ENROLLMENTS, ABORT_NONE, NULL);
        } else {
            request.key = strdup(enrolled->key);
            request.print = enrolled->print;
            begin_request(env, VERIFY, n);
        }
        free(n);
    }
    pthread_mutex_unlock(&lock);
    return started;
}

JNIEXPORT jboolean JNICALL Java_com_midator_core_EVAuthenticator__1continueAuth(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jboolean resumed = request.phase == PAUSED;
    if (resumed) {
        if (request.mode == VERIFY) request.sum = request.count = 0;
        start_capture(env);
    }
    pthread_mutex_unlock(&lock);
    return resumed;
}

JNIEXPORT void JNICALL Java_com_midator_core_EVAuthenticator__1cancelRequest(JNIEnv *env, jclass cls, jint abort_reason) {
    pthread_mutex_lock(&lock);
    cancel_request(env, abort_reason);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_midator_core_EVAuthenticator__1isUsernameValid(JNIEnv *env, jclass cls, jstring name) {
    char *n = to_c(env, name);
    jboolean valid = username_valid(n);
    free(n);
    return valid;
}

JNIEXPORT jboolean JNICALL Java_com_midator_core_EVAuthenticator__1isUserEnrolled(JNIEnv *env, jclass cls, jstring name) {
    char *n = to_c(env, name);
    pthread_mutex_lock(&lock);
    jboolean enrolled = find_enrollment(n) != NULL;
    pthread_mutex_unlock(&lock);
    free(n);
    return enrolled;
}

JNIEXPORT void JNICALL Java_com_midator_core_EVAuthenticator__1deleteEnrollments(JNIEnv *env, jclass cls, jstring name) {
    char *n = to_c(env, name);
    pthread_mutex_lock(&lock);
    enrollment *enrolled = find_enrollment(n);
    if (enrolled != NULL) {
        free(enrolled->key);
        *enrolled = enrollments[--enrollment_count];
        save_enrollments();
    }
    pthread_mutex_unlock(&lock);
    free(n);
}

JNIEXPORT jobjectArray JNICALL Java_com_midator_core_EVAuthenticator__1getEnrolledUsers(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    const char *names[enrollment_count + 1];
    for (int i = 0; i < enrollment_count; i++) names[i] = enrollments[i].name;
    jobjectArray result = to_string_array(env, names, enrollment_count);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_midator_core_EVAuthenticator__1isAuthenticationBusy(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jboolean busy = request.phase != IDLE;
    pthread_mutex_unlock(&lock);
    return busy;
}

/* No settings server stands behind the stand-in, so the update always fails. */
JNIEXPORT jboolean JNICALL Java_com_midator_core_EVAuthenticator__1updateWebSettings(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

/* Stands in for the licence server: no certificate is valid. */
JNIEXPORT jint JNICALL Java_com_midator_core_EVAuthenticator__1validateLicense(JNIEnv *env, jclass cls, jstring name) {
    return LICENSE_CERTIFICATE_INVALID;
}

/* ---- JNI: EVCamera ---- */

JNIEXPORT void JNICALL Java_com_midator_core_EVCamera__1initializeCamera(JNIEnv *env, jclass cls, jboolean front, jboolean video,
                                                                         jint rotation, jboolean exposure, jboolean autofocus) {
    camera_initialized = 1;
}

JNIEXPORT jboolean JNICALL Java_com_midator_core_EVCamera__1isCameraInitialized(JNIEnv *env, jclass cls) {
    return camera_initialized;
}

JNIEXPORT void JNICALL Java_com_midator_core_EVCamera__1releaseCamera(JNIEnv *env, jclass cls) {
    camera_initialized = 0;
}

/* Motion readings are accepted and ignored. */
JNIEXPORT void JNICALL Java_com_midator_core_EVCamera__1updateQuaternion(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z, jfloat w) {
}

JNIEXPORT void JNICALL Java_com_midator_core_EVCamera__1updateAccelerationRate(JNIEnv *env, jclass cls, jdouble r1, jdouble r2, jdouble r3) {
}

JNIEXPORT void JNICALL Java_com_midator_core_EVCamera__1addFrame(JNIEnv *env, jclass cls, jbyteArray frame, jint width, jint height,
                                                                 jint format, jboolean capture, jboolean photo, jdouble exposure) {
    pthread_mutex_lock(&lock);
    add_frame(env, frame);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_midator_core_EVCamera__1processBurstImages(JNIEnv *env, jclass cls, jobjectArray frames, jint width, jint height,
                                                                           jint format, jdouble exposure, jint full_width, jint full_height,
                                                                           jint x_offset, jint y_offset) {
    pthread_mutex_lock(&lock);
    jsize count = frames ? (*env)->GetArrayLength(env, frames) : 0;
    for (jsize i = 0; i < count; i++) {
        jbyteArray frame = (*env)->GetObjectArrayElement(env, frames, i);
        add_frame(env, frame);
        (*env)->DeleteLocalRef(env, frame);
    }
    pthread_mutex_unlock(&lock);
}
