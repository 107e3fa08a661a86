/*
 * Checks the free functions against sampleSettingsRaw, including the time boundaries at which they
 * fail.
 */
package com.vallelin.jormungandr_wallet

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class NativeFunctionsTest {
    private val settings = Settings(sampleSettingsRaw())

    @Test
    fun blockDatesCountFromTheTimeEra() {
        // block0 at 1000, 10 s slots, era from epoch 3 at slot 5, 100 slots an epoch
        val time = 1_000uL + 10uL * (5uL + 300uL + 42uL)
        // At 4470 the time is 347 slots after block0 and 342 after the era start, giving epoch 3 +
        // 3 and slot 42.
        assertEquals(BlockDate(6u, 42u), blockDateFromSystemTime(settings, time))
        // This is two epochs past epoch 6, at the epoch's last slot.
        assertEquals(BlockDate(8u, 99u), maxExpirationDate(settings, time))
        // 999 comes before the block0 time of 1000.
        assertFailsWith<WalletException.TimeException> { blockDateFromSystemTime(settings, 999uL) }
        // 1040 is slot 4, before the era starts at slot 5.
        assertFailsWith<WalletException.TimeException> { maxExpirationDate(settings, 1_040uL) }
    }

    @Test
    fun decryptUndoesTheStandInCipher() {
        val password = bytes(1, 2)
        // The ciphertext is a leading 1, then each plaintext byte XORed with the password bytes in
        // turn, then the plaintext byte sum mod 256.
        val ciphertext = bytes(1, 10 xor 1, 20 xor 2, 250 xor 1, (10 + 20 + 250) % 256)
        assertEquals(bytes(10, 20, 250), symmetricCipherDecrypt(password, ciphertext))
        // A wrong password fails with CipherException.
        assertFailsWith<WalletException.CipherException> { symmetricCipherDecrypt(bytes(1, 3), ciphertext) }
    }
}
