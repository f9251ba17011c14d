package com.telsaria.ampsbb.properties.configuration

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A value provider of a hint in the configuration metadata, e.g. "class-reference" with the target
 * class, or "handle-as" with the type to treat the value as.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProviderHint @JsonCreator constructor(
    @param:JsonProperty("name") val name: String,
    @param:JsonProperty("parameters") val parameters: Parameters?
) {
    /** The provider's parameters; only the target is read. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Parameters @JsonCreator constructor(
        @param:JsonProperty("target") val target: String?
    )
}
