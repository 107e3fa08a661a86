package com.vallelin.jormungandr_wallet

fun bytes(vararg values: Int): List<UByte> = values.map { it.toUByte() }

fun filled(size: Int, value: Int): List<UByte> = List(size) { value.toUByte() }

fun sampleSettingsRaw(block0Hash: List<UByte> = filled(32, 7)) = SettingsRaw(
    LinearFee(10uL, 2uL, 3uL, PerCertificateFee(4uL, 5uL, ULong.MAX_VALUE), PerVoteCertificateFee(7uL, 8uL)),
    Discrimination.TEST,
    block0Hash,
    1_000uL,
    10u,
    TimeEra(3u, 5uL, 100u),
    2u
)
