/*
 * Collects tag names, attributes and children in memory, then writes the tree into a PSI tag.
 * Nodes come from tag or subTag, whose optional init lambda configures the new node before it is
 * returned. addTo walks the tree recursively and creates one child PSI tag per node, with escaped
 * attribute values.
 */
package com.telsaria.ampintellij.util

import com.intellij.psi.xml.XmlTag

class XmlBuilder(val name: String) {
    /**
     * Setting the same attribute name twice keeps only the later value.
     */
    private val attributes = mutableMapOf<String, String>()
    private val content: MutableList<XmlBuilder> = mutableListOf()

    fun attribute(name: String, value: String) {
        attributes[name] = value
    }

    fun subTag(name: String,
               vararg attributes: Pair<String, String?>,
               init: (XmlBuilder.() -> Unit)? = null) : XmlBuilder {
        val subTag = XmlBuilder(name)
        // Pairs with a null value are skipped, so optional attributes can be passed inline.
        attributes.forEach { a ->
            if (a.second != null) { subTag.attribute(a.first, a.second!!) }
        }
        init?.invoke(subTag)
        content.add(subTag)
        return subTag
    }

    companion object {
        fun tag(
            name: String,
            vararg attributes: Pair<String, String?>,
            init: (XmlBuilder.() -> Unit)? = null,
        ): XmlBuilder {
            val tag = XmlBuilder(name)
            attributes.forEach { a ->
                if (a.second != null) { tag.attribute(a.first, a.second!!) }
            }
            init?.invoke(tag)

            return tag
        }
    }

    fun addSubTag(subTag: XmlBuilder) {
        content.add(subTag)
    }

    fun addTo(parentTag: XmlTag) : XmlTag {
        val tag = parentTag.createChildTag(name, null, null, false)
        attributes.forEach {
            // Blank values are dropped only at write time; for example, attribute("id", " ")
            // produces no id attribute.
            if (it.value.isNotBlank()) {
                tag.setAttributeEscape(it.key, it.value)
            }
        }
        // Children are attached to the new tag before it is inserted into parentTag.
        content.forEach { it.addTo(tag) }
        return parentTag.addSubTag(tag, false)
    }

}
