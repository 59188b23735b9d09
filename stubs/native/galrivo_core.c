/*
 * Stand-in for the map SDK's native positioning core, which no registry serves: the JNI library
 * behind com.galrivo.android.core (loaded by CoreServiceLoader as "galrivocore"). It computes
 * positions plainly: a radio map lists beacons (one a line: id latitude longitude building map);
 * a position is the centroid of the beacons heard in the last 2 s, weighted by 1/d^2 where d is
 * the distance that a beacon's RSSI gives (-59 dBm at 1 m, path-loss exponent 2), with d of the
 * strongest beacon as its uncertainty. Steps come from accelerometer peaks; each step moves the
 * fused position 0.7 m along the last direction and adds 0.5 m of uncertainty, and each beacon
 * fix pulls it toward the beacon position by the two uncertainties. The attitude filter turns
 * the gyroscope's z axis into yaw and gravity into pitch and roll. Magnetometer, gyroscope and
 * yaw updates to the core are taken and not used; IUtils is not implemented.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG "com/galrivo/android/core/"
#define STATIC(type, cls, name) JNIEXPORT type JNICALL Java_com_galrivo_android_core_##cls##_##name
#define PROXY(type, cls, name) JNIEXPORT type JNICALL Java_com_galrivo_android_core_##cls##_00024CppProxy_##name
#define NAME 80
#define WINDOW_US 2000000LL
#define STEP_M 0.7
#define STEP_DRIFT_M 0.5
#define EARTH_M 6371000.0

typedef struct { char building[NAME], map[NAME]; double lat, lng; int uncertainty; } Position;
typedef struct { char id[NAME]; float rssi; jlong timestamp; } Measurement;
typedef struct { Measurement *items; int count; } Fingerprint;
typedef struct { long long node; char map[NAME], building[NAME]; } GraphPosition;
typedef struct { GraphPosition *position; Fingerprint fingerprint; } Builder;
typedef struct { char id[NAME], building[NAME], map[NAME]; double lat, lng; float rssi; jlong heardAt; } Beacon;
typedef struct {
    Beacon *beacons; int count;
    float direction;
    int hasAbsolute, hasFused; Position absolute, fused; double fusedUncertainty;
    int peak; jlong lastStep;
} Core;
typedef struct { double yaw, pitch, roll; jlong lastGyro; } Attitude;

static jobject proxy(JNIEnv *env, const char *cls, void *ref) {
    char name[128];
    snprintf(name, sizeof name, PKG "%s$CppProxy", cls);
    jclass c = (*env)->FindClass(env, name);
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(J)V"), (jlong) (intptr_t) ref);
}

static void *ref(JNIEnv *env, jobject o) {
    if (o == NULL) return NULL;
    jclass c = (*env)->GetObjectClass(env, o);
    return (void *) (intptr_t) (*env)->GetLongField(env, o, (*env)->GetFieldID(env, c, "nativeRef", "J"));
}

static void copy(JNIEnv *env, jstring s, char *out) {
    out[0] = 0;
    if (s == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, NAME, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static jobject newPosition(JNIEnv *env, const Position *p) {
    Position *copied = malloc(sizeof *copied);
    *copied = *p;
    return proxy(env, "IPosition", copied);
}

/* metres from a beacon that an RSSI gives */
static double distance(float rssi) {
    return pow(10.0, (-59.0 - rssi) / 20.0);
}

/* the weighted centroid of the given readings of known beacons on the strongest one's map */
static int locate(Core *core, Measurement *readings, int n, Position *out) {
    Beacon *strongest = NULL;
    float best = -1000;
    for (int i = 0; i < n; i++)
        for (int b = 0; b < core->count; b++)
            if (!strcmp(core->beacons[b].id, readings[i].id) && readings[i].rssi > best) {
                best = readings[i].rssi;
                strongest = &core->beacons[b];
            }
    if (strongest == NULL) return 0;
    double lat = 0, lng = 0, weights = 0;
    for (int i = 0; i < n; i++)
        for (int b = 0; b < core->count; b++) {
            Beacon *beacon = &core->beacons[b];
            if (strcmp(beacon->id, readings[i].id) || strcmp(beacon->map, strongest->map)) continue;
            double d = distance(readings[i].rssi), w = 1.0 / (d * d);
            lat += w * beacon->lat;
            lng += w * beacon->lng;
            weights += w;
        }
    snprintf(out->building, NAME, "%s", strongest->building);
    snprintf(out->map, NAME, "%s", strongest->map);
    out->lat = lat / weights;
    out->lng = lng / weights;
    out->uncertainty = (int) ceil(fmax(1.0, distance(best)));
    return 1;
}

