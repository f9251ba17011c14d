/*
 * Holds a repository name and its tag list; unknown JSON fields are ignored.
 */
package com.telsaria.ampintellij.docker.util

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ImageTagsList(
    val name: String = "",
    val tags: List<String> = emptyList()
)
