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
 *
 * Digest: four FNV-1a 64-bit hashes of the bytes, lane i first fed the byte i, each written
 * big-endian, side by side: 32 bytes. A key's id is the digest of its 64 bytes; a fragment's id
 * the digest of its bytes.
 *
 * Block0, as Wallet.retrieveFunds reads it: a SettingsRaw in the layout above, then zero or more
 * entries of [32-byte owner id][u64 value]. Entries owned by the account id make up the wallet's
 * value; those owned by the id of one of its utxo keys become its utxos.
 *
 * Transaction fragment, one a utxo worth more than the fee (constant + coefficient):
 * [u8 1][32 owner id][32 account id][u64 value - fee][u32 epoch][u32 slot] of validUntil.
 *
 * Vote fragment, for a fee of constant + coefficient + certificateVoteCast: [u8 2][32 account id]
 * [32 vote plan id][u8 index][u8 payload tag, 1 public or 2 private][u8 choice byte][u32 counter
 * before the vote][u32 epoch][u32 slot]. A private vote's choice byte is the choice XOR the first
 * byte of its hex encryption key: a plain stand-in for encryption.
 *
 * Block date of a unix time t: s = (t - block0Date) / slotDuration, then epoch = epochStart +
 * (s - slotStart) / slotsPerEpoch and slot = (s - slotStart) % slotsPerEpoch. The max expiration
 * date is (epoch + transactionMaxExpiryEpochs, slotsPerEpoch - 1).
 *
 * Ciphertext: [u8 1][each plaintext byte XOR the password's bytes, repeated][u8 sum of the
 * plaintext bytes mod 256]; a plain stand-in for decryption.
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

/* ---- wallets ---- */

static void digest(const uint8_t *p, int32_t n, uint8_t out[32]) {
    for (int lane = 0; lane < 4; lane++) {
        uint64_t h = 14695981039346656037ULL;
        h = (h ^ lane) * 1099511628211ULL;
        for (int32_t i = 0; i < n; i++) h = (h ^ p[i]) * 1099511628211ULL;
        for (int k = 0; k < 8; k++) out[lane * 8 + k] = h >> (56 - 8 * k);
    }
}

/* Appends one item of the given size to a growable array. */
static void *append(void *items, int32_t *count, size_t size, const void *item) {
    items = realloc(items, (*count + 1) * size);
    memcpy((char *)items + (*count)++ * size, item, size);
    return items;
}

typedef struct { uint8_t owner[32]; uint64_t value; } Utxo;

typedef struct {
    uint8_t account[64], account_id[32];
    uint8_t (*utxo_key_ids)[32];
    int32_t utxo_keys;
    uint64_t value;
    uint32_t counter;
    Utxo *utxos;
    int32_t nutxos;
    uint8_t (*pending)[32];
    int32_t npending;
} Wallet;

static Wallet *new_wallet(const uint8_t account[64]) {
    Wallet *w = calloc(1, sizeof *w);
    memcpy(w->account, account, 64);
    digest(account, 64, w->account_id);
    return w;
}

void *F(Wallet_new)(const uint8_t *account, RustBuffer utxo_keys, RustCallStatus *st) {
    Wallet *w = new_wallet(account);
    Reader r = reader(utxo_keys);
    uint8_t id[32];
    for (int32_t i = 0, n = get(&r, 4); i < n; i++) {
        digest((const uint8_t *)(uintptr_t)get(&r, 8), 64, id);
        w->utxo_key_ids = append(w->utxo_key_ids, &w->utxo_keys, 32, id);
    }
    free(utxo_keys.data);
    return w;
}

void *F(Wallet_from_mnemonics)(RustBuffer phrase, RustBuffer password, RustCallStatus *st) {
    int32_t words = phrase.len > 0, ok = 1, n;
    for (int32_t i = 0; i < phrase.len; i++) {
        if (phrase.data[i] != ' ') continue;
        ok &= i > 0 && i < phrase.len - 1 && phrase.data[i - 1] != ' ';
        words++;
    }
    Reader r = reader(password);
    const uint8_t *pw = getseq(&r, &n);
    Wallet *w = NULL;
    if (!ok || !pw || words < 12 || words > 24 || words % 3) {
        fail(st, CORE, "a phrase has 12, 15, 18, 21 or 24 words separated by single spaces");
    } else {
        /* account key: digest(phrase, 0, password), then the digest of that */
        RustBuffer m = {0};
        uint8_t key[64];
        putb(&m, phrase.data, phrase.len);
        put(&m, 0, 1);
        putb(&m, pw, n);
        digest(m.data, m.len, key);
        digest(key, 32, key + 32);
        free(m.data);
        w = new_wallet(key);
    }
    free(phrase.data);
    free(password.data);
    return w;
}

void FFI(Wallet_object_free)(Wallet *w, RustCallStatus *st) {
    free(w->utxo_key_ids);
    free(w->utxos);
    free(w->pending);
    free(w);
}

