/*
 * Describes a container port whose published port defaults to the port value itself.
 */
package com.telsaria.ampintellij.docker.container

data class PortInfo(
    val value: Int,
    val name: String? = null,
    val protocol: String? = null,
    val openInBrowser: Boolean = false,
    val browserProtocol: String = "http",
    val defaultPublishPort: Int = value
) {
    fun displayName(): String {
        // For example "web (8080)", or just "8080" when no name is set.
        return name?.let { "$it ($value)" } ?: value.toString()
    }
}
