/*
 * Wraps a native fragment object held by a pointer and returns its id and serialized form as lists
 * of unsigned bytes. Each native call first raises the shared call counter with compareAndSet and
 * lowers it in a finally block, and whichever call drops the counter to zero frees the native
 * object through freeRustArcPtr. Every RustCallStatus is checked in a fixed order: declared error,
 * unknown code, panic with a message, bare panic. The companion rebuilds a Fragment from a pointer
 * or from the 64-bit address that write stores.
 */
package com.vallelin.jormungandr_wallet

import com.sun.jna.Pointer
import java.nio.ByteBuffer

class Fragment : FFIObject, FragmentInterface {

    constructor(pointer: Pointer): super(pointer)
    
    /**
     * Builds a native fragment from raw bytes and passes the returned pointer to the pointer
     * constructor only on success; an error status here is lifted as WalletException, not through
     * NullCallStatusErrorHandler.
     */
    @Throws(InternalException::class) constructor(raw: List<UByte>) : this(kotlin.run {
        val status = RustCallStatus()
        val pointer = _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Fragment_new(lowerSequenceUByte(raw), status)
        if (!status.isSuccess()) {
            // Checks run in order: a declared error, then a code that is neither error nor panic,
            // then a panic with a message in error_buf, and last a panic with an empty buffer.
            if (status.isError()) {
                throw WalletException.lift(status.error_buf)
            }
            if (!status.isPanic()) {
                throw InternalException("Unknown rust call status: $status.code")
            }
            if (status.error_buf.len > 0) {
                throw InternalException(String.lift(status.error_buf))
            }
            throw InternalException("Rust panic")
        }
        pointer
    })
    
    /**
     * Called only when the call counter reaches zero. There is no declared
     * error type, so an error status is reported as InternalException.
     */
    override fun freeRustArcPtr() {
        val status = RustCallStatus()
        _UniFFILib.INSTANCE.ffi_jormungandr_wallet_1e88_Fragment_object_free(this.pointer, status)
        if (status.isSuccess()) {
            return
        }
        if (status.isError()) {
            throw NullCallStatusErrorHandler.lift(status.error_buf)
        }
        if (!status.isPanic()) {
            throw InternalException("Unknown rust call status: $status.code")
        }
        if (status.error_buf.len > 0) {
            throw InternalException(String.lift(status.error_buf))
        }
        throw InternalException("Rust panic")
    }

    internal fun lower(): Pointer {
        // Take a call reference so the native object cannot be freed while it is in use
        while (true) {
            // The counter is read fresh on each pass, and zero means the native object is already
            // freed, so no new reference may be taken.
            val count = this.callCounter.get()
            if (count == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // A further increment would overflow, so the loop exits to the overflow exception
            // below.
            if (count == Long.MAX_VALUE) {
                break
            }
            // If another thread changes the counter between get and compareAndSet, the swap fails
            // and the loop retries; for example, get returns 3, another call moves it to 4, and
            // the next pass tries 4 to 5.
            if (this.callCounter.compareAndSet(count, count + 1L)) {
                try {
                    return this.pointer
                } finally {
                    // If this decrement reaches zero, this call is the one that frees the native
                    // object.
                    if (this.callCounter.decrementAndGet() == 0L) {
                        this.freeRustArcPtr()
                    }
                }
            }
        }
        throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
    }

    internal fun write(buf: RustBufferBuilder) {
        // Stores the native address as a 64-bit value, which read in the companion turns back into
        // a Pointer.
        buf.putLong(Pointer.nativeValue(this.lower()))
    }
    
    @Throws(InternalException::class)
    override fun `id`(): List<UByte>
    {
        while (true) {
            val count = this.callCounter.get()
            if (count == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            if (count == Long.MAX_VALUE) {
                break
            }
            if (this.callCounter.compareAndSet(count, count + 1L)) {
                // The native call runs inside try, so the counter is lowered and a zero count
                // still frees the object even when a status check throws.
                val value = try {
                    val status = RustCallStatus()
                    val result = _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Fragment_id(this.pointer, status)
                    if (!status.isSuccess()) {
                        if (status.isError()) {
                            throw NullCallStatusErrorHandler.lift(status.error_buf)
                        }
                        if (!status.isPanic()) {
                            throw InternalException("Unknown rust call status: $status.code")
                        }
                        if (status.error_buf.len > 0) {
                            throw InternalException(String.lift(status.error_buf))
                        }
                        throw InternalException("Rust panic")
                    }
                    result
                } finally {
                    if (this.callCounter.decrementAndGet() == 0L) {
                        this.freeRustArcPtr()
                    }
                }
                // The byte sequence is lifted into a Kotlin list after the call reference is
                // released.
                return liftSequenceUByte(value)
            }
        }
        throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
    }
    
    
    @Throws(InternalException::class)
    override fun `serialize`(): List<UByte>
    {
        while (true) {
            val count = this.callCounter.get()
            if (count == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            if (count == Long.MAX_VALUE) {
                break
            }
            if (this.callCounter.compareAndSet(count, count + 1L)) {
                val value = try {
                    val status = RustCallStatus()
                    val result = _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Fragment_serialize(this.pointer, status)
                    if (!status.isSuccess()) {
                        if (status.isError()) {
                            throw NullCallStatusErrorHandler.lift(status.error_buf)
                        }
                        if (!status.isPanic()) {
                            throw InternalException("Unknown rust call status: $status.code")
                        }
                        if (status.error_buf.len > 0) {
                            throw InternalException(String.lift(status.error_buf))
                        }
                        throw InternalException("Rust panic")
                    }
                    result
                } finally {
                    if (this.callCounter.decrementAndGet() == 0L) {
                        this.freeRustArcPtr()
                    }
                }
                return liftSequenceUByte(value)
            }
        }
        throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
    }
    
    
    companion object {
    
        internal fun lift(ptr: Pointer) =
            Fragment(ptr)

        /**
         * Consumes eight bytes at the buffer's position as the address written by write.
         */
        internal fun read(buf: ByteBuffer) =
            lift(
                Pointer(buf.getLong())
            )
    
    }
}
