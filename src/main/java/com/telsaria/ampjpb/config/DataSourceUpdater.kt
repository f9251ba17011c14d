/*
 * Project service contract for refreshing data sources; getInstance returns null when no
 * implementation is registered.
 */
package com.telsaria.ampjpb.config

import com.intellij.openapi.project.Project

interface DataSourceUpdater {

    fun updateDataSources()

    companion object {

        fun getInstance(project: Project): DataSourceUpdater? {
            return project.getService(DataSourceUpdater::class.java)
        }
    }
}
