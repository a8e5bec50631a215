/* A plain stand-in for the maker's native library valvaren-demod (libvalvaren-demod.so, not to be had): the JNI functions fr.valvaren.tools.demod.ValvaRenDemodulator declares, built by .ci/run with gcc. */
/*
 * Scheme (the stand-in's own, not the maker's): the token is sent as its hex digits, most significant first,
 * each digit d a 100 ms tone of 1000 + 100*d Hz followed by 60 ms of silence, in the 8 kHz mono recording; it
 * is read in 20 ms frames (160 samples): a frame louder than RMS 300 belongs to a tone, a tone's digit is the
 * frequency with the most energy (Goertzel) over its frames, and 300 ms of silence after a tone ends the token.
 * The NSDT decoder reads it; the iWL decoder takes the buffers and finds nothing. 2 s of silence before any tone
 * is the energy error (ERROR_CODE_ENERGY).
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <semaphore.h>
#include <string.h>
#include <time.h>

#define RATE 8000
#define FRAME 160
#define MAX_SAMPLES 8000
#define LOUD (300.0 * 300.0)
#define END_FRAMES 15
#define SILENCE_FRAMES 100

/* One decoder: the buffer the audio thread hands it and its own semaphore (posted by sempost2). */
typedef struct {
    sem_t sem;
    pthread_mutex_t lock;
    short buf[MAX_SAMPLES];
    int n;
    int pending;
    int stop;
} decoder;

static decoder nsdt = { .lock = PTHREAD_MUTEX_INITIALIZER };
static decoder iwl = { .lock = PTHREAD_MUTEX_INITIALIZER };
/* The audio thread waits on it while a decoder still holds a buffer. */
static sem_t audio_sem;
static struct timespec start_time;

/* NSDT reading state. */
static short frame[FRAME];
static int framed;
static double power[16];
static int in_tone, quiet, digits;
static jint token;

static void reset(decoder *d) {
    sem_init(&d->sem, 0, 0);
    d->n = 0;
    d->pending = 0;
    d->stop = 0;
}

static int get_pending(decoder *d) {
    pthread_mutex_lock(&d->lock);
    int p = d->pending;
    pthread_mutex_unlock(&d->lock);
    return p;
}

static void put(JNIEnv *env, decoder *d, jshortArray sound, jint nsamp) {
    if (nsamp <= 0) {
        return;
    }
    pthread_mutex_lock(&d->lock);
    d->n = nsamp > MAX_SAMPLES ? MAX_SAMPLES : nsamp;
    (*env)->GetShortArrayRegion(env, sound, 0, d->n, d->buf);
    d->pending = 1;
    pthread_mutex_unlock(&d->lock);
}

static void stop(decoder *d) {
    pthread_mutex_lock(&d->lock);
    d->stop = 1;
    pthread_mutex_unlock(&d->lock);
    sem_post(&d->sem);
}

/* Waits for the next buffer; 0 once stopped. */
static int next(decoder *d) {
    sem_wait(&d->sem);
    pthread_mutex_lock(&d->lock);
    int go = !d->stop;
    pthread_mutex_unlock(&d->lock);
    return go;
}

static void done(decoder *d) {
    pthread_mutex_lock(&d->lock);
    d->pending = 0;
    pthread_mutex_unlock(&d->lock);
    sem_post(&audio_sem);
}

/* One 20 ms frame; returns 1 when a token has ended, -1 after 2 s of silence, else 0. */
static int read_frame(void) {
    double energy = 0;
    for (int i = 0; i < FRAME; i++) {
        energy += (double) frame[i] * frame[i];
    }
    if (energy / FRAME > LOUD) {
        if (!in_tone) {
            memset(power, 0, sizeof power);
            in_tone = 1;
        }
        for (int d = 0; d < 16; d++) {
            double c = 2 * cos(2 * M_PI * (1000 + 100 * d) / RATE), s1 = 0, s2 = 0;
            for (int i = 0; i < FRAME; i++) {
                double s = frame[i] + c * s1 - s2;
                s2 = s1;
                s1 = s;
            }
            power[d] += s1 * s1 + s2 * s2 - c * s1 * s2;
        }
        quiet = 0;
        return 0;
    }
    if (in_tone) {
        int best = 0;
        for (int d = 1; d < 16; d++) {
            if (power[d] > power[best]) {
                best = d;
            }
        }
        token = token * 16 + best;
        digits++;
        in_tone = 0;
    }
    quiet++;
    if (digits > 0 && quiet >= END_FRAMES) {
        return 1;
    }
    return digits == 0 && quiet >= SILENCE_FRAMES ? -1 : 0;
}

