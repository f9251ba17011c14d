/*
 * Validation helpers for text components, each returning a ValidationInfo tied to the component
 * when its text fails the check, or null when it passes.
 */
package com.telsaria.ampintellij.ui

import com.intellij.openapi.ui.ValidationInfo
import javax.swing.text.JTextComponent

fun JTextComponent.nonBlank(message: String): ValidationInfo? {
    return if (text.isBlank()) ValidationInfo(message, this) else null
}

fun JTextComponent.matchRegex(regex: Regex, message: String): ValidationInfo? {
    return if (!regex.matches(text)) ValidationInfo(message, this) else null
}

fun JTextComponent.notContain(words: Collection<String>, messageProvider: (String) -> String): ValidationInfo? {
    // This checks for an exact match of the whole text against the collection, not for a
    // substring.
    return if (text in words) ValidationInfo(messageProvider(text), this) else null
}
