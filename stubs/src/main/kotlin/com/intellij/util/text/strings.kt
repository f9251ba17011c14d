// Stand-in for the IntelliJ Platform's Kotlin string helpers.
@file:JvmName("StringKt")

package com.intellij.util.text

fun String?.nullize(nullizeSpaces: Boolean = false): String? =
    if (this == null || isEmpty() || (nullizeSpaces && isBlank())) null else this

/** Line breaks written as the two characters backslash and n. */
fun escLBr(text: String?): String? = text?.replace("\r\n", "\\n")?.replace("\n", "\\n")?.replace("\r", "\\n")
