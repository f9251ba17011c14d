package com.telsaria.ampintellij.kubernetes.helm.repository

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Values of the annotations charts carry in their metadata.
 */
object HelmAnnotations {
    /**
     * An entry of the "images" annotation: an image's name and its full reference.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Image(val name: String = "", val image: String = "")
}
