/*
 * Holds a registry namespace name with optional group and description.
 */
package com.telsaria.ampintellij.docker.registry

data class DockerRegistryNamespace(
    val name: String,
    val group: String? = null,
    val description: String? = null
)
