/*
 * Exposes the entry sub-tags of a map element as DOM children.
 */
package com.telsaria.ampsbb.xml.dom

import com.intellij.util.xml.DomElement
import com.intellij.util.xml.SubTagList

interface MapDomElement : DomElement {
    @get:SubTagList("entry")
    val entries: List<EntryDomElement>

}
