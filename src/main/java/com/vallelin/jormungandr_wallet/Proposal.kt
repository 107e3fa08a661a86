/*
 * Carries a proposal record through a RustBuffer: lower hands it to write, and lift hands the
 * buffer to read, and both handle the four fields in one shared order.
 */
package com.vallelin.jormungandr_wallet

import java.nio.ByteBuffer

data class Proposal (
    var votePlanId: List<UByte>, 
    var index: UByte, 
    var options: UByte, 
    var payloadType: PayloadTypeConfig
) {
    companion object {
        internal fun lift(rbuf: RustBuffer.ByValue): Proposal {
            return liftFromRustBuffer(rbuf) { buf -> Proposal.read(buf) }
        }
        
        /**
         * The vote plan id is read first as a sequence, so where index, options and payload type
         * sit depends on how many bytes it holds.
         */
        internal fun read(buf: ByteBuffer): Proposal {
            return Proposal(
                readSequenceUByte(buf),
                UByte.read(buf),
                UByte.read(buf),
                PayloadTypeConfig.read(buf)
            )
        }
    }

    internal fun lower(): RustBuffer.ByValue {
        return lowerIntoRustBuffer(this) { v, buf -> v.write(buf) }
    }

    internal fun write(buf: RustBufferBuilder) {
        writeSequenceUByte(this.votePlanId, buf)
        this.index.write(buf)
        this.options.write(buf)
        // The payload type is handled by PayloadTypeConfig's own write, which
        // PayloadTypeConfig.read in read undoes.
        this.payloadType.write(buf)
    }
}
