/*
 * Builds annotation-value source text from string collections, either Java style with optional
 * braces or Kotlin style with brackets, quoted or not, and adds a pluralForm wrapper that
 * delegates to HProjectUtils.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampintellij.util.doubleQuoted
import com.telsaria.ampjpb.util.HProjectUtils

fun String.pluralForm(): String {
    return HProjectUtils.pluralForm(this)
}

/**
 * Braces are added only for more than one element: ["a"] gives "a" with quotes, ["a","b"] gives
 * {"a", "b"}, and an empty collection gives "".
 */
fun Collection<String>.toAnnotationValue(): String {
    return this.joinToString(
        separator = ", ",
        prefix = if (this.size > 1) "{" else "",
        postfix = if (this.size > 1) "}" else "",
        transform = { it.doubleQuoted }
    )
}

/**
 * Brackets are always added, so one element gives ["a"] and an empty collection gives [].
 */
fun Collection<String>.toAnnotationValueKt(): String {
    return this.joinToString(
        separator = ", ",
        prefix = "[",
        postfix = "]",
        transform = { it.doubleQuoted }
    )
}

fun Collection<String>.toAnnotationValueKtNotQuoted(): String {
    return this.joinToString(
        separator = ", ",
        prefix = "[",
        postfix = "]"
    ) { it }
}
