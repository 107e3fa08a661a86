/*
 * Binds Kotlin to the native jormungandr_wallet library through JNA, with one method per exported
 * function. Native objects such as Fragment, Settings, SecretKeyEd25519Extended and Wallet travel
 * as opaque Pointers that constructor functions return and object_free functions release. Lists,
 * records and strings cross as RustBuffer.ByValue. Every function takes a RustCallStatus as its
 * last parameter, an out-parameter for the call's status. The rustbuffer_ functions at the end
 * allocate, fill from foreign bytes, grow and free those buffers.
 */
package com.vallelin.jormungandr_wallet

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

interface _UniFFILib : Library {
    companion object {
        /**
         * by lazy loads the library on first access, not when the class loads. Kotlin's default
         * synchronized lazy lets only one thread run Native.load, and a load failure surfaces at
         * that first access.
         */
        internal val INSTANCE: _UniFFILib by lazy {
            // JNA matches each method of this interface to an exported symbol of the same name, so
            // a renamed method no longer resolves when called.
            Native.load<_UniFFILib>(findLibraryName("jormungandr_wallet"), _UniFFILib::class.java)

        }
    }

    /**
     * Releases the object behind a Pointer obtained from Fragment_new; that pointer must not be
     * used afterwards.
     */
    fun ffi_jormungandr_wallet_1e88_Fragment_object_free(
        `ptr`: Pointer,
        _uniffi_out_err: RustCallStatus
    ): Unit

    fun jormungandr_wallet_1e88_Fragment_id(
        `ptr`: Pointer,
        _uniffi_out_err: RustCallStatus
    ): RustBuffer.ByValue

    fun jormungandr_wallet_1e88_Fragment_new(
        `raw`: RustBuffer.ByValue,
        _uniffi_out_err: RustCallStatus
    ): Pointer

    fun jormungandr_wallet_1e88_Fragment_serialize(
        `ptr`: Pointer,
        _uniffi_out_err: RustCallStatus
    ): RustBuffer.ByValue

    fun ffi_jormungandr_wallet_1e88_SecretKeyEd25519Extended_object_free(
        `ptr`: Pointer,
        _uniffi_out_err: RustCallStatus
    ): Unit

    fun jormungandr_wallet_1e88_SecretKeyEd25519Extended_new(
        `raw`: RustBuffer.ByValue,
        _uniffi_out_err: RustCallStatus
    ): Pointer

    fun ffi_jormungandr_wallet_1e88_Settings_object_free(
        `ptr`: Pointer,
        _uniffi_out_err: RustCallStatus
    ): Unit

    fun jormungandr_wallet_1e88_Settings_new(
        `settings`: RustBuffer.ByValue,
        _uniffi_out_err: RustCallStatus
    ): Pointer

    fun jormungandr_wallet_1e88_Settings_settings_raw(
        `ptr`: Pointer,
        _uniffi_out_err: RustCallStatus
    ): RustBuffer.ByValue

    fun ffi_jormungandr_wallet_1e88_Wallet_object_free(
        `ptr`: Pointer,
        _uniffi_out_err: RustCallStatus
    ): Unit

    fun jormungandr_wallet_1e88_Wallet_account_id(
        `ptr`: Pointer,
        _uniffi_out_err: RustCallStatus
    ): RustBuffer.ByValue

    fun jormungandr_wallet_1e88_Wallet_confirm_transaction(
        `ptr`: Pointer,
        `fragment_id`: RustBuffer.ByValue,
        _uniffi_out_err: RustCallStatus
    ): Unit

    fun jormungandr_wallet_1e88_Wallet_convert(
        `ptr`: Pointer,
        `settings`: Pointer,
        `valid_until`: RustBuffer.ByValue,
        _uniffi_out_err: RustCallStatus
    ): RustBuffer.ByValue

