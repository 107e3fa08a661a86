/*
 * Exercises Wallet.vote with a wallet whose state is set directly to a value and a spending
 * counter of 3, a 32-byte plan id, and a proposal built with 6u and 3u. A successful vote stays
 * pending, charges the fee and bumps the counter. Each bad input maps to one WalletException
 * subtype.
 */
package com.vallelin.jormungandr_wallet

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class VoteTest {
    private val settings = Settings(sampleSettingsRaw())

    // the sample vote fee is 10 + 2 + 8
    private fun wallet(value: ULong = 100uL) =
        Wallet(SecretKeyEd25519Extended(filled(64, 1)), emptyList()).apply { setState(value, 3u) }

    private fun proposal(payload: PayloadTypeConfig = PayloadTypeConfig.Public, planId: List<UByte> = filled(32, 4)) =
        Proposal(planId, 6u, 3u, payload)

    @Test
    fun publicVoteGivesAPendingFragment() {
        val wallet = wallet()
        val bytes = wallet.vote(settings, proposal(), 2u, BlockDate(4u, 5u))
        val fragment = Fragment(bytes)
        // Parsing and then reserializing gives back the same bytes.
        assertEquals(bytes, fragment.serialize())
        assertEquals(listOf(fragment.id()), wallet.pendingTransactions())
        // 100 less the vote fee of 20.
        assertEquals(80uL, wallet.totalValue())
        // The counter, set to 3, rises by one per vote.
        assertEquals(4u, wallet.spendingCounter())
        assertEquals(bytes(6, 1, 2, 0, 0, 0, 3), bytes.subList(65, 72))
    }

    @Test
    fun privateVoteWritesTheEncryptedChoice() {
        val bytes = wallet().vote(settings, proposal(PayloadTypeConfig.Private("a1b2")), 2u, BlockDate(4u, 5u))
        // The encrypted payload changes the bytes at offsets 66 and 67.
        assertEquals(bytes(2, 0xa3), bytes.subList(66, 68))
    }

    @Test
    fun voteErrorsSurfaceAsTheirWalletException() {
        val date = BlockDate(4u, 5u)
        // A 31-byte plan id is malformed.
        assertFailsWith<WalletException.MalformedVotePlanId> { wallet().vote(settings, proposal(planId = filled(31, 4)), 0u, date) }
        // Choice 3 fails where choice 2 passed, for a proposal built with 3u.
        assertFailsWith<WalletException.CoreException> { wallet().vote(settings, proposal(), 3u, date) }
        // The key string zz is refused, while a1b2 was accepted above.
        assertFailsWith<WalletException.InvalidEncryptionKey> { wallet().vote(settings, proposal(PayloadTypeConfig.Private("zz")), 0u, date) }
        // 19 is one short of the fee of 20.
        assertFailsWith<WalletException.CoreException> { wallet(19uL).vote(settings, proposal(), 0u, date) }
    }

    @Test
    fun emptyBytesAreNoFragment() {
        // An empty byte list is refused rather than parsed.
        assertFailsWith<WalletException.InvalidFragment> { Fragment(emptyList()) }
    }
}
