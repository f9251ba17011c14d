/*
 * Shows <None> as placeholder text in the user field while it is empty, without setting its value.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.intellij.ui.components.JBTextField

internal object UserFieldEmptyTextSetter : (JBTextField) -> Unit {

    override fun invoke(textField: JBTextField) {
        textField.emptyText.text = "<None>"
    }
}
