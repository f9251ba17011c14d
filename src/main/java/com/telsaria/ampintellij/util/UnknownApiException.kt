/*
 * An ApiException subtype that carries only a message, which may be null.
 */
package com.telsaria.ampintellij.util

class UnknownApiException(message: String?): ApiException(message) {
}
