/*
 * Jackson reads a metadata JSON's "hints" array into this holder; the Kotlin default is an empty
 * list, but the type still allows null.
 */
package com.telsaria.ampsbb.properties.configuration

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

internal data class SpringConfigurationHintsMetadata @JsonCreator constructor(
    @JsonProperty("hints") val hints: List<SpringConfigurationMetadataHint>? = ArrayList()
)
