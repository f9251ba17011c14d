/*
 * Shows <None> as placeholder text in an empty field, leaving its actual text untouched.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.intellij.ui.components.JBTextField

internal object NoneEmptyTextSetter : (JBTextField) -> Unit {

    override fun invoke(textField: JBTextField) {
        textField.emptyText.text = "<None>"
    }
}
