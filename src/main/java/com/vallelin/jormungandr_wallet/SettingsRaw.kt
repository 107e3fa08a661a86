/*
 * Holds wallet settings as plain values and converts them to and from a byte buffer for native
 * calls. write emits the fields in declaration order and read consumes them in that same order, so
 * the two must change together. lower wraps write into a new RustBuffer, and lift unwraps one
 * through read.
 */
package com.vallelin.jormungandr_wallet

import java.nio.ByteBuffer

data class SettingsRaw (
    var `fees`: LinearFee, 
    var `discrimination`: Discrimination, 
    var `block0Hash`: List<UByte>, 
    var `block0Date`: ULong, 
    var `slotDuration`: UByte, 
    var `timeEra`: TimeEra, 
    var `transactionMaxExpiryEpochs`: UByte
) {
    companion object {
        internal fun lift(rbuf: RustBuffer.ByValue): SettingsRaw {
            return liftFromRustBuffer(rbuf) { buf -> SettingsRaw.read(buf) }
        }

        internal fun read(buf: ByteBuffer): SettingsRaw {
            return SettingsRaw(LinearFee.read(buf),
                Discrimination.read(buf),
                readSequenceUByte(buf),
                ULong.read(buf),
                UByte.read(buf),
                TimeEra.read(buf),
                UByte.read(buf))
        }
    }

    internal fun lower(): RustBuffer.ByValue {
        return lowerIntoRustBuffer(this) { v, buf -> v.write(buf) }
    }

    internal fun write(buf: RustBufferBuilder) {
            this.`fees`.write(buf)
            this.`discrimination`.write(buf)
            // The hash list is written with no length check here, so a list of any size passes
            // through to the native side.
            writeSequenceUByte(this.`block0Hash`, buf)
            this.`block0Date`.write(buf)
            this.`slotDuration`.write(buf)
            this.`timeEra`.write(buf)
            this.`transactionMaxExpiryEpochs`.write(buf)
    }
}
