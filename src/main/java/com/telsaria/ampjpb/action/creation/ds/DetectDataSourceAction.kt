/*
 * An action that runs data source detection for the project and, when anything is found, passes
 * the results to DetectDataSourceDialog.createDataStore; otherwise it only shows an information
 * notification.
 */
package com.telsaria.ampjpb.action.creation.ds

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.msg.PmResourceBundle
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class DetectDataSourceAction : CreateCustomDsAction() {

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        val dataSourceLoader = DataSourceLoader.getInstance(project)
        val detectedDataStores = dataSourceLoader.getDetectedDataStoresBlocking()

        if (detectedDataStores.isEmpty()) {
            HNotificationManager.getInstance(project).showNotification(PmResourceBundle.message("detect.dataSource.not.found"), NotificationType.INFORMATION)
            return
        }

        DetectDataSourceDialog.createDataStore(project, detectedDataStores)
    }

    /**
     * Returns true, marking the project unsuitable, when the project is disposed, when the
     * dependency check fails for the module in the event context (which may be null), or when
     * ComponentVisibilityFilter rejects it.
     */
    override fun isIncorrectProject(project: Project, e: AnActionEvent): Boolean {
        val module = e.getData(PlatformCoreDataKeys.MODULE)
        return project.isDisposed
                || !isVisibleByProjectDependency(project, module)
                || ComponentVisibilityFilter.isNotAcceptable(project)
    }

    /**
     * Overridden so that the dependency check for this action is
     * HProjectUtils.isSpringDataProject.
     */
    override fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean = HProjectUtils.isSpringDataProject(project, module)
}
