/*
 * Collects the stored schema models for the databases detected in a project. It loads the detected
 * data stores, turns each store's properties into a connection, looks up a model for each
 * connection in the project's schema storage, and keeps only databases whose name equals a
 * detected database name.
 */
package com.telsaria.ampsbb.sql.util

import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampsbb.dbeaver.schema.model.Database
import com.telsaria.ampsbb.dbeaver.util.getDbeaverCompatibleConnection
import com.telsaria.ampsbb.sql.schema.DatasourceSchemaStorage
import com.intellij.openapi.project.Project

// Qualified names of table-mapping annotations for both javax and jakarta persistence, plus Spring Data JDBC
val TABLE_ANNOTATION_QNS: List<String> = listOf(JpaEntityAnnotation.Table, JpaAttributeAnnotation.JoinTable)
    .flatMap { listOf("javax.persistence." + it.name, "jakarta.persistence." + it.name) } +
        "org.springframework.data.relational.core.mapping.Table"

fun getProjectDbModel(project: Project): List<Database> {
    val dataStoreLoader = DataSourceLoader.getInstance(project)
    val detectedDataStores = dataStoreLoader.getDetectedDataStoresBlocking()

    // Stores whose properties give no connection are dropped, so this list and the name list below
    // need not line up by index.
    val detectedDbConnections = detectedDataStores.mapNotNull { it.dbProperties.getDbeaverCompatibleConnection() }
    val detectedDbNames = detectedDataStores.map { it.dbProperties.databaseName }
    // Connections with no stored model are skipped. The name filter matches against all detected
    // names, not only the name of the store the model came from.
    return project.getService(DatasourceSchemaStorage::class.java)
        .let { schemaStorage -> detectedDbConnections.mapNotNull { schemaStorage.getDbModel(it) } }
        .flatten()
        .filter { detectedDbNames.contains(it.name) }
}
