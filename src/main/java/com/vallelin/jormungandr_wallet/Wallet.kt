/*
 * Wraps a native wallet object held by pointer and forwards each operation across the FFI.
 * Arguments are converted to their native form with lower or a lowerSequence helper, the call goes
 * through callWithPointer and then rustCall or rustCallWithError, and results come back through
 * lift or a liftSequence helper. The Settings returned by retrieveFunds has the same type that
 * convert and vote take as input. Native state is released through freeRustArcPtr.
 */
package com.vallelin.jormungandr_wallet

import com.sun.jna.Pointer
import java.nio.ByteBuffer

class Wallet(pointer: Pointer) : FFIObject(pointer), WalletInterface {

    /**
     * Builds a native wallet from one account key plus a list of UTXO keys. Failures during
     * creation are reported as WalletException, not through plain rustCall.
     */
    constructor(accountKey: SecretKeyEd25519Extended, utxoKeys: List<SecretKeyEd25519Extended>) :
        this(
            rustCallWithError(WalletException) { status ->
                _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Wallet_new(
                    accountKey.lower(),
                    lowerSequenceObjectSecretKeyEd25519Extended(utxoKeys),

                    status
                )
            }
        )

    /**
     * @suppress
     */
    override fun freeRustArcPtr() {
        // Passes this object's own pointer to the native free function, so the wallet must not be
        // used after this call.
        rustCall { status ->
            _UniFFILib.INSTANCE.ffi_jormungandr_wallet_1e88_Wallet_object_free(this.pointer, status)
        }
    }

    /**
     * Returns the raw pointer that callWithPointer hands to its block, with no conversion.
     */
    internal fun lower(): Pointer = callWithPointer { it }

    internal fun write(buf: RustBufferBuilder) {
        // Stores the pointer's native address as a single long, which is the format read expects.
        buf.putLong(Pointer.nativeValue(this.lower()))
    }

    /**
     * Lowers settings and validUntil, then lifts the native result into a Conversion.
     */
    @Throws(InternalException::class)
    override fun convert(settings: Settings, validUntil: BlockDate): Conversion =
        Conversion.lift(
            callWithPointer {
                rustCall { status ->
                    _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Wallet_convert(
                        it,
                        settings.lower(),
                        validUntil.lower(),

                        status
                    )
                }
            }
        )

    /**
     * Sends the value and counter to native code and lifts no result back.
     */
    @Throws(InternalException::class)
    override fun setState(value: ULong, counter: UInt) =
        callWithPointer {
            rustCall { status ->
                _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Wallet_set_state(
                    it,
                    value.lower(),
                    counter.lower(),

                    status
                )
            }
        }

    /**
     * Uses rustCallWithError, so a failed vote raises WalletException. The vote choice is passed
     * as one UByte, and the byte sequence that comes back is lifted into a List<UByte>.
     */
    @Throws(WalletException::class)
    override fun vote(settings: Settings, proposal: Proposal, choice: UByte, validUntil: BlockDate): List<UByte> =
        liftSequenceUByte(
            callWithPointer {
                rustCallWithError(WalletException) { status ->
                    _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Wallet_vote(
                        it,
                        settings.lower(),
                        proposal.lower(),
                        choice.lower(),
                        validUntil.lower(),

                        status
                    )
                }
            }
        )

    /**
     * Passes the fragment id as a lowered byte sequence and lifts nothing back.
     */
    @Throws(InternalException::class)
    override fun confirmTransaction(fragmentId: List<UByte>) =
        callWithPointer {
            rustCall { status ->
                _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Wallet_confirm_transaction(
                    it,
                    lowerSequenceUByte(fragmentId),

                    status
                )
            }
        }

    /**
     * Lifts a nested byte sequence, so the result is a list of byte lists.
     */
    @Throws(InternalException::class)
    override fun pendingTransactions(): List<List<UByte>> =
        liftSequenceSequenceUByte(
            callWithPointer {
                rustCall { status ->
                    _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Wallet_pending_transactions(
                        it,

                        status
                    )
                }
            }
        )

    /**
     * Returns the account id as a lifted byte list.
     */
    @Throws(InternalException::class)
    override fun accountId(): List<UByte> =
        liftSequenceUByte(
            callWithPointer {
                rustCall { status ->
                    _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Wallet_account_id(
                        it,

                        status
                    )
                }
            }
        )

    /**
     * Returns the spending counter lifted as a UInt.
     */
    @Throws(InternalException::class)
    override fun spendingCounter(): UInt =
        UInt.lift(
            callWithPointer {
                rustCall { status ->
                    _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Wallet_spending_counter(
                        it,

                        status
                    )
                }
            }
        )

    /**
     * Returns the total value lifted as a ULong.
     */
    @Throws(InternalException::class)
    override fun totalValue(): ULong =
        ULong.lift(
            callWithPointer {
                rustCall { status ->
                    _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Wallet_total_value(
                        it,

                        status
                    )
                }
            }
        )

    /**
     * Lowers the block0 bytes, and any failure surfaces as WalletException. The Settings produced
     * here can then be passed to convert or vote.
     */
    @Throws(WalletException::class)
    override fun retrieveFunds(block0: List<UByte>): Settings =
        Settings.lift(
            callWithPointer {
                rustCallWithError(WalletException) { status ->
                _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Wallet_retrieve_funds(
                    it,
                    lowerSequenceUByte(block0),

                    status
                )
            }
        }
        )

    companion object {

        // Wraps an existing native pointer in a Wallet without calling into native code.
        internal fun lift(ptr: Pointer): Wallet {
            return Wallet(ptr)
        }

        internal fun read(buf: ByteBuffer): Wallet {
            // Reads one long as an address, which reverses write.
            return Wallet.lift(Pointer(buf.getLong()))
        }

        // Another creation path: builds a wallet from a mnemonic string and password bytes, with
        // errors reported as WalletException.
        fun fromMnemonics(mnemonics: String, password: List<UByte>): Wallet =
            Wallet(
                rustCallWithError(WalletException) { status ->
                    _UniFFILib.INSTANCE.jormungandr_wallet_1e88_Wallet_from_mnemonics(
                        mnemonics.lower(),
                        lowerSequenceUByte(password),

                        status
                    )
                }
            )
    }
}
