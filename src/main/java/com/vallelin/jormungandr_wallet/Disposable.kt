/*
 * The companion helper destroys only Disposable arguments and skips nulls and other values.
 */
package com.vallelin.jormungandr_wallet

interface Disposable {
    fun destroy()
    companion object {
        fun destroy(vararg args: Any?) {
            args.filterIsInstance<Disposable>()
                .forEach(Disposable::destroy)
        }
    }
}
