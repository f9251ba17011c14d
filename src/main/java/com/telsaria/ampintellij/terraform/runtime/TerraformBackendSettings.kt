/*
 * Describes the backend block of the stored settings: a type attribute defaulting to local,
 * property and environment maps of PropertyValue, and a list of ConfigurableSettings.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.telsaria.ampdepl.util.PropertyValue
import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.XCollection
import com.intellij.util.xmlb.annotations.XMap

/**
 * LinkedHashMap keeps entries in insertion order when written and read back.
 */
class TerraformBackendSettings(
    @get:Attribute("type")
    var type: String = "local",

    @get:XMap(propertyElementName = "properties")
    var properties: LinkedHashMap<String, PropertyValue> = LinkedHashMap(),

    @get:XMap(propertyElementName = "envs")
    var envs: LinkedHashMap<String, PropertyValue> = LinkedHashMap(),

    @get:XCollection(propertyElementName = "configurables", style = XCollection.Style.v2)
    var configurableSettings: MutableList<ConfigurableSettings> = ArrayList()
) : PgKeepClassMembers
