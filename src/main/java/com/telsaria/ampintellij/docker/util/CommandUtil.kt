/*
 * Converts Docker commands between shell form, which is one string, and exec form, which is a list
 * of arguments.
 */
package com.telsaria.ampintellij.docker.util

object CommandUtil {

    /**
     * Joins with single spaces and adds no quoting, so a token that contains spaces survives only
     * if it already carries its own quotes.
     */
    fun toShellForm(cmd: List<String>) = cmd.joinToString(" ")

    // Splits on spaces outside double quotes; quote characters are kept in the tokens
    fun toExecForm(cmd: String): List<String> {
        val tokens = mutableListOf<String>()
        val currentToken = StringBuilder()
        var insideQuotes = false

        // Example: echo "a b"  c gives [echo, "a b", c]. Runs of spaces add no empty tokens, and
        // an unclosed quote keeps the rest of the string in one token.
        for (i in cmd.indices) {
            val c = cmd[i]
            when {
                c == '"' -> {
                    insideQuotes = !insideQuotes
                    currentToken.append(c)
                }
                c == ' ' && !insideQuotes -> {
                    if (currentToken.isNotEmpty()) {
                        tokens.add(currentToken.toString())
                        currentToken.clear()
                    }
                }
                else -> {
                    currentToken.append(c)
                }
            }
        }
        if (currentToken.isNotEmpty()) {
            tokens.add(currentToken.toString())
        }
        return tokens
    }

    /**
     * Only the && sequence is checked, so any other command passes.
     */
    fun canBeConvertedToExec(cmd: String) = !cmd.contains("&&")
}
