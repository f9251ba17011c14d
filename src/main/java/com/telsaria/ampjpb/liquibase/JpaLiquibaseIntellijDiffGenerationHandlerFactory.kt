/*
 * Builds diff handlers limited to the given tables for one database type, using mock database
 * properties for that type and turning cross-DBMS support off, so the context's DBMS list is
 * empty.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.project.Project

class JpaLiquibaseIntellijDiffGenerationHandlerFactory(val project: Project)
    : LiquibaseIntellijDiffGenerationHandlerFactory {

    override fun createTableDiffHandler(dbType: DbType, vararg tableName: String): LiquibaseIntellijDiffGenerationHandler =
            JpaLiquibaseIntellijDiffGenerationHandler(
                    project,
                    MockDbProperties(dbType),
                    tableName = tableName,
                    isCrossDbmsSupport = false
            )
}
