/*
 * Shows 8080 as placeholder text in an empty field, leaving the field's actual text empty.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.intellij.ui.components.JBTextField

internal object HttpPortFieldEmptyTextSetter : (JBTextField) -> Unit {

    override fun invoke(textField: JBTextField) {
        textField.emptyText.text = "8080"
    }
}
