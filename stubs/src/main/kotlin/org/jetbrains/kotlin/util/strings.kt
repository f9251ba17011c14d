// Stand-in for the Kotlin plug-in's string utilities.
package org.jetbrains.kotlin.util

fun String.suffixIfNot(suffix: String): String = if (endsWith(suffix)) this else this + suffix
