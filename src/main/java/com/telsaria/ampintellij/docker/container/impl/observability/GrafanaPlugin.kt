/*
 * Holds one Grafana plugin record, which Jackson builds from JSON by reading each constructor
 * argument from its named property.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class GrafanaPlugin @JsonCreator constructor(
        @JsonProperty("slug") val slug: String,
        @JsonProperty("name") val name: String,
        @JsonProperty("description") val description: String,
        @JsonProperty("typeCode") val typeCode: String,
        @JsonProperty("typeName") val typeName: String,
        @JsonProperty("url") val url: String,
        @JsonProperty("downloads") val downloads: Long,
        @JsonProperty("links") val links: List<GrafanaPluginLink>
) {
    /**
     * Builds a plugin known only by name, with empty strings, zero downloads and no links;
     * data-class equality still compares every field.
     */
    constructor(name: String) : this("", name, "", "", "", "", 0, emptyList())
}
