/*
 * Fee settings record holding three unsigned 64-bit amounts and two nested fee records, converted
 * to and from native buffers.
 */
package com.vallelin.jormungandr_wallet

import java.nio.ByteBuffer

data class LinearFee (
    var `constant`: ULong, 
    var `coefficient`: ULong, 
    var `certificate`: ULong, 
    var `perCertificateFees`: PerCertificateFee, 
    var `perVoteCertificateFees`: PerVoteCertificateFee
) {
    companion object {
        internal fun lift(rbuf: RustBuffer.ByValue): LinearFee {
            return liftFromRustBuffer(rbuf) { buf -> LinearFee.read(buf) }
        }

        internal fun read(buf: ByteBuffer): LinearFee {
            // Fields are read in declaration order to match write below, and reordering only one
            // side would misread every field after the change.
            return LinearFee(
                ULong.read(buf),
                ULong.read(buf),
                ULong.read(buf),
                PerCertificateFee.read(buf),
                PerVoteCertificateFee.read(buf),
                )
        }

    }
    
    /**
     * Serializes the record into a new native buffer through write.
     */
    internal fun lower(): RustBuffer.ByValue {
        return lowerIntoRustBuffer(this) { v, buf -> v.write(buf) }
    }

    internal fun write(buf: RustBufferBuilder) {
        constant.write(buf)
        coefficient.write(buf)
        certificate.write(buf)
        perCertificateFees.write(buf)
        perVoteCertificateFees.write(buf)
    }
}