/* ---- IPosition ---------------------------------------------------------------------------- */

STATIC(jobject, IPosition, createPosition)(JNIEnv *env, jclass c) {
    Position p = {{0}, {0}, 0, 0, 0};
    return newPosition(env, &p);
}

STATIC(jobject, IPosition, createPositionWithCoordsAndBuilding)(JNIEnv *env, jclass c, jdouble lat, jdouble lng, jstring building, jstring map) {
    Position p = {{0}, {0}, lat, lng, 0};
    copy(env, building, p.building);
    copy(env, map, p.map);
    return newPosition(env, &p);
}

PROXY(void, IPosition, nativeDestroy)(JNIEnv *env, jobject o, jlong r) { free((void *) (intptr_t) r); }
#define POSITION ((Position *) (intptr_t) r)
PROXY(void, IPosition, native_1setBuildingUuid)(JNIEnv *env, jobject o, jlong r, jstring s) { copy(env, s, POSITION->building); }
PROXY(jstring, IPosition, native_1getBuildingUuid)(JNIEnv *env, jobject o, jlong r) { return (*env)->NewStringUTF(env, POSITION->building); }
PROXY(void, IPosition, native_1setMapUuid)(JNIEnv *env, jobject o, jlong r, jstring s) { copy(env, s, POSITION->map); }
PROXY(jstring, IPosition, native_1getMapUuid)(JNIEnv *env, jobject o, jlong r) { return (*env)->NewStringUTF(env, POSITION->map); }
PROXY(jdouble, IPosition, native_1getLongitude)(JNIEnv *env, jobject o, jlong r) { return POSITION->lng; }
PROXY(void, IPosition, native_1setLongitude)(JNIEnv *env, jobject o, jlong r, jdouble v) { POSITION->lng = v; }
PROXY(jdouble, IPosition, native_1getLatitude)(JNIEnv *env, jobject o, jlong r) { return POSITION->lat; }
PROXY(void, IPosition, native_1setLatitude)(JNIEnv *env, jobject o, jlong r, jdouble v) { POSITION->lat = v; }
PROXY(void, IPosition, native_1setUncertainty)(JNIEnv *env, jobject o, jlong r, jint v) { POSITION->uncertainty = v; }
PROXY(jint, IPosition, native_1getUncertainty)(JNIEnv *env, jobject o, jlong r) { return POSITION->uncertainty; }

PROXY(void, IPosition, native_1setLatLong)(JNIEnv *env, jobject o, jlong r, jobject latLong) {
    jclass c = (*env)->GetObjectClass(env, latLong);
    POSITION->lat = (*env)->GetDoubleField(env, latLong, (*env)->GetFieldID(env, c, "latitude", "D"));
    POSITION->lng = (*env)->GetDoubleField(env, latLong, (*env)->GetFieldID(env, c, "longitude", "D"));
}

PROXY(jobject, IPosition, native_1getLatLong)(JNIEnv *env, jobject o, jlong r) {
    jclass c = (*env)->FindClass(env, PKG "ILatlong");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(DD)V"), POSITION->lat, POSITION->lng);
}

PROXY(jstring, IPosition, native_1getPlaceKey)(JNIEnv *env, jobject o, jlong r) {
    char key[2 * NAME + 2];
    snprintf(key, sizeof key, "%s_%s", POSITION->building, POSITION->map);
    return (*env)->NewStringUTF(env, key);
}

PROXY(jboolean, IPosition, native_1isEqual)(JNIEnv *env, jobject o, jlong r, jobject other) {
    Position *p = ref(env, other);
    return p != NULL && !strcmp(p->building, POSITION->building) && !strcmp(p->map, POSITION->map)
            && p->lat == POSITION->lat && p->lng == POSITION->lng && p->uncertainty == POSITION->uncertainty;
}

/* ---- IMeasurement, IGraphPosition, IFingerprint, IFingerprintBuilder ----------------------- */

