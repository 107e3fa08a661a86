/*
 * Defines the wallet's error types and turns error data from the native library back into Kotlin
 * exceptions. Each variant carries only a message. The companion ErrorHandler serves as the
 * CallStatusErrorHandler, and its lift decodes an error buffer with read.
 */
package com.vallelin.jormungandr_wallet

import java.nio.ByteBuffer

/**
 * Sealed, so a when over WalletException can cover all eight variants without an else branch.
 */
sealed class WalletException(message: String) : Exception(message) {

    class InvalidEncryptionKey(message: String) : WalletException(message)

    class MalformedVotePlanId(message: String) : WalletException(message)

    class CoreException(message: String) : WalletException(message)

    class MalformedBlock0Hash(message: String) : WalletException(message)

    class MalformedSecretKey(message: String) : WalletException(message)

    class TimeException(message: String) : WalletException(message)

    class CipherException(message: String) : WalletException(message)

    class InvalidFragment(message: String) : WalletException(message)

    companion object ErrorHandler : CallStatusErrorHandler<WalletException> {
        override fun lift(error_buf: RustBuffer.ByValue): WalletException = liftFromRustBuffer(error_buf) { buf -> read(buf) }

        // The leading int selects the variant; the message string follows it
        fun read(error_buf: ByteBuffer) = when(error_buf.getInt()) {
            1 -> WalletException.InvalidEncryptionKey(String.read(error_buf))
            2 -> WalletException.MalformedVotePlanId(String.read(error_buf))
            3 -> WalletException.CoreException(String.read(error_buf))
            4 -> WalletException.MalformedBlock0Hash(String.read(error_buf))
            5 -> WalletException.MalformedSecretKey(String.read(error_buf))
            // Example: a buffer starting with the int 6 and then an encoded message yields
            // TimeException with that message. Codes 1 to 8 follow the order in which the variants
            // are declared.
            6 -> WalletException.TimeException(String.read(error_buf))
            7 -> WalletException.CipherException(String.read(error_buf))
            // Codes outside 1 to 8 throw a plain RuntimeException, which a catch of
            // WalletException will not intercept.
            8 -> WalletException.InvalidFragment(String.read(error_buf))
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }


    }
}
