/*
 * Runs a suspending block on the EDT dispatcher from a global-scope coroutine and returns at once,
 * discarding the block's result.
 */
package com.telsaria.ampintellij

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun <T> launchOnEDT(block: suspend CoroutineScope.() -> T) {
    GlobalScope.launch {
        withContext(EDT) { block() }
    }
}
