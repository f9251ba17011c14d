/*
 * Builds a validation error only when the text field is empty, and skips disabled fields unless
 * validateIfDisabled is set.
 */
package com.telsaria.ampintellij.ui

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.layout.ValidationInfoBuilder
import javax.swing.JTextField

/**
 * Validation utils
 */

fun ValidationInfoBuilder.mustNotBeEmpty(field: JTextField, name: String, validateIfDisabled: Boolean = false): ValidationInfo? {
    return if (field.isEnabled || validateIfDisabled) {
        // Only an empty string fails, so whitespace-only text passes.
        if (field.text?.isEmpty() == true) {
            error("$name must not be empty")
        } else {
            null
        }
    } else {
        null
    }
}
