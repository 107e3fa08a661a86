/*
 * Carries the outcome of a native call and turns it into a return value or an exception.
 * rustCallWithError hands a fresh status to the callback, which passes it to the native function.
 * The status is inspected only after the call returns, and a result is returned only when the code
 * is 0.
 */
package com.vallelin.jormungandr_wallet

import com.sun.jna.Structure

/**
 * Filled by every native call: code 0 is success, 1 an error whose error_buf the call's error
 * handler lifts, 2 a panic whose error_buf holds the panic text, if any.
 */
@Structure.FieldOrder("code", "error_buf")
open class RustCallStatus : Structure() {
    @JvmField var code: Byte = 0
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    fun isSuccess(): Boolean = code == 0.toByte()

    fun isError(): Boolean = code == 1.toByte()

    fun isPanic(): Boolean = code == 2.toByte()
}

/**
 * Runs a native call and checks its status the way Fragment's constructor does.
 */
internal fun <U, E : Exception> rustCallWithError(errorHandler: CallStatusErrorHandler<E>, callback: (RustCallStatus) -> U): U {
    // A new status for each call, so no outcome carries over from an earlier one.
    val status = RustCallStatus()
    val result = callback(status)
    if (status.isSuccess()) {
        return result
    }
    if (status.isError()) {
        // The handler turns the error buffer into the call's own exception type, such as a
        // WalletException subtype.
        throw errorHandler.lift(status.error_buf)
    }
    // Codes other than 0, 1 and 2 are reported with their number.
    if (!status.isPanic()) {
        throw InternalException("Unknown rust call status: ${status.code}")
    }
    if (status.error_buf.len > 0) {
        // String.lift frees the panic buffer after reading it.
        throw InternalException(String.lift(status.error_buf))
    }
    // A panic with an empty buffer gets a fixed message.
    throw InternalException("Rust panic")
}

/**
 * For calls that declare no error type.
 */
internal fun <U> rustCall(callback: (RustCallStatus) -> U): U = rustCallWithError(NullCallStatusErrorHandler, callback)
