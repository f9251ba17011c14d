/*
 * Implementations supply only the four to…Name conversions. Every compare method converts its
 * arguments with them and matches ignoring case. compareLogicalWithPhysicalTableNames converts
 * only the model side, because the other side is already a database name.
 */
package com.telsaria.ampjpb.liquibase.ns

import com.intellij.openapi.project.Project
import com.telsaria.ampjpb.liquibase.LiquibaseModelObjectFactoryBean

/**
 * Turns the names of the model (tables, columns, sequences, schemas) into the names the database
 * holds, as the project's naming strategy does. Null names stay null. Names are compared after the
 * strategy, ignoring case, as unquoted database identifiers are.
 */
interface PhysicalNamingStrategy {

    /**
     * The compare methods rely on null passing through: two null names then compare equal, and
     * null never matches a name.
     */
    fun toTableName(name: String?): String?

    fun toColumnName(name: String?): String?

    fun toSequenceName(name: String?): String?

    fun toSchemaName(name: String?): String?

    fun compareTable(first: String?, second: String?): Boolean = same(toTableName(first), toTableName(second))

    /**
     * With the camel-case strategy, "firstName" and "FIRST_NAME" both become "first_name", so
     * compareColumn returns true.
     */
    fun compareColumn(first: String?, second: String?): Boolean = same(toColumnName(first), toColumnName(second))

    fun compareSequence(first: String?, second: String?): Boolean = same(toSequenceName(first), toSequenceName(second))

    fun compareSchema(first: String?, second: String?): Boolean = same(toSchemaName(first), toSchemaName(second))

    /** A table name of the model against a name the database holds. */
    fun compareLogicalWithPhysicalTableNames(logicalName: String?, physicalName: String?): Boolean =
        same(toTableName(logicalName), physicalName)

    /**
     * This uses Kotlin's nullable equals, under which null equals only null.
     */
    private fun same(first: String?, second: String?): Boolean = first.equals(second, ignoreCase = true)

    /**
     * Reads the factory bean's namingStrategy on each call.
     */
    companion object {
        /** The strategy the project's settings choose. */
        @JvmStatic
        fun getInstance(project: Project): PhysicalNamingStrategy =
            LiquibaseModelObjectFactoryBean.getInstance(project).namingStrategy
    }
}
