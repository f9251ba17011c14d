/*
 * Editor action that turns the selected data source node in the structure tree into a stored
 * database connection. Update shows the action only while a DataSourceSection is selected. Perform
 * reads that same node again, builds a template data store from it and hands the template to the
 * data store manager extension.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.action.creation.ds.DataStoreManagerExtension
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.msg.PmResourceBundle
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.structure.datasource.DataSourceSection
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class CreateDbConnectionByDataSource : JpbProjectAction() {

    init {
        templatePresentation.icon = JpaIcons.Tree.DATA_STORES
    }

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        // Returns quietly when no DataSourceSection is selected, for example when the action is
        // invoked outside the tree.
        val selectedNode = e.getData(StructureKeys.STRUCTURE_NODE) as? DataSourceSection ?: return

        val dataSource = selectedNode.dataSource

        // The template takes its type and name from the data source, and the data source's
        // properties object is assigned to it directly.
        val templateDataStore = CustomDataStore(project, dataSource.dbProperties.type, dataSource.name)
        templateDataStore.name = dataSource.name
        templateDataStore.dbProperties = dataSource.dbProperties

        val databaseConfiguration = DataStoreManagerExtension.getInstance().createDataStore(project, templateDataStore)

        // A null result means no connection was created, so no notification appears.
        if (databaseConfiguration != null) {
            HNotificationManager.getInstance(project).showNotification(
                PmResourceBundle.message("db.connection.0.has.been.created", databaseConfiguration.name),
                NotificationType.INFORMATION
            )
        }
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        val selectedNode = e.getData(StructureKeys.STRUCTURE_NODE) as NodeDescriptor<*>?
        e.presentation.setEnabledAndVisible(selectedNode is DataSourceSection)
    }

    /**
     * Beyond node selection, the action appears only in projects or modules that use Spring Data.
     */
    override fun isVisibleByProjectDependency(project: Project, module: Module?) =
            HProjectUtils.isSpringDataProject(project, module)

    /**
     * Update checks run on a background thread rather than the UI thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
