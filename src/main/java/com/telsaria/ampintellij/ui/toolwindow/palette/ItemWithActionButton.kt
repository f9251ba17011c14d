/*
 * Describes a palette item that exposes an action button: its action, icon, action id and
 * description.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette

import com.telsaria.ampintellij.util.swing.SFieldWithActions

import javax.swing.Icon

interface ItemWithActionButton {
    fun getButtonAction(): SFieldWithActions.FieldAction

    fun getButtonIcon(): Icon

    fun getActionId(): String

    fun getActionDescription(): String
}
