/*
 * Carries two unsigned 64-bit fee values, vote plan then vote cast, and moves them through a
 * RustBuffer: lower goes through write, and lift goes through read.
 */
package com.vallelin.jormungandr_wallet

import java.nio.ByteBuffer

data class PerVoteCertificateFee (
    var certificateVotePlan: ULong, 
    var certificateVoteCast: ULong
) {
    companion object {
        internal fun lift(rbuf: RustBuffer.ByValue): PerVoteCertificateFee {
            return liftFromRustBuffer(rbuf) { buf -> PerVoteCertificateFee.read(buf) }
        }
        
        internal fun read(buf: ByteBuffer): PerVoteCertificateFee {
            return PerVoteCertificateFee(
                ULong.read(buf),
                ULong.read(buf)
            )
        }
    }

    internal fun lower(): RustBuffer.ByValue {
        return lowerIntoRustBuffer(this) { v, buf -> v.write(buf) }
    }

    /**
     * Writes in the order read consumes, so swapping these two lines would silently swap the two
     * fees.
     */
    internal fun write(buf: RustBufferBuilder) {
        this.certificateVotePlan.write(buf)
        this.certificateVoteCast.write(buf)
    }
}
