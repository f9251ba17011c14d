/*
 * Starts a manual synchronization for each data source in the project's storage, using a general
 * loader task context for each source.
 */
package com.telsaria.ampjpb.db

import com.telsaria.ampjpb.config.DataSourceUpdater
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.util.LoaderContext
import com.intellij.database.util.performManualSyncTask
import com.intellij.openapi.project.Project

class UltimateDataSourceUpdater(val project: Project) : DataSourceUpdater {
    override fun updateDataSources() {
        val dsList = DataSourceStorage.getProjectStorage(project).dataSources
        dsList.forEach {
            val ctx = LoaderContext.selectGeneralTask(project, it)
            performManualSyncTask(ctx)
        }
    }
}
