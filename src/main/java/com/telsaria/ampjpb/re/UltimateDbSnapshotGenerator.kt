/*
 * Declares a snapshot source that can also refresh a data source's model, looked up as an optional
 * project service.
 */
package com.telsaria.ampjpb.re

import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.intellij.openapi.project.Project

interface UltimateDbSnapshotGenerator: DbSnapshotGenerator {


    companion object {
        /**
         * Returns null when no implementation is registered for the project.
         */
        fun getInstance(project: Project): UltimateDbSnapshotGenerator? {
            return project.getService(UltimateDbSnapshotGenerator::class.java)
        }
    }

    /**
     * Call refresh on dataSource - update model for Ultimate database.
     */
    fun refreshDataSource(dataStore: AbstractRdbmsStore, refreshedConsumer: (Throwable?) -> Unit)
}
