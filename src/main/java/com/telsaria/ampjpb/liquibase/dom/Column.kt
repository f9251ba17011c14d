/*
 * Exposes the column's name attribute as a Kotlin property whose getter carries the DOM attribute
 * annotation.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.util.xml.Attribute
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue

/**
 * DOM of a column of a Liquibase change (tag "column") in the plug-in's own changelog model;
 * JpabColumnWrapper adapts the host's element to it.
 */
interface Column : DomElement {
    @get:Attribute("name")
    val name: GenericAttributeValue<String>
}
