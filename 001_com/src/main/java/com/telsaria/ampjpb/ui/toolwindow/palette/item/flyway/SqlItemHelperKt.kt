@file:JvmName("SqlItemHelperKt")

package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.db.ddl.AbstractLiquibaseGenerator
import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager
import com.telsaria.ampjpb.liquibase.JpaLiquibaseGenerationContext
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableAndColumnDialog
import com.intellij.openapi.project.Project
import com.intellij.ui.TextAccessor
import liquibase.structure.core.DataType

fun HasTableAndColumnDialog.getLiquibaseDbType(project: Project, dbType: DbType): DataType? {
    // Returns null when no entity maps to the typed table name or no attribute matches the column.
    val foundEntity = findEntityByTableName(tableField as TextAccessor) ?: return null
    val attributes = LiquibaseGeneratorManager.getInstance(project).getTableAttributes(foundEntity, dbType)
    val namingStrategy = PhysicalNamingStrategy.getInstance(project)
    // The column name is trimmed and compared through the physical naming strategy rather than as
    // plain text.
    val columnName = columnField.text.trim()
    val foundAttr = attributes!!
        .firstOrNull {
            namingStrategy.compareColumn(it.column, columnName)
        } ?: return null
    val generationContext: JpaLiquibaseGenerationContext =
        JpaLiquibaseGenerationContext(project, dbType, emptyList())
    val generator: AbstractLiquibaseGenerator = generationContext.getGenerator(dbType)
    // Any failure while resolving the Java type or converting it to a Liquibase type gives null
    // instead of propagating.
    return try { 
        generator.getJavaType(foundEntity, foundAttr).toLiquibaseDataType(generationContext)
    } catch (e: Exception) {
        null
    }
}
