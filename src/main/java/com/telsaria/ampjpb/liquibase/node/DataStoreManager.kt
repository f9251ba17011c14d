/*
 * Declares a project service whose implementations create a DataStore on request; callers get the
 * registered implementation through getInstance.
 */
package com.telsaria.ampjpb.liquibase.node

import com.telsaria.ampjpb.model.DataStore
import com.intellij.openapi.project.Project

abstract class DataStoreManager(val project: Project) {
    abstract fun createDataStoreAction(): DataStore?

    companion object {
        fun getInstance(project: Project): DataStoreManager =
            project.getService(DataStoreManager::class.java)
    }
}