/*** SEMAPHORE ***/

JNIEXPORT void JNICALL Java_fr_valvaren_tools_demod_ValvaRenDemodulator_seminit(JNIEnv *env, jclass cls) {
    sem_init(&audio_sem, 0, 0);
    reset(&nsdt);
    reset(&iwl);
    framed = in_tone = quiet = digits = 0;
    token = 0;
}

JNIEXPORT void JNICALL Java_fr_valvaren_tools_demod_ValvaRenDemodulator_sempost(JNIEnv *env, jclass cls) {
    sem_post(&audio_sem);
}

JNIEXPORT void JNICALL Java_fr_valvaren_tools_demod_ValvaRenDemodulator_semwait(JNIEnv *env, jclass cls) {
    sem_wait(&audio_sem);
}

JNIEXPORT void JNICALL Java_fr_valvaren_tools_demod_ValvaRenDemodulator_sempost2(JNIEnv *env, jclass cls) {
    sem_post(&nsdt.sem);
    sem_post(&iwl.sem);
}

JNIEXPORT void JNICALL Java_fr_valvaren_tools_demod_ValvaRenDemodulator_semdestroy2(JNIEnv *env, jclass cls) {
    sem_destroy(&nsdt.sem);
    sem_destroy(&iwl.sem);
}

/*** iWL METHOD ***/

JNIEXPORT jint JNICALL Java_fr_valvaren_tools_demod_ValvaRenDemodulator_iwlstartdemod(JNIEnv *env, jclass cls) {
    while (next(&iwl)) {
        if (get_pending(&iwl)) {
            done(&iwl);
        }
    }
    return 0;
}

JNIEXPORT void JNICALL Java_fr_valvaren_tools_demod_ValvaRenDemodulator_iwlstopdemod(JNIEnv *env, jclass cls) {
    stop(&iwl);
}

JNIEXPORT void JNICALL Java_fr_valvaren_tools_demod_ValvaRenDemodulator_iwlbuffer(JNIEnv *env, jclass cls, jshortArray sound, jint nsamp) {
    put(env, &iwl, sound, nsamp);
}

JNIEXPORT jint JNICALL Java_fr_valvaren_tools_demod_ValvaRenDemodulator_iwlisbuffer(JNIEnv *env, jclass cls, jshortArray sound, jint size) {
    return get_pending(&iwl);
}

JNIEXPORT jlong JNICALL Java_fr_valvaren_tools_demod_ValvaRenDemodulator_gettimems(JNIEnv *env, jclass cls) {
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return (now.tv_sec - start_time.tv_sec) * 1000 + (now.tv_nsec - start_time.tv_nsec) / 1000000;
}

JNIEXPORT void JNICALL Java_fr_valvaren_tools_demod_ValvaRenDemodulator_getstarttime(JNIEnv *env, jclass cls) {
    clock_gettime(CLOCK_MONOTONIC, &start_time);
}

/*** NSDT METHOD ***/

JNIEXPORT jint JNICALL Java_fr_valvaren_tools_demod_ValvaRenDemodulator_nsdtstartdemod(JNIEnv *env, jclass cls) {
    while (next(&nsdt)) {
        if (!get_pending(&nsdt)) {
            continue;
        }
        int result = 0;
        for (int i = 0; i < nsdt.n && result == 0; i++) {
            frame[framed++] = nsdt.buf[i];
            if (framed == FRAME) {
                framed = 0;
                result = read_frame();
            }
        }
        done(&nsdt);
        if (result == 1) {
            (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "onJNIToken", "(I)V"), token);
            return token;
        }
        if (result == -1) {
            (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "onJNIError", "(ILjava/lang/String;)V"),
                    -2, (*env)->NewStringUTF(env, "Signal absent or too low"));
            return 0;
        }
    }
    return 0;
}

JNIEXPORT void JNICALL Java_fr_valvaren_tools_demod_ValvaRenDemodulator_nsdtstopdemod(JNIEnv *env, jclass cls) {
    stop(&nsdt);
}

JNIEXPORT void JNICALL Java_fr_valvaren_tools_demod_ValvaRenDemodulator_nsdtbuffer(JNIEnv *env, jclass cls, jshortArray sound, jint nsamp) {
    put(env, &nsdt, sound, nsamp);
}

JNIEXPORT jint JNICALL Java_fr_valvaren_tools_demod_ValvaRenDemodulator_nsdtisbuffer(JNIEnv *env, jclass cls, jshortArray sound, jint size) {
    return get_pending(&nsdt);
}
