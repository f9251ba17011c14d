/*
 * Exposes a Liquibase plugin CreateTable DOM element through this plugin's CreateTable interface,
 * forwarding DomElement members to the wrapped element.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue
import com.intellij.liquibase.common.dom.CreateTable as LiquibaseCreateTable

open class JpabCreateTableWrapper(private val createTable: LiquibaseCreateTable) : CreateTable, DomElement by createTable {
    /**
     * Builds a fresh list on every call by wrapping each Liquibase column in turn; a table with no
     * columns yields an empty list.
     */
    override fun getColumns(): List<Column> = createTable.columns.map { it.wrap() }
    override fun getTableName(): GenericAttributeValue<String> = createTable.tableName
}

/** Adapts the Liquibase plugin's DOM element to this plugin's [CreateTable]. */
fun LiquibaseCreateTable.wrap(): CreateTable = JpabCreateTableWrapper(this)
