/*
 * Holds one shared image label key as a compile-time constant.
 */
package com.telsaria.ampintellij.docker.container

object GlobalConstants {
    const val LABEL_IMAGE = "amplicode.image"
}
