/*
 * Offers a popup of tree-wide helpers for the change log preview: one select-all entry per
 * supported danger level, then expand all and collapse all. The popup is rebuilt on every
 * invocation from the tree's preview dialog settings, so a change to the supported levels shows up
 * the next time it opens. Every entry works on the ChangeLogTree passed to the constructor, not on
 * one looked up from the event.
 */
package com.telsaria.ampjpb.ui.liquibase.actions

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.config.LiquibaseChange
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.intellij.icons.AllIcons
import com.intellij.ide.HelpTooltip
import com.intellij.ide.IdeBundle
import com.intellij.openapi.actionSystem.ActionButtonComponent
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.JTree

class OtherActionsGroup(val tree: ChangeLogTree, caption: String) : AnAction() {

    init {
        templatePresentation.icon = JpaIcons.Liquibase.OtherActions
        templatePresentation.text = caption
        templatePresentation.description = caption
    }

    override fun actionPerformed(e: AnActionEvent) {
        val group = DefaultActionGroup().apply {
            tree.previewDialogSettings.supportedDangerLevels.forEach { dangerLevel ->
                add(SelectAllChangeAction(dangerLevel))
            }
            addSeparator()
            add(ExpandAllAction(tree))
            add(CollapseAllAction(tree))
        }

        // No title, numbered rows, no dispose callback and Int.MAX_VALUE as the row limit, so no
        // entry is cut off however many danger levels there are.
        val popup = JBPopupFactory.getInstance()
            .createActionGroupPopup(null, group, e.dataContext, true, null, Int.MAX_VALUE)

        // Without an input event component there is nothing to anchor to, so the popup is created
        // but never shown.
        val component = e.inputEvent?.component ?: return
        HelpTooltip.setMasterPopup(component, popup)

        // A toolbar button gets the popup just below it; any other component gets it centred on
        // itself.
        if (component is ActionButtonComponent) {
            popup.showUnderneathOf(component)
        } else {
            popup.showInCenterOf(component)
        }
    }

    inner class SelectAllChangeAction(val dangerLevel: LiquibaseChange.DangerLevel) : AnAction(
        LiquibaseResourceBundle.message(
            "select.all.danger.level",
            dangerLevel.name
        ),
        "",
        dangerLevel.icon
    ) {

        /**
         * Clearing first means the resulting selection is whatever selectChangesByDangerLevel
         * picks, not that plus what was selected before.
         */
        override fun actionPerformed(e: AnActionEvent) {
            tree.selectionPaths = arrayOf()
            tree.selectChangesByDangerLevel(dangerLevel)
        }
    }

    private class ExpandAllAction(val tree: JTree) :
        AnAction(IdeBundle.message("action.expand.all"), IdeBundle.message("action.expand.all"), AllIcons.Actions.Expandall) {

        override fun actionPerformed(e: AnActionEvent) {
            TreeUtil.expandAll(tree)
        }
    }

    private class CollapseAllAction(val tree: JTree) :
        AnAction(IdeBundle.message("action.collapse.all"), IdeBundle.message("action.collapse.all"), AllIcons.Actions.Collapseall) {

        override fun actionPerformed(e: AnActionEvent) {
            TreeUtil.collapseAll(tree, 1)
        }
    }
}
