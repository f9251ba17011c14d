/*
 * Project-level service that builds a diff handler for one database type and a set of table names.
 * getInstance fetches the implementation registered for that project.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.project.Project

interface LiquibaseIntellijDiffGenerationHandlerFactory {

    fun createTableDiffHandler(dbType: DbType, vararg tableName: String): LiquibaseIntellijDiffGenerationHandler

    companion object {
        fun getInstance(project: Project): LiquibaseIntellijDiffGenerationHandlerFactory = project.getService(LiquibaseIntellijDiffGenerationHandlerFactory::class.java)
    }
}
