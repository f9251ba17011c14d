package com.telsaria.ampjpb.action.creation.ds

import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface DataStoreManagerExtension {

    companion object {
        private val EXTENSIONS = ExtensionPointName.create<DataStoreManagerExtension>("com.telsaria.ampjpb.dataStoreManager")

        @JvmStatic
        fun getInstance(): DataStoreManagerExtension {
            // Only the first registered extension is used; any further registrations are ignored.
            return EXTENSIONS.extensions.asSequence().firstOrNull()
                ?: throw IllegalStateException("DataStoreManagerExtension not found")

        }
    }

    /**
     * Returns null when no data store was created.
     */
    fun createDataStore(project: Project,): DataStore?
    fun createDataStore(project: Project, templateDataStore: CustomDataStore, autofillDbName: Boolean = true): DataStore?
    fun editDataStore(project: Project, dataStore: CustomDataStore)
    fun deleteDataStore(project: Project, dataStore: CustomDataStore)
    fun applyInitialCredentials(project: Project, dbProperties: Array<DbProperties>)
    /**
     * oldUrl identifies the existing connection that newDataStore replaces.
     */
    fun updateDbConnection(project: Project, oldUrl: String, newDataStore: AbstractRdbmsStore)
    fun isExistDbConnection(project: Project, url: String): Boolean
}
