/*
 * Bindable change set attributes read from a changeSet tag; a missing id or author becomes an
 * empty string.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.intellij.psi.xml.XmlTag
import com.jgoodies.binding.beans.Model

open class ChangeSetModel(
    var id: String,
    var author: String,
    var dbms: String? = null
) : Model() {

    var labels: String? = null
    var context: String? = null

    constructor(tag: XmlTag) : this(
        tag.getAttributeValue("id") ?: "",
        tag.getAttributeValue("author") ?: "",
        tag.getAttributeValue("dbms")
    ) {
        labels = tag.getAttributeValue("labels")
        context = tag.getAttributeValue("context")
    }

    /**
     * Reads all attributes from the tag, then replaces the tag's id with myId.
     */
    constructor(tag: XmlTag, myId: String) : this(tag) {
        id = myId
    }

    fun addContext(newContext: String) {
        context = concatContextValue(context, newContext)
    }

    fun addLabel(newLabel: String) {
        labels = concatContextValue(labels, newLabel)
    }

    /**
     * Adds a value to a comma-separated list unless the list already contains it after trimming.
     * For example, null plus "test" gives "test", "dev" plus "test" gives "dev, test", and "dev,
     * test" plus "test" stays unchanged.
     */
    private fun concatContextValue(currValue: String?, toAddValue: String): String {
        return when {
            currValue.isNullOrBlank() -> toAddValue
            currValue.split(",").map { it.trim() }.contains(toAddValue).not() -> "$currValue, $toAddValue"
            else -> currValue
        }
    }

    override fun toString(): String {
        return this::class.simpleName + "(" + id + ")"
    }
}
