/*
 * Declares what a wallet exposes: its account id, total value and spending counter, setting that
 * state, and producing conversion, vote and pending-transaction data, with byte sequences as
 * List<UByte>.
 */
package com.vallelin.jormungandr_wallet

interface WalletInterface {
    
    @Throws(InternalException::class)
    fun `accountId`(): List<UByte>
    
    @Throws(InternalException::class)
    fun `confirmTransaction`(`fragmentId`: List<UByte>): Unit
    
    @Throws(InternalException::class)
    fun `convert`(`settings`: Settings, `validUntil`: BlockDate): Conversion
    
    @Throws(InternalException::class)
    fun `pendingTransactions`(): List<List<UByte>>
    
    /**
     * Only this method and vote declare WalletException besides InternalException, so Java callers
     * must handle it for just these two.
     */
    @Throws(WalletException::class, InternalException::class)
    fun `retrieveFunds`(`block0`: List<UByte>): Settings
    
    @Throws(InternalException::class)
    fun `setState`(`value`: ULong, `counter`: UInt): Unit
    
    @Throws(InternalException::class)
    fun `spendingCounter`(): UInt
    
    @Throws(InternalException::class)
    fun `totalValue`(): ULong
    
    @Throws(WalletException::class, InternalException::class)
    fun `vote`(`settings`: Settings, `proposal`: Proposal, `choice`: UByte, `validUntil`: BlockDate): List<UByte>
    
}
