/*
 * Reads and writes lists in the shared buffer layout and supplies the list conversions the
 * bindings use, from byte lists to lists of objects. Each helper picks the item codec and
 * delegates to readSequence or writeSequence; lift and lower wrap those in a native buffer.
 */
package com.vallelin.jormungandr_wallet

import java.nio.ByteBuffer

// A sequence is an i32 count, then each item.

private fun <T> readSequence(buf: ByteBuffer, readItem: (ByteBuffer) -> T): List<T> = List(buf.getInt()) { readItem(buf) }

private fun <T> writeSequence(v: List<T>, buf: RustBufferBuilder, writeItem: (T) -> Unit) {
    buf.putInt(v.size)
    v.forEach(writeItem)
}

internal fun readSequenceUByte(buf: ByteBuffer): List<UByte> = readSequence(buf) { UByte.read(it) }

internal fun writeSequenceUByte(v: List<UByte>, buf: RustBufferBuilder) = writeSequence(v, buf) { it.write(buf) }

/**
 * The bytes [1, 2] lower to 00 00 00 02 01 02.
 */
internal fun lowerSequenceUByte(v: List<UByte>): RustBuffer.ByValue = lowerIntoRustBuffer(v, ::writeSequenceUByte)

internal fun liftSequenceUByte(rbuf: RustBuffer.ByValue): List<UByte> = liftFromRustBuffer(rbuf, ::readSequenceUByte)

/**
 * Nested lists repeat the layout: an outer count, then each inner list with its own count.
 */
internal fun liftSequenceSequenceUByte(rbuf: RustBuffer.ByValue): List<List<UByte>> =
    liftFromRustBuffer(rbuf) { buf -> readSequence(buf, ::readSequenceUByte) }

internal fun readSequenceObjectFragment(buf: ByteBuffer): List<Fragment> = readSequence(buf) { Fragment.read(it) }

internal fun writeSequenceObjectFragment(v: List<Fragment>, buf: RustBufferBuilder) = writeSequence(v, buf) { it.write(buf) }

/**
 * Each key is written as its pointer address, so the keys must stay alive until the native call
 * that takes this buffer returns.
 */
internal fun lowerSequenceObjectSecretKeyEd25519Extended(v: List<SecretKeyEd25519Extended>): RustBuffer.ByValue =
    lowerIntoRustBuffer(v) { keys, buf -> writeSequence(keys, buf) { it.write(buf) } }
