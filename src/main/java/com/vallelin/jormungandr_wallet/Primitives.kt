/*
 * Converts unsigned integers and strings between Kotlin values and the forms they take across the
 * native boundary. lift and lower handle a value passed on its own, and read and write handle one
 * nested in a byte buffer. Integers keep their bit pattern, so only the sign reading changes.
 */
package com.vallelin.jormungandr_wallet

import java.nio.ByteBuffer

// Unsigned values cross as the signed type of the same width, bits kept.

internal fun UByte.Companion.read(buf: ByteBuffer): UByte = buf.get().toUByte()

/**
 * 250u lowers to -6 and lifts back to 250u.
 */
internal fun UByte.lower(): Byte = this.toByte()

internal fun UByte.write(buf: RustBufferBuilder) = buf.put(this.toByte())

/**
 * An Int of -1 lifts to 4294967295u.
 */
internal fun UInt.Companion.lift(v: Int): UInt = v.toUInt()

internal fun UInt.Companion.read(buf: ByteBuffer): UInt = buf.getInt().toUInt()

internal fun UInt.lower(): Int = this.toInt()

internal fun UInt.write(buf: RustBufferBuilder) = buf.putInt(this.toInt())

internal fun ULong.Companion.lift(v: Long): ULong = v.toULong()

internal fun ULong.Companion.read(buf: ByteBuffer): ULong = buf.getLong().toULong()

internal fun ULong.lower(): Long = this.toLong()

internal fun ULong.write(buf: RustBufferBuilder) = buf.putLong(this.toLong())

// A string on its own fills its buffer with UTF-8; inside another value an i32 byte length leads.

private fun readUtf8(buf: ByteBuffer, len: Int): String = String(ByteArray(len).also { buf.get(it) }, Charsets.UTF_8)

/**
 * The whole buffer is the string, with no length prefix. The buffer is freed after reading.
 */
internal fun String.Companion.lift(rbuf: RustBuffer.ByValue): String = liftFromRustBuffer(rbuf) { buf -> readUtf8(buf, buf.remaining()) }

internal fun String.Companion.read(buf: ByteBuffer): String = readUtf8(buf, buf.getInt())

/**
 * toByteArray encodes UTF-8, matching what lift and read decode.
 */
internal fun String.lower(): RustBuffer.ByValue = this.toByteArray().let { RustBuffer.fromBytes(it, it.size) }

internal fun String.write(buf: RustBufferBuilder) {
    val bytes = this.toByteArray()
    // The prefix counts bytes, not characters: "é" writes 2, then two bytes.
    buf.putInt(bytes.size)
    buf.put(bytes)
}
