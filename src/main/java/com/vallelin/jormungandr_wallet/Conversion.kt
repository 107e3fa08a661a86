/*
 * Carries an ignored value, an ignored count and a list of fragments across the Rust buffer
 * boundary, and destroys the fragments when it is destroyed.
 */
package com.vallelin.jormungandr_wallet

import java.nio.ByteBuffer

data class Conversion (
    var ignoredValue: ULong, 
    var ignoredCount: UInt, 
    var fragments: List<Fragment>
) : Disposable {
    companion object {
        internal fun lift(rbuf: RustBuffer.ByValue): Conversion {
            return liftFromRustBuffer(rbuf) { buf -> read(buf) }
        }

        /**
         * Fields are read in the order write emits them: value, then count, then the fragment
         * sequence.
         */
        internal fun read(buf: ByteBuffer): Conversion {
            return Conversion (
                ULong.read(buf),
                UInt.read(buf),
                readSequenceObjectFragment(buf)
            )
        }
    }

    internal fun lower(): RustBuffer.ByValue {
        return lowerIntoRustBuffer(this) { v, buf -> v.write(buf) }
    }

    internal fun write(buf: RustBufferBuilder) {
        this.ignoredValue.write(buf)
        this.ignoredCount.write(buf)
        writeSequenceObjectFragment(this.fragments, buf)
    }

    override fun destroy() {
        // The two numbers never implement Disposable, so the helper skips them and acts only on
        // the fragments.
        Disposable.destroy(ignoredValue, ignoredCount, *fragments.toTypedArray())
    }
}
