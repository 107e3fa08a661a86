/*
 * Covers the wallet's life cycle: deriving the account id from a key or a mnemonic phrase, setting
 * and reading state, funding from block0 entries, and turning UTXO-key funds into pending
 * fragments that are then confirmed. Funding returns the settings that convert needs. Destroying a
 * conversion also ends its fragments.
 */
package com.vallelin.jormungandr_wallet

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals

class WalletTest {
    /**
     * Twelve words, word0 to word11.
     */
    private val phrase = List(12) { "word$it" }.joinToString(" ")

    private fun keyWallet(fill: Int, utxoKeys: List<SecretKeyEd25519Extended> = emptyList()) =
        Wallet(SecretKeyEd25519Extended(filled(64, fill)), utxoKeys)

    @Test
    fun sameKeyGivesSameAccountId() {
        val id = keyWallet(1).accountId()
        // Account ids are 32 bytes, the owner width that block0 entries use.
        assertEquals(32, id.size)
        assertEquals(id, keyWallet(1).accountId())
        assertNotEquals(id, keyWallet(2).accountId())
    }

    @Test
    fun mnemonicsDeriveFromPhraseAndPassword() {
        val id = Wallet.fromMnemonics(phrase, bytes(1, 2)).accountId()
        assertEquals(id, Wallet.fromMnemonics(phrase, bytes(1, 2)).accountId())
        // Changing the password changes the derived account.
        assertNotEquals(id, Wallet.fromMnemonics(phrase, bytes(1, 3)).accountId())
        val elevenWords = phrase.substringBeforeLast(' ')
        // Dropping the last word leaves eleven, which derivation rejects.
        assertFailsWith<WalletException.CoreException> { Wallet.fromMnemonics(elevenWords, emptyList()) }
    }

    @Test
    fun setStateShowsInValueAndCounter() {
        val wallet = keyWallet(1)
        // Values one below each type's maximum survive the unsigned round trip.
        wallet.setState(ULong.MAX_VALUE - 1uL, UInt.MAX_VALUE - 1u)
        assertEquals(ULong.MAX_VALUE - 1uL, wallet.totalValue())
        assertEquals(UInt.MAX_VALUE - 1u, wallet.spendingCounter())
    }

    @Test
    fun retrieveFundsSumsTheAccountsEntries() {
        // The UTXO key is the same key keyWallet(2) uses as its account key, so keyWallet(2)'s
        // account id names the UTXO entries.
        val wallet = keyWallet(1, listOf(SecretKeyEd25519Extended(filled(64, 2))))
        val account = wallet.accountId()
        val utxo = keyWallet(2).accountId()
        // Only the two account entries count, 5 + 7 = 12. The UTXO entry of 100 and the unknown
        // owner's 50 stay out of totalValue.
        val settings = wallet.retrieveFunds(block0(account to 5uL, utxo to 100uL, filled(32, 9) to 50uL, account to 7uL))
        assertEquals(12uL, wallet.totalValue())
        // Every field except the hash matches the settings written into block0; the hash is taken
        // from the result instead.
        assertEquals(sampleSettingsRaw().copy(block0Hash = settings.settingsRaw().block0Hash), settings.settingsRaw())
        assertEquals(32, settings.settingsRaw().block0Hash.size)
        // Cutting the last byte of the value leaves a truncated entry, which is refused.
        assertFailsWith<WalletException.CoreException> { wallet.retrieveFunds(block0(account to 5uL).dropLast(1)) }
    }

    @Test
    fun convertTurnsUtxosIntoPendingFragments() {
        val wallet = keyWallet(1, listOf(SecretKeyEd25519Extended(filled(64, 2))))
        val utxo = keyWallet(2).accountId()
        // the sample fee is 10 + 2: a utxo of 12 is ignored
        val settings = wallet.retrieveFunds(block0(utxo to 100uL, utxo to 12uL))
        val conversion = wallet.convert(settings, BlockDate(4u, 5u))
        // The UTXO of 12 is reported as ignored by value and by count. The UTXO of 100 becomes the
        // single fragment.
        assertEquals(12uL, conversion.ignoredValue)
        assertEquals(1u, conversion.ignoredCount)
        val fragment = conversion.fragments.single()
        assertEquals(listOf(fragment.id()), wallet.pendingTransactions())
        // Confirming the id clears it from the pending list.
        wallet.confirmTransaction(fragment.id())
        assertEquals(emptyList(), wallet.pendingTransactions())
        conversion.destroy()
        // Destroying the conversion also destroyed its fragments, so a later call is refused.
        assertFailsWith<IllegalStateException> { fragment.id() }
    }
}