    /**
     * Like Wallet_new, this returns a Pointer to a new native Wallet, here built from mnemonics
     * and a password buffer, and it pairs with Wallet_object_free.
     */
    fun jormungandr_wallet_1e88_Wallet_from_mnemonics(
        `mnemonics`: RustBuffer.ByValue,
        `password`: RustBuffer.ByValue,
        _uniffi_out_err: RustCallStatus
    ): Pointer

    fun jormungandr_wallet_1e88_Wallet_new(
        `account_key`: Pointer,
        `utxo_keys`: RustBuffer.ByValue,
        _uniffi_out_err: RustCallStatus
    ): Pointer

    fun jormungandr_wallet_1e88_Wallet_pending_transactions(
        `ptr`: Pointer,
        _uniffi_out_err: RustCallStatus
    ): RustBuffer.ByValue

    /**
     * Returns a Pointer, so the Settings that the interface's retrieveFunds yields is a native
     * object, released through Settings_object_free.
     */
    fun jormungandr_wallet_1e88_Wallet_retrieve_funds(
        `ptr`: Pointer,
        `block0`: RustBuffer.ByValue,
        _uniffi_out_err: RustCallStatus
    ): Pointer

    /**
     * value and counter use signed Long and Int of the same widths as the interface's ULong and
     * UInt. Likewise, spending_counter and total_value return signed types, and vote takes choice
     * as a Byte.
     */
    fun jormungandr_wallet_1e88_Wallet_set_state(
        `ptr`: Pointer,
        `value`: Long,
        `counter`: Int,
        _uniffi_out_err: RustCallStatus
    ): Unit

    fun jormungandr_wallet_1e88_Wallet_spending_counter(
        `ptr`: Pointer,
        _uniffi_out_err: RustCallStatus
    ): Int

    fun jormungandr_wallet_1e88_Wallet_total_value(
        `ptr`: Pointer,
        _uniffi_out_err: RustCallStatus
    ): Long

    /**
     * settings goes by Pointer as a native object, while proposal and valid_until are encoded into
     * buffers.
     */
    fun jormungandr_wallet_1e88_Wallet_vote(
        `ptr`: Pointer,
        `settings`: Pointer,
        `proposal`: RustBuffer.ByValue,
        `choice`: Byte,
        `valid_until`: RustBuffer.ByValue,
        _uniffi_out_err: RustCallStatus
    ): RustBuffer.ByValue

    fun jormungandr_wallet_1e88_block_date_from_system_time(
        `settings`: Pointer,
        `unix_epoch`: Long,
        _uniffi_out_err: RustCallStatus
    ): RustBuffer.ByValue

    fun jormungandr_wallet_1e88_max_expiration_date(
        `settings`: Pointer,
        `current_time`: Long,
        _uniffi_out_err: RustCallStatus
    ): RustBuffer.ByValue

    fun jormungandr_wallet_1e88_symmetric_cipher_decrypt(
        `password`: RustBuffer.ByValue,
        `ciphertext`: RustBuffer.ByValue,
        _uniffi_out_err: RustCallStatus
    ): RustBuffer.ByValue

    fun ffi_jormungandr_wallet_1e88_rustbuffer_alloc(
        `size`: Int,
        _uniffi_out_err: RustCallStatus
    ): RustBuffer.ByValue

    fun ffi_jormungandr_wallet_1e88_rustbuffer_from_bytes(
        `bytes`: ForeignBytes.ByValue,
        _uniffi_out_err: RustCallStatus
    ): RustBuffer.ByValue

    fun ffi_jormungandr_wallet_1e88_rustbuffer_free(
        `buf`: RustBuffer.ByValue,
        _uniffi_out_err: RustCallStatus
    ): Unit

    fun ffi_jormungandr_wallet_1e88_rustbuffer_reserve(
        `buf`: RustBuffer.ByValue,
        `additional`: Int,
        _uniffi_out_err: RustCallStatus
    ): RustBuffer.ByValue

}
