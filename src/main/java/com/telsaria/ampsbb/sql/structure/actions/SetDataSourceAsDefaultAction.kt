/*
 * Context-menu action that makes the data source under the selected tree node the project's
 * preferred one. The choice is stored in JpbDataSourceConfig, and the SbbProjectViewPane tree is
 * then refreshed. The update step hides the action for any other node and for the source that is
 * already preferred. It runs on the background update thread without a license check.
 */
package com.telsaria.ampsbb.sql.structure.actions

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.config.JpbDataSourceConfig
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.telsaria.ampsbb.structure.domain.DataSourceSectionWithChildren
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class SetDataSourceAsDefaultAction : JpbProjectAction(SQLBundle.message("set.as.default")) {

    override fun skipLicenseCheck() = true

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        // Each of these steps returns silently if the node is not a data source section, its store
        // is not relational, or the store has no id.
        val dataSourceSection = e.node() as? DataSourceSectionWithChildren ?: return
        val abstractRdbmsStore = dataSourceSection.dataStore as? AbstractRdbmsStore ?: return
        val id = abstractRdbmsStore.id ?: return

        JpbDataSourceConfig.getInstance(project).preferredDataSourceId = id
        // Rebuilds the tree after the preferred id has changed in the config.
        SbbProjectViewPane.updateTree(project)
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        val dataSourceSection = e.node() as? DataSourceSectionWithChildren
        e.presentation.setEnabledAndVisible(
            dataSourceSection?.let {
                val abstractRdbmsStore = it.dataStore as? AbstractRdbmsStore
                // A store with a null id compares unequal to a preferred id that is set. The
                // action is then shown, yet performing it stops at the id check and does nothing.
                abstractRdbmsStore?.id != JpbDataSourceConfig.getInstance(project).preferredDataSourceId
            } ?: false
        )
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
    /**
     * Only a disposed project counts as incorrect for this action.
     */
    override fun isIncorrectProject(project: Project, e: AnActionEvent) = project.isDisposed

    /**
     * Shown whatever the project's module dependencies are.
     */
    override fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean = true
}
