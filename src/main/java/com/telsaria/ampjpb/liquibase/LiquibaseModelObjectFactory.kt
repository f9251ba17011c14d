/*
 * Builds Liquibase table, column and sequence objects whose names are first passed through a
 * naming strategy supplied by subclasses. Index columns also accept a trailing descending marker.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import liquibase.structure.core.Column
import liquibase.structure.core.Sequence
import liquibase.structure.core.Table

abstract class LiquibaseModelObjectFactory {

    fun createTable(name: String): Table = Table().setName(namingStrategy.toTableName(name))

    fun createColumn(name: String): Column = Column().setName(namingStrategy.toColumnName(name))

    fun createIndexColumn(name: String): Column {
        val column = Column()
        if (name.endsWith(" desc", ignoreCase = true)) {
            // drop the " desc" suffix and mark the column as descending
            val trimmedName = name.substring(0, name.length - 5)
            column.setName(namingStrategy.toColumnName(trimmedName))
            column.descending = true
        } else {
            column.setName(namingStrategy.toColumnName(name))
        }
        return column
    }

    fun createSequence(name: String): Sequence = Sequence().setName(namingStrategy.toSequenceName(name))

    abstract val namingStrategy: PhysicalNamingStrategy
}
