/*
 * Holds per-generation state shared across threads: types and generators sit in concurrent maps,
 * and properties sit in an insertion-ordered set guarded by its own lock. Subclasses decide how a
 * generator is made and may change the type overrides and the ignore rules.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.MappingType
import com.telsaria.ampjpb.db.ddl.AbstractLiquibaseGenerator
import com.telsaria.ampjpb.db.ddl.DbMappingSettings
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.project.Project
import liquibase.GlobalConfiguration
import liquibase.ext.intellij.LiquibaseUtils
import liquibase.structure.DatabaseObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * State of one changelog or DDL generation: the databases it writes for, the Java types the
 * snapshot registered (found again by their id, the column's type name), the changelog properties
 * collected for types that differ between databases, and one generator per database type.
 * Registered in [LiquibaseGenerationContextRegistry] under [id] while a generation runs.
 */
abstract class LiquibaseGenerationContext(
    val project: Project,
    val mainDbType: DbType,
    supportedDbTypes: List<DbType>
) {
    /**
     * Each context gets a fresh random id, so two generations running at once get distinct
     * registry entries.
     */
    val id: UUID = UUID.randomUUID()

    /** The main database type when no other is given. */
    val supportedDbTypes: List<DbType> = supportedDbTypes.ifEmpty { listOf(mainDbType) }

    private val types = ConcurrentHashMap<String, JavaType>()
    private val generators = ConcurrentHashMap<DbType, AbstractLiquibaseGenerator>()
    /**
     * Guarded by synchronizing on the set itself, both in putLiquibaseProperty and in the getter;
     * the getter returns a copy, so callers may iterate it while another thread adds.
     */
    private val properties = LinkedHashSet<LiquibaseProperty>()

    /** Properties in the order they were put, for the changelog's property tags. */
    val liquibaseProperties: Set<LiquibaseProperty>
        get() = synchronized(properties) { LinkedHashSet(properties) }

    /**
     * An unset limit in the project's migration settings becomes Int.MAX_VALUE, so with nothing
     * configured every length is within the limit.
     */
    val identifierMaxLength: Int
        get() = DatabaseMigrationConfig.getInstance(project).state.maxIdentifierLength ?: Int.MAX_VALUE

    protected abstract fun createGenerator(dbType: DbType): AbstractLiquibaseGenerator

    /**
     * computeIfAbsent calls createGenerator at most once per database type, so later calls for the
     * same type get the same generator.
     */
    fun getGenerator(dbType: DbType): AbstractLiquibaseGenerator = generators.computeIfAbsent(dbType) { createGenerator(it) }

    fun getMappingSettings(dbType: DbType): DbMappingSettings = DbMappingSettings.getInstance(dbType, project)

    /** An SQL type set for the datatype in the project's settings; none by default. */
    open fun getOverriddenSqlType(datatype: Datatype, dbType: DbType, jdbcTypeCode: Int?): String? = null

    /**
     * By default the type code is ignored, and the parameter comes from the mapping settings of
     * the database type for the completed datatype.
     */
    open fun getSqlTypeParameter(completedAttrType: Datatype, dbType: DbType, jdbcTypeCode: Int?): MappingType.SqlTypeParameter? =
        getMappingSettings(dbType).getSqlTypeParameter(completedAttrType)

    fun registerType(javaType: JavaType) {
        // A second type with an already registered id is dropped, so getType keeps returning the
        // first one registered.
        types.putIfAbsent(javaType.id, javaType)
    }

    /**
     * An id never registered in this context throws IllegalArgumentException instead of returning
     * null.
     */
    fun getType(id: String): JavaType = types[id] ?: throw IllegalArgumentException("No Java type registered as $id")

    fun putLiquibaseProperty(name: String, value: String, dbType: DbType) {
        // The property is stored with the Liquibase dbms name of the given database type.
        synchronized(properties) { properties.add(LiquibaseProperty(name, value, dbType.liquibaseDbms)) }
    }

    /** Liquibase's own tracking tables never take part in a diff. */
    open fun isIgnoreName(name: String?): Boolean =
        name != null && (name.equals(GlobalConfiguration.DATABASECHANGELOG_TABLE_NAME.currentValue, ignoreCase = true)
                || name.equals(GlobalConfiguration.DATABASECHANGELOGLOCK_TABLE_NAME.currentValue, ignoreCase = true))

    /**
     * This hook covers table names only; by default a table is ignored exactly when its name is,
     * so DATABASECHANGELOG matches in any letter case.
     */
    open fun isIgnoreTableName(tableName: String): Boolean = isIgnoreName(tableName)

    /** An object is ignored when its name or the name of a table it belongs to is. */
    open fun isIgnoreDatabaseObject(dbObject: DatabaseObject): Boolean =
        isIgnoreName(dbObject.name) || LiquibaseUtils.getTables(dbObject).any { table -> table?.name?.let { isIgnoreTableName(it) } == true }
}
