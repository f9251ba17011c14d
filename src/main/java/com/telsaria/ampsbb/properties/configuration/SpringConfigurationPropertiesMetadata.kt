/*
 * Jackson reads the top-level "properties" array into this holder; unlike the hints holder, the
 * list is non-nullable, with an empty default.
 */
package com.telsaria.ampsbb.properties.configuration

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

internal data class SpringConfigurationPropertiesMetadata @JsonCreator constructor(
        @JsonProperty("properties") val properties: List<SpringConfigurationMetadataProperty> = ArrayList()
)
