/*
 * Two-case payload setting, public or private with an encryption key, encoded in native buffers as
 * a 32-bit tag followed by that case's fields.
 */
package com.vallelin.jormungandr_wallet

import java.nio.ByteBuffer

sealed class PayloadTypeConfig {
    
    object Public: PayloadTypeConfig() 
    
    data class Private(
        val `encryptionKey`: String
        ) : PayloadTypeConfig()
    
    companion object {
        internal fun lift(rbuf: RustBuffer.ByValue): PayloadTypeConfig {
            return liftFromRustBuffer(rbuf) { buf -> PayloadTypeConfig.read(buf) }
        }

        internal fun read(buf: ByteBuffer): PayloadTypeConfig {
            // Tag 1 is Public and tag 2 is Private followed by the key string; any other tag, such
            // as 0, throws instead of choosing a case.
            return when(buf.getInt()) {
            1 -> PayloadTypeConfig.Public
            2 -> PayloadTypeConfig.Private(
                String.read(buf)
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
            }
        }

    }
    
    internal fun lower(): RustBuffer.ByValue {
        return lowerIntoRustBuffer(this) { v, buf -> v.write(buf) }
    }

    internal fun write(buf: RustBufferBuilder) {
        when(this) {
            is PayloadTypeConfig.Public -> {
                buf.putInt(1)
                Unit
            }
            is PayloadTypeConfig.Private -> {
                // The tag must match read: 2, then the key, so a Private with key k comes back
                // through write and read as an equal object.
                buf.putInt(2)
                this.`encryptionKey`.write(buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
