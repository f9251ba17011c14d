/*
 * Exposes the index name, the table and the unique flag, which DOM converts from the attribute
 * text to Boolean, plus the column sub-tags in order; addColumn appends one more column tag.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.util.xml.Attribute
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue
import com.intellij.util.xml.SubTagList

/**
 * DOM of a createIndex change (tag "createIndex") in the plug-in's own changelog model;
 * JpabCreateIndexWrapper adapts the host's element to it.
 */
interface CreateIndex : DomElement {
    @get:Attribute("indexName")
    val indexName: GenericAttributeValue<String>

    @get:Attribute("tableName")
    val tableName: GenericAttributeValue<String>

    @get:Attribute("unique")
    val unique: GenericAttributeValue<Boolean>

    @get:SubTagList("column")
    val columns: List<Column>

    @SubTagList("column")
    fun addColumn(): Column
}
