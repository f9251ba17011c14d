/*
 * Shows a dialog and passes it on only if the user pressed OK.
 */
package com.telsaria.ampintellij.ui.dialog

import com.intellij.openapi.ui.DialogWrapper

fun <T : DialogWrapper> T.takeIfOk(): T? = takeIf { showAndGet() }

inline fun <T : DialogWrapper, R> T.letIfOk(block: (T) -> R): R? = takeIfOk()?.let(block)
