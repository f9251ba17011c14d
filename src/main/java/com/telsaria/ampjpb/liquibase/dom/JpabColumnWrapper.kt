/*
 * Adapts the Liquibase plugin's DOM Column to this package's Column by delegating DomElement calls
 * and name to it.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.liquibase.common.dom.Column
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue

open class JpabColumnWrapper(private val column: Column) : com.telsaria.ampjpb.liquibase.dom.Column, DomElement by column {

    override val name: GenericAttributeValue<String>
        get() = column.name
}

/**
 * Allocates a new wrapper per call.
 */
fun Column.wrap(): com.telsaria.ampjpb.liquibase.dom.Column = JpabColumnWrapper(this)
