/*
 * Moves an epoch-and-slot block date across the Rust buffer boundary: lift reads it through read,
 * and lower writes it through write.
 */
package com.vallelin.jormungandr_wallet

import java.nio.ByteBuffer

data class BlockDate (
    var epoch: UInt, 
    var slot: UInt
) {
    companion object {
        internal fun lift(rbuf: RustBuffer.ByValue): BlockDate {
            return liftFromRustBuffer(rbuf) { buf -> read(buf) }
        }

        internal fun read(buf: ByteBuffer): BlockDate {
            // Arguments are evaluated in order, so epoch is read before slot, which matches the
            // order write uses.
            return BlockDate (
                UInt.read(buf),
                UInt.read(buf)
            )
        }
    }

    internal fun lower(): RustBuffer.ByValue {
        return lowerIntoRustBuffer(this) { v, buf -> v.write(buf) }
    }

    internal fun write(buf: RustBufferBuilder) {
        this.epoch.write(buf)
        this.slot.write(buf)
    }

}
