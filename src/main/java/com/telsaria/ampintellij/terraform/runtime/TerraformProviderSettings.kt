/*
 * Persisted settings for one provider, mapped by IntelliJ XML binding to a provider tag with name
 * and alias attributes and a properties collection.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampintellij.terraform.providers.TerraformProviderProperty
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.XCollection

/**
 * Since every parameter has a default, Kotlin also generates the no-argument constructor that XML
 * deserialization relies on.
 */
@Tag("provider")
class TerraformProviderSettings(
    @get:Attribute("name") var name: String = "",
    @get:Attribute("alias") var alias: String? = null,
    @get:XCollection(propertyElementName = "properties", style = XCollection.Style.v2)
    var properties: List<TerraformProviderProperty> = ArrayList(),
) : PgKeepClassMembers
