/*
 * Mirrors the native byte-buffer struct through JNA and moves values in and out of it. Buffers
 * from the native side are read through a view of their memory and must be freed exactly once,
 * which liftFromRustBuffer does. Outgoing buffers are assembled by RustBufferBuilder and copied
 * into native memory by fromBytes.
 */
package com.vallelin.jormungandr_wallet

import com.sun.jna.Memory
import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A byte buffer owned by the native side. Values cross in it in the layout that each type's
 * read/write spells out.
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    /**
     * The three fields must keep the order named in FieldOrder, since JNA lays out the struct that
     * way.
     */
    @JvmField var capacity: Int = 0
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue : RustBuffer(), Structure.ByValue

    /**
     * This is a view over native memory, not a copy, so it is valid only until the buffer is
     * freed. A null data pointer reads as empty.
     */
    internal fun asByteBuffer(): ByteBuffer =
        (data?.getByteBuffer(0, len.toLong()) ?: ByteBuffer.allocate(0)).order(ByteOrder.BIG_ENDIAN)

    companion object {
        internal fun free(buf: RustBuffer.ByValue) = rustCall { status ->
            _UniFFILib.INSTANCE.ffi_jormungandr_wallet_1e88_rustbuffer_free(buf, status)
        }

        /**
         * Copies the first len bytes into a new native buffer.
         */
        internal fun fromBytes(bytes: ByteArray, len: Int): RustBuffer.ByValue {
            val foreign = ForeignBytes.ByValue()
            // With len 0, the ForeignBytes keeps its defaults and no memory is allocated.
            if (len > 0) {
                foreign.len = len
                // The bytes are copied into JNA-allocated memory, which the native call then
                // copies from.
                foreign.data = Memory(len.toLong()).apply { write(0, bytes, 0, len) }
            }
            return rustCall { status ->
                _UniFFILib.INSTANCE.ffi_jormungandr_wallet_1e88_rustbuffer_from_bytes(foreign, status)
            }
        }
    }
}

/**
 * Reads a value out of a buffer the native side handed over, then frees that buffer.
 */
internal fun <T> liftFromRustBuffer(rbuf: RustBuffer.ByValue, readItem: (ByteBuffer) -> T): T {
    try {
        // readItem must not keep the ByteBuffer, because the memory behind it is freed in the
        // finally below.
        return readItem(rbuf.asByteBuffer())
    } finally {
        // Frees the buffer even when reading throws.
        RustBuffer.free(rbuf)
    }
}

internal fun <T> lowerIntoRustBuffer(value: T, writeItem: (T, RustBufferBuilder) -> Unit): RustBuffer.ByValue {
    // Uses a fresh builder for each value; build copies its bytes into a new native buffer.
    val builder = RustBufferBuilder()
    writeItem(value, builder)
    return builder.build()
}
