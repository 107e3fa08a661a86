/*
 * Wraps a native settings object held by pointer. The secondary constructor encodes a SettingsRaw,
 * passes it to the native constructor and keeps the pointer it returns, and settingsRaw asks the
 * native side for the record and decodes it. lower, write, lift and read move the handle itself
 * into and out of calls and buffers.
 */
package com.vallelin.jormungandr_wallet

import com.sun.jna.Pointer
import java.nio.ByteBuffer

class Settings(
    pointer: Pointer
) : FFIObject(pointer), SettingsInterface {
    
    @Throws(InternalException::class)
    constructor(`settings`: SettingsRaw):
        this(
            rustCallWithError(WalletException) { _status ->
                _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Settings_new(`settings`.lower(),_status)
            })

    
    /**
     * Frees the underlying Rust object once no call holds it any more.
     */
    override protected fun freeRustArcPtr() {
        rustCall() { status ->
            _UniFFILib.INSTANCE.ffi_jormungandr_wallet_1e88_Settings_object_free(this.pointer, status)
        }
    }

    internal fun lower(): Pointer = callWithPointer { it }

    internal fun write(buf: RustBufferBuilder) {
        // Pointers are written as 8 bytes.
        buf.putLong(Pointer.nativeValue(this.lower()))
    }

    @Throws(InternalException::class)
    override fun `settingsRaw`(): SettingsRaw =
        callWithPointer {
            rustCall() { _status ->
                _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Settings_settings_raw(it, _status)
            }
        }.let {
            // The returned buffer is decoded field by field by SettingsRaw.read.
            SettingsRaw.lift(it)
        }

    companion object {
        internal fun lift(ptr: Pointer): Settings {
            return Settings(ptr)
        }

        /**
         * Consumes the long that write stores and treats it as a native address.
         */
        internal fun read(buf: ByteBuffer): Settings {
            return lift(Pointer(buf.getLong()))
        }
    }
}
