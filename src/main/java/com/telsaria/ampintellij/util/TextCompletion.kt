/*
 * Builds a completion provider for a text field whose suggestions come from a caller's function,
 * called with what has been typed.
 */
package com.telsaria.ampintellij.util

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.TextFieldWithAutoCompletionListProvider

/** Completion of a text field from strings the function finds for what the user has typed. */
fun textCompletionProvider(items: (String) -> Collection<String>): TextFieldWithAutoCompletionListProvider<String> =
    object : TextFieldWithAutoCompletion.StringsCompletionProvider(null, null) {
        // A null prefix is passed on as an empty string, so the function never sees null.
        override fun getItems(prefix: String?, cached: Boolean, parameters: CompletionParameters?): Collection<String> =
            items(prefix ?: "")
    }
