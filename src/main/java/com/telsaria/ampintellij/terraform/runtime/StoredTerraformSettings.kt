/*
 * Root of the persisted settings, written as a settings tag holding provider settings, a variables
 * map and one backend block; the empty defaults let the XML serializer create an instance and then
 * fill it.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.XCollection
import com.intellij.util.xmlb.annotations.XMap

@Tag("settings")
class StoredTerraformSettings(
    @get:XCollection(propertyElementName = "provider-settings", style = XCollection.Style.v2)
    var providerSettings: MutableList<TerraformProviderSettings> = ArrayList(),

    @get:XMap(propertyElementName = "variables")
    var variables: LinkedHashMap<String, String> = LinkedHashMap(),

    @get:Tag("backend")
    var backend: TerraformBackendSettings = TerraformBackendSettings(),
): PgKeepClassMembers {
    /**
     * Copies both arguments into new mutable collections, so later edits here do not reach the
     * caller's list or map.
     */
    constructor(providerSettings: List<TerraformProviderSettings>, variables: Map<String, String>) :
            this(providerSettings.toMutableList(), LinkedHashMap(variables))
}
