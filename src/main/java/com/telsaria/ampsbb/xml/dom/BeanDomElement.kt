package com.telsaria.ampsbb.xml.dom

import com.telsaria.ampsbb.xml.XmlBeanInfo
import com.intellij.util.xml.Attribute
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue
import com.intellij.util.xml.SubTagList

interface BeanDomElement : DomElement {
    @get:Attribute("id")
    val idAttributeValue: GenericAttributeValue<String>

    @get:Attribute("name")
    val nameAttributeValue: GenericAttributeValue<String>

    @get:Attribute("class")
    val classAttributeValue: GenericAttributeValue<String>

    @get:SubTagList("property")
    val properties: List<CollectionContainerDomElement>

    @get:SubTagList("constructor-arg")
    val constructorArgs: List<CollectionContainerDomElement>

    /**
     * Null unless the element has a tag, an id and a class; a bean declared only by name yields no
     * info.
     */
    val beanInfo: XmlBeanInfo?
        get() {
            val tag = xmlTag ?: return null
            val id = idAttributeValue.value ?: return null
            val fqn = classAttributeValue.value ?: return null
            return XmlBeanInfo(tag, id, fqn)
        }

    /**
     * The id and each name listed in the name attribute (separated by commas, semicolons or
     * whitespace) are matched, and surrounding whitespace is ignored, so " a " matches "a".
     */
    fun isMyName(name: String): Boolean {
        if (idAttributeValue.value?.trim() == name) return true
        val names = nameAttributeValue.value ?: return false
        return names.split(Regex("[,;\\s]+")).any { it.isNotEmpty() && it == name }
    }
}
