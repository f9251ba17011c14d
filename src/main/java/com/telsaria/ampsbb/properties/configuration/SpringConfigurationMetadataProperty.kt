/*
 * Jackson maps each entry of a metadata JSON's "properties" array onto this record. Name is the
 * only non-nullable field; every other field may be null.
 */
package com.telsaria.ampsbb.properties.configuration

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

internal data class SpringConfigurationMetadataProperty @JsonCreator constructor(
    @JsonProperty("name") val name: String,
    @JsonProperty("type") val type: String?,
    @JsonProperty("description") val description: String?,
    @JsonProperty("deprecated") val deprecated: Boolean?,
    @JsonProperty("deprecation") val deprecation: Any?,
    @JsonProperty("sourceType") val sourceType: String?,
    @JsonProperty("sourceMethod") val sourceMethod: String?,
    @JsonProperty("defaultValue") val defaultValue: Any?
)
