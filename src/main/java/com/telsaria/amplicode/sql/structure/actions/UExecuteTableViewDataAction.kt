/*
 * A structure-tree action that opens the data of the database table behind a UTableSection node.
 * update enables it only for such nodes and runs on the background thread. doActionPerformed looks
 * up the section's table node and navigates to it through the database view utilities.
 */
package com.telsaria.amplicode.sql.structure.actions

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.amplicode.sql.structure.UTableSection
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.intellij.database.view.DbNavigationUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.util.OpenSourceUtil

class UExecuteTableViewDataAction :
    JpbProjectAction(
        SQLBundle.message("action.com.telsaria.ampsbb.sql.structure.actions.generate.ExecuteTableViewDataAction.text"),
        SQLBundle.message("action.com.telsaria.ampsbb.sql.structure.actions.generate.ExecuteTableViewDataAction.description"),
        JpaIcons.DATA_VIEW
    ) {

    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        // A null or non-table node makes the safe cast null, so the action is hidden.
        presentation.isEnabledAndVisible = (e.node() as? UTableSection != null)
    }

    override fun skipLicenseCheck(): Boolean = true

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    /**
     * A disposed project counts as incorrect.
     */
    override fun isIncorrectProject(project: Project, e: AnActionEvent): Boolean = project.isDisposed

    override fun doActionPerformed(event: AnActionEvent, project: Project) {
        val section = event.node() as? UTableSection ?: return
        // A section without a table node does nothing.
        val tableNode = section.tableNode ?: return

        val navigatable = DbNavigationUtils.createToDataOrSourceNavigatable(tableNode)
        // Navigation requests focus and tries not to scroll.
        OpenSourceUtil.navigate(true, true, navigatable)
    }
}
