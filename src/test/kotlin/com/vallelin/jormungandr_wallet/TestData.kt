/*
 * Builds shared test inputs: byte lists, a fixed settings record, and block0 bytes that put those
 * settings ahead of funding entries.
 */
package com.vallelin.jormungandr_wallet

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

fun bytes(vararg values: Int): List<UByte> = values.map { it.toUByte() }

fun filled(size: Int, value: Int): List<UByte> = List(size) { value.toUByte() }

/**
 * The PerCertificateFee field at ULong.MAX_VALUE crosses as Long -1, so round trips cover the top
 * bit.
 */
fun sampleSettingsRaw(block0Hash: List<UByte> = filled(32, 7)) = SettingsRaw(
    LinearFee(10uL, 2uL, 3uL, PerCertificateFee(4uL, 5uL, ULong.MAX_VALUE), PerVoteCertificateFee(7uL, 8uL)),
    Discrimination.TEST,
    block0Hash,
    1_000uL,
    10u,
    TimeEra(3u, 5uL, 100u),
    2u
)

/**
 * The stand-in's block0: sampleSettingsRaw() in its buffer layout, then [32-byte owner][u64 value]
 * entries.
 */
fun block0(vararg entries: Pair<List<UByte>, ULong>): List<UByte> {
    val out = ByteArrayOutputStream()
    // The settings are lowered into a native buffer and copied back out; liftFromRustBuffer frees
    // that buffer.
    out.write(liftFromRustBuffer(sampleSettingsRaw().lower()) { buf -> ByteArray(buf.remaining()).also { buf.get(it) } })
    for ((owner, value) in entries) {
        out.write(owner.map { it.toByte() }.toByteArray())
        // Values take 8 bytes, big-endian, which is ByteBuffer's default order.
        out.write(ByteBuffer.allocate(8).putLong(value.toLong()).array())
    }
    return out.toByteArray().map { it.toUByte() }
}
