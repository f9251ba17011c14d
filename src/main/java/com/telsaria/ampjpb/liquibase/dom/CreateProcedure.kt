/*
 * Exposes only the procedureName attribute, as a property whose getter carries the DOM annotation.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.util.xml.Attribute
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue

/**
 * DOM of a createProcedure change (tag "createProcedure") in the plug-in's own changelog model;
 * JpabCreateProcedureWrapper adapts the host's element to it.
 */
interface CreateProcedure : DomElement {
    @get:Attribute("procedureName")
    val procedureName: GenericAttributeValue<String>
}
