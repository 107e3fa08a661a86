/*
 * Records where a time era begins, as an epoch and a slot, and how many slots each epoch has. It
 * serializes those three numbers in declaration order, and read must take them back in the same
 * order and widths: UInt, ULong, UInt.
 */
package com.vallelin.jormungandr_wallet

import java.nio.ByteBuffer

data class TimeEra (
    var `epochStart`: UInt, 
    var `slotStart`: ULong, 
    var `slotsPerEpoch`: UInt
) {
    companion object {
        internal fun lift(rbuf: RustBuffer.ByValue): TimeEra {
            return liftFromRustBuffer(rbuf) { buf -> TimeEra.read(buf) }
        }

        internal fun read(buf: ByteBuffer): TimeEra {
            return TimeEra(UInt.read(buf),
                ULong.read(buf),
                UInt.read(buf))
        }
    }

    internal fun lower(): RustBuffer.ByValue {
        return lowerIntoRustBuffer(this) { v, buf -> v.write(buf) }
    }

    internal fun write(buf: RustBufferBuilder) {
            this.`epochStart`.write(buf)
            this.`slotStart`.write(buf)
            this.`slotsPerEpoch`.write(buf)
    }
}
