/*
 * Describes a Docker Compose volume as a read-only interface, with a nested Mutable data class
 * that implements it through reassignable properties.
 */
package com.telsaria.ampintellij.docker.compose.model

interface ComposeVolumeModel {

    /**
     * Every property is nullable, and Mutable defaults each one to null, so an empty Mutable() is
     * a valid volume.
     */
    val driver: String?

    val driverOpts: Map<String, String>?

    val external: Boolean?

    val externalName: String?

    val labels: Map<String, String>?

    val name: String?

    data class Mutable(
            override var driver: String? = null,
            override var driverOpts: Map<String, String>? = null,
            override var external: Boolean? = null,
            override var externalName: String? = null,
            override var labels: Map<String, String>? = null,
            override var name: String? = null
    ) : ComposeVolumeModel
}