RustBuffer F(Wallet_account_id)(Wallet *w, RustCallStatus *st) { return seq(w->account_id, 32); }

void F(Wallet_set_state)(Wallet *w, uint64_t value, uint32_t counter, RustCallStatus *st) {
    w->value = value;
    w->counter = counter;
}

uint64_t F(Wallet_total_value)(Wallet *w, RustCallStatus *st) { return w->value; }

uint32_t F(Wallet_spending_counter)(Wallet *w, RustCallStatus *st) { return w->counter; }

void *F(Wallet_retrieve_funds)(Wallet *w, RustBuffer block0, RustCallStatus *st) {
    Reader r = reader(block0);
    int32_t n;
    Reader b = { getseq(&r, &n), n, 0, 0 };
    Settings s, *settings = NULL;
    if (!b.p || read_settings(&b, &s) || (b.len - b.pos) % 40) {
        fail(st, CORE, "block0 does not parse");
    } else {
        digest(b.p, b.len, s.block0_hash);
        w->value = 0;
        w->nutxos = 0;
        while (b.pos < b.len) {
            Utxo u;
            memcpy(u.owner, take(&b, 32), 32);
            u.value = get(&b, 8);
            if (!memcmp(u.owner, w->account_id, 32)) w->value += u.value;
            for (int32_t i = 0; i < w->utxo_keys; i++)
                if (!memcmp(u.owner, w->utxo_key_ids[i], 32)) w->utxos = append(w->utxos, &w->nutxos, sizeof u, &u);
        }
        settings = memcpy(malloc(sizeof s), &s, sizeof s);
    }
    free(block0.data);
    return settings;
}

/* A fragment object owns a copy of its bytes. */
static RustBuffer *new_fragment(const uint8_t *p, int32_t n) {
    RustBuffer *f = calloc(1, sizeof *f);
    putb(f, p, n);
    return f;
}

/* Adds a fragment's id to the pending list unless it is there already. */
static void add_pending(Wallet *w, const RustBuffer *f) {
    uint8_t id[32];
    digest(f->data, f->len, id);
    for (int32_t i = 0; i < w->npending; i++)
        if (!memcmp(w->pending[i], id, 32)) return;
    w->pending = append(w->pending, &w->npending, 32, id);
}

RustBuffer F(Wallet_convert)(Wallet *w, const Settings *s, RustBuffer valid_until, RustCallStatus *st) {
    Reader r = reader(valid_until);
    uint32_t epoch = get(&r, 4), slot = get(&r, 4), ignored_count = 0;
    uint64_t fee = s->fee[0] + s->fee[1], ignored_value = 0;
    RustBuffer fragments = {0}, out = {0};
    int32_t count = 0;
    for (int32_t i = 0; i < w->nutxos; i++) {
        Utxo *u = &w->utxos[i];
        if (u->value <= fee) {
            ignored_value += u->value;
            ignored_count++;
            continue;
        }
        RustBuffer f = {0};
        put(&f, 1, 1);
        putb(&f, u->owner, 32);
        putb(&f, w->account_id, 32);
        put(&f, u->value - fee, 8);
        put(&f, epoch, 4);
        put(&f, slot, 4);
        add_pending(w, &f);
        put(&fragments, (uintptr_t)new_fragment(f.data, f.len), 8);
        count++;
        free(f.data);
    }
    put(&out, ignored_value, 8);
    put(&out, ignored_count, 4);
    put(&out, count, 4);
    putb(&out, fragments.data, fragments.len);
    free(fragments.data);
    free(valid_until.data);
    return out;
}

RustBuffer F(Wallet_pending_transactions)(Wallet *w, RustCallStatus *st) {
    RustBuffer out = {0};
    put(&out, w->npending, 4);
    for (int32_t i = 0; i < w->npending; i++) putseq(&out, w->pending[i], 32);
    return out;
}

void F(Wallet_confirm_transaction)(Wallet *w, RustBuffer fragment_id, RustCallStatus *st) {
    Reader r = reader(fragment_id);
    int32_t n;
    const uint8_t *id = getseq(&r, &n);
    for (int32_t i = 0; id && n == 32 && i < w->npending; i++) {
        if (memcmp(w->pending[i], id, 32)) continue;
        memmove(w->pending[i], w->pending[i + 1], 32 * (--w->npending - i));
        break;
    }
    free(fragment_id.data);
}

void FFI(Fragment_object_free)(RustBuffer *f, RustCallStatus *st) {
    free(f->data);
    free(f);
}

RustBuffer F(Fragment_id)(const RustBuffer *f, RustCallStatus *st) {
    uint8_t id[32];
    digest(f->data, f->len, id);
    return seq(id, 32);
}

RustBuffer F(Fragment_serialize)(const RustBuffer *f, RustCallStatus *st) { return seq(f->data, f->len); }

