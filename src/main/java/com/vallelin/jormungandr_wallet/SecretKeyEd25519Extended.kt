/*
 * Wraps a native secret key whose lifetime is governed by FFIObject's counter. The constructor
 * hands the raw bytes over and keeps the returned pointer. Afterwards the key is passed on as that
 * pointer, either directly or written into a buffer.
 */
package com.vallelin.jormungandr_wallet

import com.sun.jna.Pointer

/**
 * A 64-byte extended Ed25519 secret key held on the native side.
 */
class SecretKeyEd25519Extended(pointer: Pointer) : FFIObject(pointer) {

    /**
     * SettingsTest expects 63 bytes to fail with MalformedSecretKey.
     */
    @Throws(WalletException::class)
    constructor(raw: List<UByte>) :
        this(
            rustCallWithError(WalletException) { status ->
                _UniFFILib.INSTANCE.jormungandr_wallet_1e88_SecretKeyEd25519Extended_new(lowerSequenceUByte(raw), status)
            }
        )

    override fun freeRustArcPtr() {
        rustCall { status ->
            _UniFFILib.INSTANCE.ffi_jormungandr_wallet_1e88_SecretKeyEd25519Extended_object_free(this.pointer, status)
        }
    }

    /**
     * The counted call ends on return, so the pointer stays usable only while the key is not
     * destroyed.
     */
    internal fun lower(): Pointer = callWithPointer { it }

    internal fun write(buf: RustBufferBuilder) {
        // Inside a buffer, the key crosses as its pointer's address, an i64.
        buf.putLong(Pointer.nativeValue(this.lower()))
    }
}
