/*
 * Tree node for a named attribute; root points to the parent and is null at the top.
 */
package com.telsaria.ampsbb.json.model

class AttributeHierarchy(val name: String, val root: AttributeHierarchy?) {
    var defaultValue: String? = null
    var nestedAttributes: List<AttributeHierarchy>? = null
}
