/*
 * Reads XML attribute values with Liquibase property substitution. A value written wholly as a
 * placeholder is replaced by the value of the matching property tag. That tag is looked for under
 * the enclosing databaseChangeLog tag, which is found by walking up the parent tags.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.intellij.psi.xml.XmlTag

// Resolves a "${key}" value against the changelog's <property> tags.
fun XmlTag.getAttributeValueWithApplyProperty(attrName: String): String? {
    val attributeValue = this.getAttributeValue(attrName) ?: return null
    val trimValue = attributeValue.trim()
    // Only a whole-value placeholder is substituted: " ${schema} " yields key schema, while
    // "pre_${schema}" is returned unchanged.
    if (trimValue.startsWith("\${") && trimValue.endsWith("}")) {
        val propertyName = trimValue.substring(2, trimValue.length - 1)
        // "${}" or "${ }" gives a blank key, so the result is null.
        if (propertyName.isBlank()) {
            return null
        }
        return findChangeLogPropertyValue(this, propertyName)
    }
    // Values that are not placeholders come back untrimmed.
    return attributeValue
}

fun findChangeLogPropertyValue(xmlTag: XmlTag, propertyKey: String): String? {
    val dbChangeLogTag = findDbChangeLogTag(xmlTag) ?: return null
    // Only direct property children are searched. The first with a matching name wins, and a
    // missing value attribute gives null.
    return dbChangeLogTag.findSubTags("property")
        .firstOrNull { it.getAttributeValue("name") == propertyKey }
        ?.getAttributeValue("value")
}

fun findDbChangeLogTag(xmlTag: XmlTag): XmlTag? {
    var dbChangeLogTag: XmlTag? = xmlTag
    // Returns the tag itself when it is the root, or null when no ancestor has that name.
    while (dbChangeLogTag != null && dbChangeLogTag.name != "databaseChangeLog") {
        dbChangeLogTag = dbChangeLogTag.parentTag
    }
    return dbChangeLogTag
}
