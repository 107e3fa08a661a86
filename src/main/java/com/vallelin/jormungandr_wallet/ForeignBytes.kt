/*
 * JNA struct holding a length and a data pointer, laid out in that order; ByValue passes it by
 * value.
 */
package com.vallelin.jormungandr_wallet

import com.sun.jna.Pointer
import com.sun.jna.Structure

@Structure.FieldOrder("len", "data")
open class ForeignBytes : Structure() {
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue : ForeignBytes(), Structure.ByValue
}
