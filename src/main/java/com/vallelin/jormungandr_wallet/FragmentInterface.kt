/*
 * Declares the two byte-list queries that Fragment implements over its native object.
 */
package com.vallelin.jormungandr_wallet

interface FragmentInterface {
    
    @Throws(InternalException::class)
    fun `id`(): List<UByte>
    
    @Throws(InternalException::class)
    fun `serialize`(): List<UByte>
    
}
