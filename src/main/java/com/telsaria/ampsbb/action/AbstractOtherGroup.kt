/*
 * Base for popup action groups that take their label and icon from the constructor, hide
 * themselves when they have no visible children, and update on a background thread.
 */
package com.telsaria.ampsbb.action

import com.telsaria.ampintellij.CommonIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import javax.swing.Icon

abstract class AbstractOtherGroup(text: String, icon: Icon = CommonIcons.PluginIcon) : SbbProjectTreeActionsGroup() {
    init {
        templatePresentation.text = text
        templatePresentation.icon = icon
        templatePresentation.isPopupGroup = true
        templatePresentation.isHideGroupIfEmpty = true
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
