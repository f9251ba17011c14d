/*
 * One link of a plugin, built by Jackson from the JSON rel and href properties.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class GrafanaPluginLink @JsonCreator constructor(
        @JsonProperty("rel") val rel: String,
        @JsonProperty("href") val href: String
)
