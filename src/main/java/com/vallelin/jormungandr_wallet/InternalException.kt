/*
 * Exception carrying a text message, thrown for failed or panicked native calls.
 */
package com.vallelin.jormungandr_wallet

class InternalException(message: String) : Exception(message) {
    
}
