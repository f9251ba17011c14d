/*
 * Holds one configurable entry for XML persistence: id and ep are written as attributes, and props
 * as a map under a props element.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.XMap

class ConfigurableSettings(
    @get:Attribute("id")
    var id: String = "",
    @get:Attribute("ep")
    var ep: String = "",
    @get:XMap(propertyElementName = "props")
    var props: LinkedHashMap<String, String> = LinkedHashMap()
)
