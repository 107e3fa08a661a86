/*
 * A plain STAND-IN for the native wallet library, which can't be had here. It is no part of the
 * library: the build compiles it with gcc into target/libjormungandr_wallet.so so that the Kotlin
 * bindings run end to end in the tests and the example. It exports the symbols _UniFFILib
 * declares, with the same signatures, and computes its answers from its input; it does no real
 * cryptography.
 *
 * Layout (as the Kotlin read/write methods spell it out): big-endian; an i32 count before a
 * sequence, an i32 byte length before a UTF-8 string; objects as 8-byte addresses. An error is
 * status code 1 with error_buf holding the i32 WalletException code and the message string.
 * Argument buffers belong to the callee, which frees them.
 */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define F(name) jormungandr_wallet_1e88_##name
#define FFI(name) ffi_jormungandr_wallet_1e88_##name

typedef struct { int32_t capacity, len; uint8_t *data; } RustBuffer;
typedef struct { int32_t len; const uint8_t *data; } ForeignBytes;
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;

/* WalletException codes, in WalletException.read's order */
enum { INVALID_ENCRYPTION_KEY = 1, MALFORMED_VOTE_PLAN_ID, CORE, MALFORMED_BLOCK0_HASH,
       MALFORMED_SECRET_KEY, TIME, CIPHER, INVALID_FRAGMENT };

RustBuffer FFI(rustbuffer_alloc)(int32_t size, RustCallStatus *st) {
    RustBuffer b = { size, 0, calloc(size > 0 ? size : 1, 1) };
    return b;
}

RustBuffer FFI(rustbuffer_reserve)(RustBuffer b, int32_t additional, RustCallStatus *st) {
    if (b.len + additional > b.capacity) {
        b.capacity = b.capacity * 2 > b.len + additional ? b.capacity * 2 : b.len + additional;
        b.data = realloc(b.data, b.capacity);
    }
    return b;
}

RustBuffer FFI(rustbuffer_from_bytes)(ForeignBytes bytes, RustCallStatus *st) {
    RustBuffer b = FFI(rustbuffer_alloc)(bytes.len, st);
    if (bytes.len > 0) memcpy(b.data, bytes.data, bytes.len);
    b.len = bytes.len;
    return b;
}

void FFI(rustbuffer_free)(RustBuffer b, RustCallStatus *st) { free(b.data); }

/* ---- writing and reading the layout ---- */

static void putb(RustBuffer *b, const void *p, int32_t n) {
    *b = FFI(rustbuffer_reserve)(*b, n, NULL);
    if (n > 0) memcpy(b->data + b->len, p, n);
    b->len += n;
}

static void put(RustBuffer *b, uint64_t v, int n) {
    uint8_t t[8];
    for (int i = 0; i < n; i++) t[i] = v >> 8 * (n - 1 - i);
    putb(b, t, n);
}

static void putseq(RustBuffer *b, const void *p, int32_t n) { put(b, n, 4); putb(b, p, n); }

static RustBuffer seq(const void *p, int32_t n) { RustBuffer b = {0}; putseq(&b, p, n); return b; }

typedef struct { const uint8_t *p; int32_t len, pos, bad; } Reader;

static Reader reader(RustBuffer b) { Reader r = { b.data, b.len, 0, 0 }; return r; }

/* The next n bytes, or NULL (and the reader marked bad) when fewer are left. */
static const uint8_t *take(Reader *r, int32_t n) {
    if (r->bad || n < 0 || n > r->len - r->pos) { r->bad = 1; return NULL; }
    r->pos += n;
    return r->p + r->pos - n;
}

static uint64_t get(Reader *r, int n) {
    const uint8_t *p = take(r, n);
    uint64_t v = 0;
    for (int i = 0; p && i < n; i++) v = v << 8 | p[i];
    return v;
}

/* The bytes of a sequence, their count in *n; NULL when it does not parse. */
static const uint8_t *getseq(Reader *r, int32_t *n) { *n = (int32_t)get(r, 4); return take(r, *n); }

static void fail(RustCallStatus *st, int code, const char *message) {
    RustBuffer b = {0};
    put(&b, code, 4);
    putseq(&b, message, strlen(message));
    st->code = 1;
    st->error_buf = b;
}

/* ---- keys and settings ---- */

void *F(SecretKeyEd25519Extended_new)(RustBuffer raw, RustCallStatus *st) {
    Reader r = reader(raw);
    int32_t n;
    const uint8_t *p = getseq(&r, &n);
    void *key = NULL;
    if (p && n == 64) key = memcpy(malloc(64), p, 64);
    else fail(st, MALFORMED_SECRET_KEY, "a secret key is 64 bytes");
    free(raw.data);
    return key;
}

void FFI(SecretKeyEd25519Extended_object_free)(void *key, RustCallStatus *st) { free(key); }

typedef struct {
    /* constant, coefficient, certificate, pool registration, stake delegation,
       owner stake delegation, vote plan, vote cast */
    uint64_t fee[8];
    uint32_t discrimination;
    uint8_t block0_hash[32];
    uint64_t block0_date;
    uint8_t slot_duration;
    uint32_t epoch_start;
    uint64_t slot_start;
    uint32_t slots_per_epoch;
    uint8_t max_expiry_epochs;
} Settings;

/* Reads a SettingsRaw: 0, CORE when it does not parse, or MALFORMED_BLOCK0_HASH. */
static int read_settings(Reader *r, Settings *s) {
    int32_t n;
    for (int i = 0; i < 8; i++) s->fee[i] = get(r, 8);
    s->discrimination = get(r, 4);
    const uint8_t *hash = getseq(r, &n);
    if (hash && n == 32) memcpy(s->block0_hash, hash, 32);
    s->block0_date = get(r, 8);
    s->slot_duration = get(r, 1);
    s->epoch_start = get(r, 4);
    s->slot_start = get(r, 8);
    s->slots_per_epoch = get(r, 4);
    s->max_expiry_epochs = get(r, 1);
    if (r->bad || s->discrimination < 1 || s->discrimination > 2) return CORE;
    return n == 32 ? 0 : MALFORMED_BLOCK0_HASH;
}

void *F(Settings_new)(RustBuffer raw, RustCallStatus *st) {
    Reader r = reader(raw);
    Settings s, *settings = NULL;
    int code = read_settings(&r, &s);
    if (code) fail(st, code, code == CORE ? "settings do not parse" : "block0 hash is not 32 bytes");
    else settings = memcpy(malloc(sizeof s), &s, sizeof s);
    free(raw.data);
    return settings;
}

RustBuffer F(Settings_settings_raw)(const Settings *s, RustCallStatus *st) {
    RustBuffer b = {0};
    for (int i = 0; i < 8; i++) put(&b, s->fee[i], 8);
    put(&b, s->discrimination, 4);
    putseq(&b, s->block0_hash, 32);
    put(&b, s->block0_date, 8);
    put(&b, s->slot_duration, 1);
    put(&b, s->epoch_start, 4);
    put(&b, s->slot_start, 8);
    put(&b, s->slots_per_epoch, 4);
    put(&b, s->max_expiry_epochs, 1);
    return b;
}

void FFI(Settings_object_free)(Settings *s, RustCallStatus *st) { free(s); }
