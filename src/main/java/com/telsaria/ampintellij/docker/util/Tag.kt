/*
 * Holds a single tag name; unknown JSON fields are ignored.
 */
package com.telsaria.ampintellij.docker.util

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Tag(
    val name: String = ""

)
