/*
 * Holds one hint entry read by Jackson: the property name it applies to, and value and provider
 * lists, either of which may be null.
 */
package com.telsaria.ampsbb.properties.configuration

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

internal class SpringConfigurationMetadataHint @JsonCreator constructor(
    @JsonProperty("name") val name: String,
    @JsonProperty("values") val values: List<ValueHint>?,
    @JsonProperty("providers") val providers: List<ProviderHint>?
)
