/*
 * Adds the map sub-tags, bound through the platform's SubTagList annotation, to what a bean
 * container holds.
 */
package com.telsaria.ampsbb.xml.dom

import com.intellij.util.xml.SubTagList

/**
 * A tag that holds a value made of nested tags (property, constructor-arg, a map's entry): its inner beans and maps.
 */
interface CollectionContainerDomElement : BeanContainerDomElement {
    @get:SubTagList("map")
    val maps: List<MapDomElement>
}
