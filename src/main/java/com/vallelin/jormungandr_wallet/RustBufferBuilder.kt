/*
 * Accumulates bytes in a heap ByteBuffer whose default big-endian order matches RustBuffer's
 * reader. Each put reserves room first, and build copies out only the written prefix.
 */
package com.vallelin.jormungandr_wallet

import java.nio.ByteBuffer

/**
 * Collects a value's bytes, big-endian, growing as needed; build() hands them to the native side.
 */
internal class RustBufferBuilder {
    private var bbuf: ByteBuffer = ByteBuffer.allocate(64)

    private fun reserve(size: Int): ByteBuffer {
        if (bbuf.remaining() < size) {
            // Grows to double or to just enough, whichever is larger. At position 60 of 64,
            // putLong gives 128; a 300-byte array at position 10 gives 310.
            val grown = ByteBuffer.allocate(maxOf(bbuf.capacity() * 2, bbuf.position() + size))
            // flip limits the old buffer to the written bytes, so only those are copied.
            grown.put(bbuf.flip())
            bbuf = grown
        }
        return bbuf
    }

    fun put(v: Byte) {
        reserve(1).put(v)
    }

    fun put(v: ByteArray) {
        reserve(v.size).put(v)
    }

    fun putInt(v: Int) {
        reserve(4).putInt(v)
    }

    fun putLong(v: Long) {
        reserve(8).putLong(v)
    }

    fun build(): RustBuffer.ByValue = RustBuffer.fromBytes(bbuf.array(), bbuf.position())
}
