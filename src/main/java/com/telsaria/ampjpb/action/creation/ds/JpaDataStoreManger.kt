/*
 * Fills in DataStoreManager's create step by delegating to the registered
 * DataStoreManagerExtension and returning whatever store, or null, it yields.
 */
package com.telsaria.ampjpb.action.creation.ds

import com.telsaria.ampjpb.liquibase.node.DataStoreManager
import com.telsaria.ampjpb.model.DataStore
import com.intellij.openapi.project.Project

class JpaDataStoreManger(project: Project) : DataStoreManager(project) {
    override fun createDataStoreAction(): DataStore? = DataStoreManagerExtension.getInstance().createDataStore(project)
}
