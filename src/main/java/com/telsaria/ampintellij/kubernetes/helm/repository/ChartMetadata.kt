package com.telsaria.ampintellij.kubernetes.helm.repository

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One version of a chart, as a repository index or a chart's config lists it. Annotations keep
 * their text values (e.g. "images", a YAML list of [HelmAnnotations.Image]).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ChartMetadata(
    val name: String = "",
    val version: String = "",
    val appVersion: String? = null,
    val description: String? = null,
    val annotations: Map<String, String>? = null,
    val urls: List<String>? = null,
)
