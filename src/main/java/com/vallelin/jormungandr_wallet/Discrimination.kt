/*
 * Maps the two network discriminations to and from a 1-based integer in Rust buffers.
 */
package com.vallelin.jormungandr_wallet

import java.nio.ByteBuffer

enum class Discrimination {
    PRODUCTION,TEST;
    companion object {
        internal fun lift(rbuf: RustBuffer.ByValue): Discrimination {
            return liftFromRustBuffer(rbuf) { buf -> read(buf) }
        }

        internal fun read(buf: ByteBuffer): Discrimination {
            try {
                // Wire values are 1-based: 1 gives PRODUCTION and 2 gives TEST, while 0 or 3 fall
                // outside the array and become a RuntimeException.
                return values()[buf.getInt() - 1]
            } catch (e: IndexOutOfBoundsException) {
                throw RuntimeException("invalid enum value, something is very wrong!!", e)
            }
        }
    }

    internal fun lower(): RustBuffer.ByValue {
        return lowerIntoRustBuffer(this) { v, buf -> v.write(buf) }
    }

    internal fun write(buf: RustBufferBuilder) {
        buf.putInt(this.ordinal + 1)
    }
}
