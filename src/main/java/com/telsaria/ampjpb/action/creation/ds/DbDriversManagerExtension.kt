/*
 * Declares the plugin extension point for database driver handling: resolving driver URLs,
 * downloading drivers for a list of types before running a callback, and listing custom and
 * reverse-engineering data stores. Callers reach an implementation through getInstance.
 */
package com.telsaria.ampjpb.action.creation.ds

import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import java.net.URL

interface DbDriversManagerExtension {

    fun getActualDriverURLs(project: Project, driverClassName: String): Array<URL>

    fun downloadDriversAndSaveState(project: Project, dbTypes: List<DbType>, successCallback: Runnable)

    fun getCustomDataStores(project: Project): List<CustomDataStore>

    fun getReverseEngineeringDataStores(project: Project): List<DataStore>

    companion object {
        fun getInstance(): DbDriversManagerExtension {
            // Takes the first registered extension; with none registered it throws
            // IllegalStateException instead of returning null.
            return LOADER_EXTENSIONS.extensions.asSequence().firstOrNull()
                ?: throw IllegalStateException("DbDriversManagerExtension not found")
        }

        val LOADER_EXTENSIONS = ExtensionPointName.create<DbDriversManagerExtension>(EP_NAME)
        private const val EP_NAME = "com.telsaria.ampjpb.dbDriversManager"
    }
}