STATIC(jobject, IMeasurement, createMeasurementWithParams)(JNIEnv *env, jclass c, jstring bssid, jfloat rssi, jlong timestamp) {
    Measurement *m = calloc(1, sizeof *m);
    copy(env, bssid, m->id);
    m->rssi = rssi;
    m->timestamp = timestamp;
    return proxy(env, "IMeasurement", m);
}

PROXY(void, IMeasurement, nativeDestroy)(JNIEnv *env, jobject o, jlong r) { free((void *) (intptr_t) r); }

STATIC(jobject, IGraphPosition, createPositionWithParameters)(JNIEnv *env, jclass c, jlong node, jstring map, jstring building) {
    GraphPosition *g = calloc(1, sizeof *g);
    g->node = node;
    copy(env, map, g->map);
    copy(env, building, g->building);
    return proxy(env, "IGraphPosition", g);
}

PROXY(void, IGraphPosition, nativeDestroy)(JNIEnv *env, jobject o, jlong r) { free((void *) (intptr_t) r); }

PROXY(void, IFingerprint, nativeDestroy)(JNIEnv *env, jobject o, jlong r) {
    free(((Fingerprint *) (intptr_t) r)->items);
    free((void *) (intptr_t) r);
}

#define BUILDER ((Builder *) (intptr_t) r)
STATIC(jobject, IFingerprintBuilder, create)(JNIEnv *env, jclass c) { return proxy(env, "IFingerprintBuilder", calloc(1, sizeof(Builder))); }

PROXY(void, IFingerprintBuilder, nativeDestroy)(JNIEnv *env, jobject o, jlong r) {
    free(BUILDER->position);
    free(BUILDER->fingerprint.items);
    free(BUILDER);
}

PROXY(void, IFingerprintBuilder, native_1setGraphPosition)(JNIEnv *env, jobject o, jlong r, jobject position) {
    free(BUILDER->position);
    BUILDER->position = malloc(sizeof(GraphPosition));
    *BUILDER->position = *(GraphPosition *) ref(env, position);
}

PROXY(jobject, IFingerprintBuilder, native_1getGraphPosition)(JNIEnv *env, jobject o, jlong r) {
    if (BUILDER->position == NULL) return NULL;
    GraphPosition *g = malloc(sizeof *g);
    *g = *BUILDER->position;
    return proxy(env, "IGraphPosition", g);
}

PROXY(void, IFingerprintBuilder, native_1addMeasurement)(JNIEnv *env, jobject o, jlong r, jobject measurement) {
    Fingerprint *f = &BUILDER->fingerprint;
    f->items = realloc(f->items, (f->count + 1) * sizeof(Measurement));
    f->items[f->count++] = *(Measurement *) ref(env, measurement);
}

/* the graph position on the first line, then one "id rssi" line per measurement */
PROXY(jstring, IFingerprintBuilder, native_1buildBinary)(JNIEnv *env, jobject o, jlong r) {
    Fingerprint *f = &BUILDER->fingerprint;
    char *text = malloc((f->count + 1) * (3 * NAME));
    int at = 0;
    if (BUILDER->position != NULL)
        at += sprintf(text + at, "%s %s %lld\n", BUILDER->position->building, BUILDER->position->map, BUILDER->position->node);
    for (int i = 0; i < f->count; i++) at += sprintf(text + at, "%s %.0f\n", f->items[i].id, f->items[i].rssi);
    text[at] = 0;
    jstring binary = (*env)->NewStringUTF(env, text);
    free(text);
    return binary;
}

PROXY(jobject, IFingerprintBuilder, native_1build)(JNIEnv *env, jobject o, jlong r) {
    Fingerprint *f = malloc(sizeof *f);
    f->count = BUILDER->fingerprint.count;
    f->items = malloc((f->count + 1) * sizeof(Measurement));
    memcpy(f->items, BUILDER->fingerprint.items, f->count * sizeof(Measurement));
    return proxy(env, "IFingerprint", f);
}

/* ---- ICoreService ------------------------------------------------------------------------- */

