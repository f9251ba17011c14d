/*
 * Gives the placeholder text of the inner text field, or null when that field isn't a JBTextField.
 */
package com.telsaria.ampintellij.ui

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.StatusText

val TextFieldWithBrowseButton.emptyText: StatusText?
    get() {
        return (this.textField as? JBTextField)?.emptyText
    }
