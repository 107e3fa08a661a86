/*
 * Carries three unsigned 64-bit fee values and moves them through a RustBuffer: lower hands this
 * object to write, and lift hands the buffer to read.
 */
package com.vallelin.jormungandr_wallet

import java.nio.ByteBuffer

data class PerCertificateFee (
    var certificatePoolRegistration: ULong, 
    var certificateStakeDelegation: ULong, 
    var certificateOwnerStakeDelegation: ULong
) {
    companion object {
        internal fun lift(rbuf: RustBuffer.ByValue): PerCertificateFee {
            return liftFromRustBuffer(rbuf) { buf -> PerCertificateFee.read(buf) }
        }
        
        /**
         * Reads the three values in constructor order, which must match the order write uses, or
         * the fees land in the wrong fields.
         */
        internal fun read(buf: ByteBuffer): PerCertificateFee {
            return PerCertificateFee(
                ULong.read(buf),
                ULong.read(buf),
                ULong.read(buf)
            )
        }
    }

    internal fun lower(): RustBuffer.ByValue {
        return lowerIntoRustBuffer(this) { v, buf -> v.write(buf) }
    }

    internal fun write(buf: RustBufferBuilder) {
        this.certificatePoolRegistration.write(buf)
        this.certificateStakeDelegation.write(buf)
        this.certificateOwnerStakeDelegation.write(buf)
    }
}
