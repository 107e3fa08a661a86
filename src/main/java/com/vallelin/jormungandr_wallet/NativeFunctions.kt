/*
 * Wraps three free native functions. Each lowers its arguments, runs the call through
 * rustCallWithError so that a failure status becomes a WalletException, and lifts the returned
 * value. Settings is passed by pointer, and the integer times cross as signed values with the same
 * bits.
 */
package com.vallelin.jormungandr_wallet

// The library's free functions, called the way the class methods call theirs.

@Throws(WalletException::class)
fun blockDateFromSystemTime(settings: Settings, unixEpoch: ULong): BlockDate =
    BlockDate.lift(
        rustCallWithError(WalletException) { status ->
            _UniFFILib.INSTANCE.jormungandr_wallet_1e88_block_date_from_system_time(settings.lower(), unixEpoch.lower(), status)
        }
    )

/**
 * NativeFunctionsTest expects (8, 99) where the current date is (6, 42) and expiry is 2 epochs.
 */
@Throws(WalletException::class)
fun maxExpirationDate(settings: Settings, currentTime: ULong): BlockDate =
    BlockDate.lift(
        rustCallWithError(WalletException) { status ->
            _UniFFILib.INSTANCE.jormungandr_wallet_1e88_max_expiration_date(settings.lower(), currentTime.lower(), status)
        }
    )

/**
 * Both byte lists are copied into new native buffers. The returned buffer is freed after it is
 * read.
 */
@Throws(WalletException::class)
fun symmetricCipherDecrypt(password: List<UByte>, ciphertext: List<UByte>): List<UByte> =
    liftSequenceUByte(
        rustCallWithError(WalletException) { status ->
            _UniFFILib.INSTANCE.jormungandr_wallet_1e88_symmetric_cipher_decrypt(
                lowerSequenceUByte(password),
                lowerSequenceUByte(ciphertext),
                status
            )
        }
    )
