/*
 * Builds a "New" group that copies the children of the registered
 * com.telsaria.ampjpb.structure.new group, drops its separators, and hides itself when it ends up
 * empty.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.action

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator

/**
 * loadActions runs once, when the group is constructed, so later changes to the source group are
 * not reflected. If that id is missing or is not an ActionGroup, the list is empty.
 */
class StructureNewGroupNoSeparator : DefaultActionGroup("New", loadActions()) {

    override fun update(e: AnActionEvent) {
        super.update(e)
        // Set after super.update on every update, so a group with no children is hidden instead of
        // showing an empty submenu.
        e.presentation.isHideGroupIfEmpty = true
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}

/**
 * The actions of the structure's New group (JpbActionGroups.STRUCTURE_VIEW_NEW), without its separators.
 */
private fun loadActions(): List<AnAction> =
    (ActionManager.getInstance().getAction("com.telsaria.ampjpb.structure.new") as? ActionGroup)
        ?.getChildren(null)?.filterNot { it is Separator } ?: emptyList()
