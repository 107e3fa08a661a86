/*
 * Declares reading a settings object back as a plain SettingsRaw record.
 */
package com.vallelin.jormungandr_wallet

interface SettingsInterface {
    @Throws(InternalException::class)
    fun settingsRaw(): SettingsRaw
}
