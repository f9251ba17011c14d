/*
 * Stores which provider computes a value and its named parameters, in a form that IntelliJ XML
 * serialization writes as an attribute and a map.
 */
package com.telsaria.ampdepl.util

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.XMap
import java.util.LinkedHashMap

class PropertyValue (
        @get:Attribute("provider")
        var provider: String = "",
        @get:XMap(propertyElementName = "parameters")
        var parameters : LinkedHashMap<String, String> = linkedMapOf()
): PgKeepClassMembers
