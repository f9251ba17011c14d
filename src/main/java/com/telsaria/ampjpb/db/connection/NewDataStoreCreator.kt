/*
 * Offers to create a brand-new data store through the project's data store manager, and is always
 * available.
 */
package com.telsaria.ampjpb.db.connection

import com.telsaria.ampjpb.liquibase.node.DataStoreManager
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class NewDataStoreCreator : DataStoreCreator {

    override val text: String = EntityResourceBundle.message("newDataStore.action")

    override fun isAvailable(project: Project): Boolean = true

    override fun createDataStore(project: Project): DataStore? {
        val dataStoreManager = DataStoreManager.getInstance(project)
        // Returns whatever the manager's action yields, including null when no store is created.
        return dataStoreManager.createDataStoreAction()
    }
}
