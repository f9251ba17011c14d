/*
 * Adds project-specific SQL type overrides, a generator factory and table filtering to Liquibase
 * generation. Type lookups search the mapping types stored for the database's main type, and the
 * parameter lookup falls back to mapping settings. Foreign keys are filtered by their table, and
 * other objects by name or by the base rules.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.MappingType
import com.telsaria.ampjpb.db.ddl.AbstractLiquibaseGenerator
import com.telsaria.ampjpb.liquibase.action.DiffScope
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.project.Project
import liquibase.structure.DatabaseObject
import liquibase.structure.core.ForeignKey

class JpaLiquibaseGenerationContext(project: Project,
                                    mainDbType: DbType,
                                    supportedDbTypes: List<DbType>,
                                    val persistenceUnitName: String? = null,
                                    val diffScope: DiffScope = DiffScope.AllPlaces,
                                    val persistenceUnitModuleName: String? = null,
                                    vararg private val targetTableNames: String
) : LiquibaseGenerationContext(project, mainDbType, supportedDbTypes) {

    /**
     * Returns the SQL type of the first stored mapping that matches; null when there is no
     * database info or no match.
     */
    override fun getOverriddenSqlType(datatype: Datatype, dbType: DbType, jdbcTypeCode: Int?): String? {
        val mappingTypes = getDatabaseInfo(dbType)?.mappingTypes
        return mappingTypes?.firstOrNull(createMappingTypePredicate(datatype, jdbcTypeCode))?.sqlType
    }

    /**
     * Compares against the id of the main type, so a database type resolves to the entry stored
     * for its main type.
     */
    private fun getDatabaseInfo(dbType: DbType) = DatabaseMigrationConfig.getInstance(project).state
        .databaseInfos
        .firstOrNull {
            it.dbmsId == DbType.getMainType(dbType).id
        }

    override fun getSqlTypeParameter(completedAttrType: Datatype, dbType: DbType, jdbcTypeCode: Int?): MappingType.SqlTypeParameter? {
        val sameDatatypeInstance = getDatabaseInfo(dbType)
            ?.mappingTypes
            ?.filter { it.sqlTypeParameter != null }
            ?.firstOrNull(createMappingTypePredicate(completedAttrType, jdbcTypeCode))

        // Only mappings carrying a parameter are searched, so a matching mapping without one
        // doesn't block the fallback to mapping settings.
        return sameDatatypeInstance?.sqlTypeParameter ?: getMappingSettings(dbType).getSqlTypeParameter(completedAttrType)
    }

    /**
     * A mapping matches by a class name equal to the datatype fqn, by a Lob annotation for
     * LobString, or by the JDBC code as text, e.g. 12 matches "12".
     */
    private fun createMappingTypePredicate(datatype: Datatype, jdbcTypeCode: Int?): (MappingType) -> Boolean =
        { it.javaClass == datatype.fqn
                || datatype == Datatypes.BasicDatatype.LobString && LOB_ANNOTATIONS.contains(it.javaClass)
                || it.javaClass == jdbcTypeCode?.toString() }

    override fun createGenerator(dbType: DbType): AbstractLiquibaseGenerator
        = JpaLiquibaseGenerator(project, mainDbType, this)

    override fun isIgnoreDatabaseObject(dbObject: DatabaseObject): Boolean {
        if (isIgnoreName(dbObject.name)) {
            return true
        }
        return when (dbObject) {
            is ForeignKey -> dbObject.foreignKeyTable?.name.let {
                if (it != null)
                    isIgnoreTableName(it)
                else true
            }
            else -> super.isIgnoreDatabaseObject(dbObject)
        }
    }

    override fun isIgnoreTableName(tableName: String) =
        PhysicalNamingStrategy.getInstance(project).let {

            when {
                // With target names given, a table is ignored unless one matches it through the
                // naming strategy, and the ignored list is not consulted.
                targetTableNames.isNotEmpty() -> !targetTableNames
                    .any { targetTableName ->
                    it.compareLogicalWithPhysicalTableNames(targetTableName, tableName)}

                tableName.lowercase() in IGNORED_TABLE_NAMES -> true
                else -> false
            }

        }

    companion object {
        val IGNORED_TABLE_NAMES = arrayOf("flyway_schema_history")
        val LOB_ANNOTATIONS = arrayOf("javax.persistence.Lob", "jakarta.persistence.Lob")
    }
}
