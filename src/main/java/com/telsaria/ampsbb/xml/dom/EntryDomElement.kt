package com.telsaria.ampsbb.xml.dom

/**
 * An entry tag of a map; its value may be an inner bean or map.
 */
interface EntryDomElement : CollectionContainerDomElement
