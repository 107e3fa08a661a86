/*
 * Counts the live uses of a native pointer so that the native object is freed exactly once, by
 * whichever of destroy() or the last running call drops the count to zero. The count starts at 1
 * for the wrapper's own reference, and each callWithPointer adds one for its duration.
 */
package com.vallelin.jormungandr_wallet

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Base of the classes that wrap a native object. destroy() drops the object's own reference; the
 * native object is freed once no call holds it any more, and after that every call is refused.
 */
abstract class FFIObject(protected val pointer: Pointer) : Disposable, AutoCloseable {
    private val wasDestroyed = AtomicBoolean(false)
    protected val callCounter = AtomicLong(1)

    protected abstract fun freeRustArcPtr()

    override fun destroy() {
        // The flag makes a second destroy() do nothing. With no call running, the count goes from
        // 1 to 0 and frees at once. If a call holds it at 2, it drops to 1, and that call frees on
        // exit.
        if (this.wasDestroyed.compareAndSet(false, true) && this.callCounter.decrementAndGet() == 0L) {
            this.freeRustArcPtr()
        }
    }

    override fun close() = this.destroy()

    internal fun <R> callWithPointer(block: (Pointer) -> R): R {
        while (true) {
            val count = this.callCounter.get()
            // Zero means the object is already freed, so the pointer must not be handed out.
            if (count == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            if (count == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
            // Compare-and-set retries if another thread changed the count between the read and the
            // increment.
            if (this.callCounter.compareAndSet(count, count + 1L)) {
                break
            }
        }
        try {
            return block(this.pointer)
        } finally {
            // The count reaches zero here only when destroy() ran during this call.
            if (this.callCounter.decrementAndGet() == 0L) {
                this.freeRustArcPtr()
            }
        }
    }
}
