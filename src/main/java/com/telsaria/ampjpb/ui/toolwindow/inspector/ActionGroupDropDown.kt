/*
 * Shows an action group as a popup menu when a link-style drop-down labelled "Actions" is clicked.
 * The click listener is registered once in init, and each click builds a new popup from the group
 * at the given place and opens it near the mouse pointer.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.telsaria.ampjpb.ui.component.DropDownAction
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.ui.components.labels.LinkListener
import javax.swing.JComponent

class ActionGroupDropDown(val actionGroup: ActionGroup,
                          val targetComponent: JComponent? = null,
                          val place: String = ActionPlaces.UNKNOWN) : DropDownAction("Actions", null) {

    val listener = LinkListener<Void> { source, _ ->
        showPopup(source as JComponent)
    }

    init {
        setListener(listener, null)
    }

    private fun showPopup(source: JComponent) {
        val menu = ActionManager.getInstance().createActionPopupMenu(place, actionGroup)
        // Actions run against the given target component, or against the clicked link when none
        // was passed.
        menu.setTargetComponent(targetComponent ?: source)
        // The menu opens at the pointer's x, half the link's height below the pointer.
        menu.component.show(source, source.mousePosition.x, source.mousePosition.y + source.height / 2)
    }
}
