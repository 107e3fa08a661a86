/*
 * Frees the error buffer, then turns an undeclared error status into a generic InternalException.
 */
package com.vallelin.jormungandr_wallet

object NullCallStatusErrorHandler: CallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
