/*
 * Opens a popup offering the two remove variants, a plain remove from the change log and a
 * remove-and-ignore, under the toolbar button that fired it. The plain entry reuses this group's
 * caption. update keeps the button visible but disables it unless isAvailableAction accepts the
 * tree found in the data context.
 */
package com.telsaria.ampjpb.ui.liquibase.actions

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogPreviewDialog
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.intellij.ide.HelpTooltip
import com.intellij.openapi.actionSystem.ActionButtonComponent
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory

open class RemoveChangesActionGroup(val caption: String = LiquibaseResourceBundle.message("remove.from.change.log")) :
    AnAction(caption, caption, JpaIcons.Liquibase.RemoveDropDown) {

    override fun actionPerformed(e: AnActionEvent) {
        val group = DefaultActionGroup().apply {
            add(RemoveFromChangeLogAction(caption))
            add(RemoveAndIgnoreAction())
        }

        // No title, numbered rows, no dispose callback and no practical row limit.
        val popup = JBPopupFactory.getInstance()
            .createActionGroupPopup(null, group, e.dataContext, true, null, Int.MAX_VALUE)

        val component = e.inputEvent?.component ?: return
        HelpTooltip.setMasterPopup(component, popup)
        if (component is ActionButtonComponent) {
            popup.showUnderneathOf(component)
        } else {
            popup.showInCenterOf(component)
        }
    }

    override fun update(e: AnActionEvent) {
        val tree = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)
        e.presentation.isEnabled = isAvailableAction(tree)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }

    companion object {

        /**
         * True only when the tree is present, something is selected and no selected node is the
         * ignored node or a direct child of it; for example, selecting one ignored change
         * alongside ten normal ones gives false. Deeper descendants of the ignored node are not
         * checked.
         */
        fun isAvailableAction(tree: ChangeLogTree?): Boolean {
            if (tree == null) return false
            val selectedNodes = tree.selectedNodes
            val ignoredNode = tree.ignoredNode
            val isSelectedIgnoredNode = selectedNodes.any { it == ignoredNode || it.parent == ignoredNode }
            return !isSelectedIgnoredNode && selectedNodes.isNotEmpty() && selectedNodes.none { it == tree.ignoredNode || it.parent == tree.ignoredNode }
        }
    }
}
