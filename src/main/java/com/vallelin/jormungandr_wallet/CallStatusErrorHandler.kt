package com.vallelin.jormungandr_wallet

// A handler that can lift an error.
interface CallStatusErrorHandler<E> {
    /**
     * Builds an E from the serialized error in error_buf.
     */
    fun lift(error_buf: RustBuffer.ByValue): E
}
