/*
 * Wraps a string in double quotes without escaping: abc gives "abc".
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

internal object QuotedArgument : (String) -> (CharSequence) {
    override fun invoke(it: String): CharSequence = "\"$it\""
}
