/*
 * A result with two outcomes, Success or Error, and no payload.
 */
package com.telsaria.ampintellij

sealed class BinaryResult {
    object Success : BinaryResult()
    object Error : BinaryResult()
}