static void parseRadioMap(Core *core, const char *text) {
    char line[4 * NAME];
    while (*text) {
        int n = 0;
        while (text[n] && text[n] != '\n') n++;
        snprintf(line, sizeof line, "%.*s", n < (int) sizeof line - 1 ? n : (int) sizeof line - 1, text);
        text += text[n] ? n + 1 : n;
        Beacon b;
        memset(&b, 0, sizeof b);
        if (line[0] == '#' || sscanf(line, "%79s %lf %lf %79s %79s", b.id, &b.lat, &b.lng, b.building, b.map) != 5) continue;
        core->beacons = realloc(core->beacons, (core->count + 1) * sizeof(Beacon));
        core->beacons[core->count++] = b;
    }
}

STATIC(jobject, ICoreService, createCoreService)(JNIEnv *env, jclass c, jobject radioMaps) {
    Core *core = calloc(1, sizeof *core);
    jclass list = (*env)->GetObjectClass(env, radioMaps);
    jint size = (*env)->CallIntMethod(env, radioMaps, (*env)->GetMethodID(env, list, "size", "()I"));
    jmethodID get = (*env)->GetMethodID(env, list, "get", "(I)Ljava/lang/Object;");
    for (jint i = 0; i < size; i++) {
        jbyteArray bytes = (*env)->CallObjectMethod(env, radioMaps, get, i);
        jsize length = (*env)->GetArrayLength(env, bytes);
        char *text = malloc(length + 1);
        (*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *) text);
        text[length] = 0;
        parseRadioMap(core, text);
        free(text);
    }
    return proxy(env, "ICoreService", core);
}

#define CORE ((Core *) (intptr_t) r)
PROXY(void, ICoreService, nativeDestroy)(JNIEnv *env, jobject o, jlong r) {
    free(CORE->beacons);
    free(CORE);
}

PROXY(void, ICoreService, native_1updateDirection)(JNIEnv *env, jobject o, jlong r, jfloat direction) { CORE->direction = direction; }
PROXY(void, ICoreService, native_1updateYaw)(JNIEnv *env, jobject o, jlong r, jfloat yaw) {}
PROXY(void, ICoreService, native_1onMagnetometerUpdate)(JNIEnv *env, jobject o, jlong r, jfloat x, jfloat y, jfloat z, jlong t) {}
PROXY(void, ICoreService, native_1onGyroUpdate)(JNIEnv *env, jobject o, jlong r, jfloat x, jfloat y, jfloat z, jlong t) {}

PROXY(void, ICoreService, native_1reset)(JNIEnv *env, jobject o, jlong r) {
    CORE->hasAbsolute = CORE->hasFused = CORE->peak = 0;
    for (int b = 0; b < CORE->count; b++) CORE->beacons[b].heardAt = 0;
}

/* a step is a peak of the acceleration's magnitude above 11.5 m/s2 that falls back under 9.5,
   at least 250 ms after the last one (timestamps in microseconds) */
PROXY(jboolean, ICoreService, native_1wasStepMade)(JNIEnv *env, jobject o, jlong r, jfloat x, jfloat y, jfloat z, jlong t) {
    double magnitude = sqrt(x * x + y * y + z * z);
    if (magnitude > 11.5) CORE->peak = 1;
    else if (CORE->peak && magnitude < 9.5) {
        CORE->peak = 0;
        if (t - CORE->lastStep >= 250000) {
            CORE->lastStep = t;
            return JNI_TRUE;
        }
    }
    return JNI_FALSE;
}

PROXY(jobject, ICoreService, native_1updateStep)(JNIEnv *env, jobject o, jlong r) {
    Core *core = CORE;
    if (!core->hasFused) return NULL;
    double heading = core->direction * M_PI / 180.0;
    core->fused.lat += STEP_M * cos(heading) / EARTH_M * 180.0 / M_PI;
    core->fused.lng += STEP_M * sin(heading) / (EARTH_M * cos(core->fused.lat * M_PI / 180.0)) * 180.0 / M_PI;
    core->fusedUncertainty += STEP_DRIFT_M;
    core->fused.uncertainty = (int) ceil(core->fusedUncertainty);
    return newPosition(env, &core->fused);
}

PROXY(jobject, ICoreService, native_1getAbsolutePosition)(JNIEnv *env, jobject o, jlong r) {
    return CORE->hasAbsolute ? newPosition(env, &CORE->absolute) : NULL;
}

