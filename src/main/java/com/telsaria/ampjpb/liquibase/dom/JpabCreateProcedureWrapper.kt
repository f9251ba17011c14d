/*
 * Adapts the Liquibase plugin's DOM CreateProcedure to this package's CreateProcedure by
 * delegating DomElement calls and procedureName to the wrapped element.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.liquibase.common.dom.CreateProcedure
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue

open class JpabCreateProcedureWrapper(private val createProcedure: CreateProcedure) :
    com.telsaria.ampjpb.liquibase.dom.CreateProcedure, DomElement by createProcedure {

    override val procedureName: GenericAttributeValue<String>
        get() = createProcedure.procedureName
}

/**
 * Allocates a new wrapper on each call.
 */
fun CreateProcedure.wrap(): com.telsaria.ampjpb.liquibase.dom.CreateProcedure = JpabCreateProcedureWrapper(this)
