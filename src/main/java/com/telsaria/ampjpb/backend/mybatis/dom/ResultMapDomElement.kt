/*
 * DOM model of a resultMap tag, reading its type attribute as a string value.
 */
package com.telsaria.ampjpb.backend.mybatis.dom

import com.intellij.util.xml.Attribute
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue

interface ResultMapDomElement : DomElement {

    @Attribute("type")
    fun getType(): GenericAttributeValue<String>
}
