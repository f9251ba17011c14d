/*
 * One page of tags and its next-page link, read by Jackson.
 */
package com.telsaria.ampintellij.docker.util

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class TagResponse(val next: String? = "", val results: List<Tag> = emptyList())
