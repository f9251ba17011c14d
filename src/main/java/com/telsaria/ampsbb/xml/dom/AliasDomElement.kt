/*
 * Exposes an element's name attribute as a typed value through the IntelliJ DOM API.
 */
package com.telsaria.ampsbb.xml.dom

import com.intellij.util.xml.Attribute
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue

interface AliasDomElement : DomElement {
    @get:Attribute("name")
    val nameAttributeValue: GenericAttributeValue<String>
}