PROXY(jobject, ICoreService, native_1getFingerprintBasedPosition)(JNIEnv *env, jobject o, jlong r, jobject fingerprint) {
    Fingerprint *f = ref(env, fingerprint);
    Position p;
    return locate(CORE, f->items, f->count, &p) ? newPosition(env, &p) : NULL;
}

/* the fused position after this reading: the absolute one until a step was made, then the fused
   one pulled toward it by the uncertainties (null for a beacon the radio maps don't know) */
PROXY(jobject, ICoreService, native_1updateMeasurement)(JNIEnv *env, jobject o, jlong r, jobject measurement) {
    Core *core = CORE;
    Measurement *m = ref(env, measurement), recent[64];
    int known = 0, n = 0;
    for (int b = 0; b < core->count; b++)
        if (!strcmp(core->beacons[b].id, m->id)) {
            core->beacons[b].rssi = m->rssi;
            core->beacons[b].heardAt = m->timestamp;
            known = 1;
        }
    if (!known) return NULL;
    for (int b = 0; b < core->count && n < 64; b++)
        if (core->beacons[b].heardAt != 0 && m->timestamp - core->beacons[b].heardAt <= WINDOW_US) {
            snprintf(recent[n].id, NAME, "%s", core->beacons[b].id);
            recent[n++].rssi = core->beacons[b].rssi;
        }
    locate(core, recent, n, &core->absolute);
    core->hasAbsolute = 1;
    if (!core->hasFused || strcmp(core->fused.map, core->absolute.map) || strcmp(core->fused.building, core->absolute.building)) {
        core->fused = core->absolute;
        core->fusedUncertainty = core->absolute.uncertainty;
        core->hasFused = 1;
    } else {
        double uf = core->fusedUncertainty * core->fusedUncertainty, ua = (double) core->absolute.uncertainty * core->absolute.uncertainty;
        double k = uf / (uf + ua);
        core->fused.lat += k * (core->absolute.lat - core->fused.lat);
        core->fused.lng += k * (core->absolute.lng - core->fused.lng);
        core->fusedUncertainty = sqrt(uf * ua / (uf + ua));
        core->fused.uncertainty = (int) ceil(core->fusedUncertainty);
    }
    return newPosition(env, &core->fused);
}

/* ---- IAttitudeFilter ---------------------------------------------------------------------- */

#define ATTITUDE ((Attitude *) (intptr_t) r)
static void tilt(Attitude *a, float x, float y, float z) {
    a->pitch = atan2(-x, sqrt(y * y + z * z));
    a->roll = atan2(y, z);
}

STATIC(jobject, IAttitudeFilter, createAttitudeFilter)(JNIEnv *env, jclass c, jfloat ax, jfloat ay, jfloat az, jfloat yaw) {
    Attitude *a = calloc(1, sizeof *a);
    a->yaw = yaw;
    tilt(a, ax, ay, az);
    return proxy(env, "IAttitudeFilter", a);
}

PROXY(void, IAttitudeFilter, nativeDestroy)(JNIEnv *env, jobject o, jlong r) { free(ATTITUDE); }
PROXY(void, IAttitudeFilter, native_1updateAccelometer)(JNIEnv *env, jobject o, jlong r, jfloat x, jfloat y, jfloat z, jlong t) { tilt(ATTITUDE, x, y, z); }

/* turning counterclockwise about the screen's normal (positive z) lowers the heading */
PROXY(void, IAttitudeFilter, native_1updateGyroscope)(JNIEnv *env, jobject o, jlong r, jfloat x, jfloat y, jfloat z, jlong t) {
    Attitude *a = ATTITUDE;
    if (a->lastGyro != 0) a->yaw = fmod(a->yaw - z * (t - a->lastGyro) / 1e6 + 4 * M_PI, 2 * M_PI);
    a->lastGyro = t;
}

PROXY(jdouble, IAttitudeFilter, native_1getYaw)(JNIEnv *env, jobject o, jlong r) { return ATTITUDE->yaw; }
PROXY(jdouble, IAttitudeFilter, native_1getPitch)(JNIEnv *env, jobject o, jlong r) { return ATTITUDE->pitch; }
PROXY(jdouble, IAttitudeFilter, native_1getRoll)(JNIEnv *env, jobject o, jlong r) { return ATTITUDE->roll; }
