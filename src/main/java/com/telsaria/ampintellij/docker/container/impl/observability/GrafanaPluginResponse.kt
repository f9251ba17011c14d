/*
 * Top-level JSON wrapper whose items property Jackson maps to the list of plugins.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

internal data class GrafanaPluginResponse @JsonCreator constructor(
        @JsonProperty("items")
        val items: List<GrafanaPlugin>
)
