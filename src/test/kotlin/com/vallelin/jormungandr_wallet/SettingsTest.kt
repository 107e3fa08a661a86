/*
 * Checks that Settings gives back exactly the fields it was built from, that wrong-length input
 * surfaces as its own WalletException, and that destroy() blocks later calls.
 */
package com.vallelin.jormungandr_wallet

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class SettingsTest {
    @Test
    fun settingsRawGivesBackEveryField() {
        // A hash of distinct bytes exposes any reordering in the round trip.
        val raw = sampleSettingsRaw(block0Hash = List(32) { it.toUByte() })
        // use destroys the settings when the block ends.
        Settings(raw).use { assertEquals(raw, it.settingsRaw()) }
    }

    @Test
    fun malformedInputSurfacesAsItsWalletException() {
        // A 31-byte hash is one byte short of 32.
        assertFailsWith<WalletException.MalformedBlock0Hash> { Settings(sampleSettingsRaw(block0Hash = filled(31, 1))) }
        assertFailsWith<WalletException.MalformedSecretKey> { SecretKeyEd25519Extended(filled(63, 1)) }
    }

    @Test
    fun destroyedSettingsRefusesCalls() {
        val settings = Settings(sampleSettingsRaw())
        settings.destroy()
        // The counter is zero after destroy(), so callWithPointer refuses the call.
        assertFailsWith<IllegalStateException> { settings.settingsRaw() }
    }
}
