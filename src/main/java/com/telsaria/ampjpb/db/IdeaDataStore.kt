/*
 * Ties a CustomDataStore to an IDE database data source, valid only while the project's data
 * source storage still lists a source with the tracked unique id.
 */
package com.telsaria.ampjpb.db

import com.telsaria.ampjpb.model.CustomDataStore
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.openapi.project.Project

class IdeaDataStore(project: Project, id: String, name: String?) : CustomDataStore(project, id, name) {
    var dsUniqueId = id
    override fun isValid(): Boolean =
        DataSourceStorage.getProjectStorage(project).dataSources.any {it.uniqueId == dsUniqueId}

    /**
     * After dsUniqueId is reassigned away from id, the location shows the current schema instead
     * of the inherited string.
     */
    override fun getLocationString(): String {
        return if (dsUniqueId == this.id) {
            super.getLocationString()
        } else {
            " (currentSchema=${dbProperties.currentSchema})"
        }
    }
}
