/*
 * Adapts the Liquibase plugin's DOM CreateIndex to this package's CreateIndex: DomElement calls
 * and attributes pass straight through, while child columns are converted with Column.wrap so
 * callers see only this package's Column type.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.liquibase.common.dom.CreateIndex
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue

open class JpabCreateIndexWrapper(
    private val createIndex: CreateIndex
) : com.telsaria.ampjpb.liquibase.dom.CreateIndex, DomElement by createIndex {

    override val indexName: GenericAttributeValue<String>
        get() = createIndex.indexName

    override val unique: GenericAttributeValue<Boolean>
        get() = createIndex.unique

    /**
     * Mapped on every read, so the list is a fresh snapshot of current children.
     */
    override val columns: List<com.telsaria.ampjpb.liquibase.dom.Column>
        get() = createIndex.columns.map { it.wrap() }


    override fun addColumn(): com.telsaria.ampjpb.liquibase.dom.Column {
        return createIndex.addColumn().wrap()
    }

    override val tableName: GenericAttributeValue<String>
        get() = createIndex.tableName
}

fun CreateIndex.wrap(): com.telsaria.ampjpb.liquibase.dom.CreateIndex = JpabCreateIndexWrapper(this)
