/*
 * Serializable description of one provider property, stored as a provider-property element with a
 * name attribute, a value tag and a properties map. A property holds either a constant value or,
 * when that value is null, a dynamic map of settings.
 */
package com.telsaria.ampintellij.terraform.providers

import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.XMap
import java.util.LinkedHashMap

@Tag("provider-property")
class TerraformProviderProperty(name: String = "", constValue: String? = null, props: LinkedHashMap<String, String> = LinkedHashMap()) {

    @get:Attribute("name")
    var name: String = ""

    @get:Tag("value")
    var constValue: String? = null

    @get:XMap(propertyElementName = "properties")
    var props: LinkedHashMap<String, String> = LinkedHashMap()

    /**
     * Any null constValue makes the property dynamic, including const(name, null).
     */
    val isDynamic: Boolean
        get() = constValue == null

    /**
     * Copies the constructor arguments into the annotated properties that the serializer reads and
     * writes.
     */
    init {
        this.name = name
        this.constValue = constValue
        this.props = props
    }

    companion object {

        fun const(name: String, value: String?): TerraformProviderProperty {
            return TerraformProviderProperty(name, value)
        }

        fun dynamic(name: String, props: Map<String, String>): TerraformProviderProperty {
            // Copies the map into a LinkedHashMap, which keeps the caller's insertion order and
            // does not share the caller's instance.
            return TerraformProviderProperty(name, null, LinkedHashMap(props))
        }
    }
}
