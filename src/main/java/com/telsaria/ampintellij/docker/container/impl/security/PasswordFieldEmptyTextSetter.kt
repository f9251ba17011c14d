/*
 * Shows <None> as placeholder text in the empty password field, leaving its actual text untouched.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.intellij.ui.components.JBTextField

internal object PasswordFieldEmptyTextSetter : (JBTextField) -> Unit {

    override fun invoke(textField: JBTextField) {
        textField.emptyText.text = "<None>"
    }
}
