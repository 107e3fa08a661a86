/*
 * Builds a wallet from the mnemonic words given on the command line, funds its account from a
 * hand-built block0, casts one public vote, and prints the account id, balance, vote fragment id
 * and pending count before and after confirming that fragment. The settings returned by
 * retrieveFunds feed the vote, so funding must come first. Every native object is released
 * together at the end.
 */
package example

import com.vallelin.jormungandr_wallet.BlockDate
import com.vallelin.jormungandr_wallet.Disposable
import com.vallelin.jormungandr_wallet.Fragment
import com.vallelin.jormungandr_wallet.PayloadTypeConfig
import com.vallelin.jormungandr_wallet.Proposal
import com.vallelin.jormungandr_wallet.Wallet
import com.vallelin.jormungandr_wallet.WalletException
import java.nio.ByteBuffer
import kotlin.system.exitProcess

fun hex(bytes: List<UByte>) = bytes.joinToString("") { "%02x".format(it.toInt()) }

/**
 * A block0 for the stand-in (see the README): settings in their buffer layout, then one entry
 * that gives the owner a value.
 */
fun block0(owner: List<UByte>, value: Long): List<UByte> {
    // 200 bytes is enough: the settings written below take 130 bytes, a 32-byte owner id 32 more
    // and the value 8, 170 in all.
    val buf = ByteBuffer.allocate(200)
    buf.putLong(1).putLong(1).putLong(0) // fee constant, coefficient, certificate
    buf.putLong(0).putLong(0).putLong(0) // per-certificate fees
    buf.putLong(0).putLong(1) // vote plan, vote cast
    // The hash goes in sequence layout: an i32 count of 32, then the 32 bytes.
    buf.putInt(2).putInt(32).put(ByteArray(32)) // test discrimination, block0 hash
    buf.putLong(0).put(20).putInt(0).putLong(0).putInt(100).put(2) // date, slot duration, time era, expiry
    owner.forEach { buf.put(it.toByte()) }
    buf.putLong(value)
    // Only the bytes written so far are kept, not the whole 200-byte array.
    return buf.array().take(buf.position()).map { it.toUByte() }
}

fun main(args: Array<String>) {
    val wallet = try {
        // Every argument joins into one space-separated phrase, with an empty password.
        Wallet.fromMnemonics(args.joinToString(" "), emptyList())
    } catch (e: WalletException) {
        // A rejected phrase ends the run with exit status 1 after printing the exception type and
        // message.
        println("${e.javaClass.simpleName}: ${e.message}")
        exitProcess(1)
    }
    val account = wallet.accountId()
    println("account id: ${hex(account)}")
    val settings = wallet.retrieveFunds(block0(account, 1000))
    println("total value: ${wallet.totalValue()}")
    val proposal = Proposal(List(32) { 1u }, 0u, 2u, PayloadTypeConfig.Public)
    // The vote's returned bytes are parsed back into a Fragment so that its id can be shown and
    // then confirmed.
    val fragment = Fragment(wallet.vote(settings, proposal, 1u, BlockDate(1u, 0u)))
    println("vote fragment id: ${hex(fragment.id())}")
    println("pending: ${wallet.pendingTransactions().size}")
    // Confirming by id removes the fragment from the pending list, as WalletTest also checks.
    wallet.confirmTransaction(fragment.id())
    println("pending after confirm: ${wallet.pendingTransactions().size}")
    // Drops the own reference of all three native objects in one call.
    Disposable.destroy(fragment, settings, wallet)
}
