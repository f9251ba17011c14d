/*
 * Offers to create a data store from data sources found in the project, and is available only when
 * detection finds at least one.
 */
package com.telsaria.ampjpb.db.connection

import com.telsaria.ampjpb.action.creation.ds.DetectDataSourceDialog
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class DetectDataStoreCreator : DataStoreCreator {

    override val text: String = EntityResourceBundle.message("newDataStoreFromDatasource.action")

    override fun isAvailable(project: Project): Boolean {
        // Detection blocks the calling thread and runs again on every availability check and every
        // creation, so creation may work from a different list than the one that made it
        // available.
        val detectedDataStores = getDetectedDataStores(project)
        return detectedDataStores.isNotEmpty()
    }

    override fun createDataStore(project: Project): DataStore? {
        val detectedDataStores = getDetectedDataStores(project)
        // Hands the detected stores to a dialog and returns its result unchanged, which may be
        // null.
        return DetectDataSourceDialog.createDataStore(project, detectedDataStores)
    }

    private fun getDetectedDataStores(project: Project): List<CustomDataStore> {
        val dataSourceLoader = DataSourceLoader.getInstance(project)
        return dataSourceLoader.getDetectedDataStoresBlocking()
    }
}