void *F(Fragment_new)(RustBuffer raw, RustCallStatus *st) {
    Reader r = reader(raw);
    int32_t n;
    const uint8_t *p = getseq(&r, &n);
    RustBuffer *f = NULL;
    if (p && n > 0 && ((p[0] == 1 && n == 81) || (p[0] == 2 && n == 80))) f = new_fragment(p, n);
    else fail(st, INVALID_FRAGMENT, "not a fragment the stand-in makes");
    free(raw.data);
    return f;
}

static int hex_digit(char c) {
    return c >= '0' && c <= '9' ? c - '0' : (c | 32) >= 'a' && (c | 32) <= 'f' ? (c | 32) - 'a' + 10 : -1;
}

static int is_hex(const char *key, int32_t n) {
    if (!key || n <= 0 || n % 2) return 0;
    for (int32_t i = 0; i < n; i++)
        if (hex_digit(key[i]) < 0) return 0;
    return 1;
}

RustBuffer F(Wallet_vote)(Wallet *w, const Settings *s, RustBuffer proposal, uint8_t choice,
                          RustBuffer valid_until, RustCallStatus *st) {
    Reader r = reader(proposal), u = reader(valid_until);
    int32_t n, key_len = 0;
    const uint8_t *plan = getseq(&r, &n);
    uint8_t index = get(&r, 1), options = get(&r, 1);
    uint32_t tag = get(&r, 4);
    const char *key = tag == 2 ? (const char *)getseq(&r, &key_len) : NULL;
    uint32_t epoch = get(&u, 4), slot = get(&u, 4);
    uint64_t fee = s->fee[0] + s->fee[1] + s->fee[7];
    RustBuffer f = {0}, out = {0};
    if (!plan || n != 32) {
        fail(st, MALFORMED_VOTE_PLAN_ID, "a vote plan id is 32 bytes");
    } else if (choice >= options) {
        fail(st, CORE, "the choice is not one of the proposal's options");
    } else if (tag == 2 && !is_hex(key, key_len)) {
        fail(st, INVALID_ENCRYPTION_KEY, "the encryption key is not hex");
    } else if (w->value < fee) {
        fail(st, CORE, "not enough funds for the fee");
    } else {
        w->value -= fee;
        put(&f, 2, 1);
        putb(&f, w->account_id, 32);
        putb(&f, plan, 32);
        put(&f, index, 1);
        put(&f, tag, 1);
        put(&f, tag == 2 ? choice ^ (hex_digit(key[0]) << 4 | hex_digit(key[1])) : choice, 1);
        put(&f, w->counter++, 4);
        put(&f, epoch, 4);
        put(&f, slot, 4);
        add_pending(w, &f);
        out = seq(f.data, f.len);
        free(f.data);
    }
    free(proposal.data);
    free(valid_until.data);
    return out;
}

/* The block date of unix time t; 0, or 1 with the error set. */
static int block_date(const Settings *s, uint64_t t, uint32_t *epoch, uint32_t *slot, RustCallStatus *st) {
    uint64_t n = s->slot_duration ? (t - s->block0_date) / s->slot_duration : 0;
    if (t < s->block0_date || !s->slot_duration || !s->slots_per_epoch || n < s->slot_start) {
        fail(st, TIME, "the time is outside the settings' time era");
        return 1;
    }
    *epoch = s->epoch_start + (n - s->slot_start) / s->slots_per_epoch;
    *slot = (n - s->slot_start) % s->slots_per_epoch;
    return 0;
}

RustBuffer F(block_date_from_system_time)(const Settings *s, uint64_t unix_epoch, RustCallStatus *st) {
    uint32_t epoch, slot;
    RustBuffer out = {0};
    if (!block_date(s, unix_epoch, &epoch, &slot, st)) {
        put(&out, epoch, 4);
        put(&out, slot, 4);
    }
    return out;
}

RustBuffer F(max_expiration_date)(const Settings *s, uint64_t current_time, RustCallStatus *st) {
    uint32_t epoch, slot;
    RustBuffer out = {0};
    if (!block_date(s, current_time, &epoch, &slot, st)) {
        put(&out, epoch + s->max_expiry_epochs, 4);
        put(&out, s->slots_per_epoch - 1, 4);
    }
    return out;
}

RustBuffer F(symmetric_cipher_decrypt)(RustBuffer password, RustBuffer ciphertext, RustCallStatus *st) {
    Reader rp = reader(password), rc = reader(ciphertext);
    int32_t np, nc;
    const uint8_t *pw = getseq(&rp, &np), *c = getseq(&rc, &nc);
    int ok = pw && c && np > 0 && nc >= 2 && c[0] == 1;
    uint8_t sum = 0;
    RustBuffer plain = {0}, out = {0};
    for (int32_t i = 1; ok && i < nc - 1; i++) {
        uint8_t b = c[i] ^ pw[(i - 1) % np];
        sum += b;
        put(&plain, b, 1);
    }
    if (ok && sum == c[nc - 1]) out = seq(plain.data, plain.len);
    else fail(st, CIPHER, "the ciphertext does not decrypt with this password");
    free(plain.data);
    free(password.data);
    free(ciphertext.data);
    return out;
}
