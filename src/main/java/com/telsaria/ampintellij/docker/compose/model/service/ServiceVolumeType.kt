/*
 * Lists mount types, each with its compose value and a display title that defaults to that value.
 */
package com.telsaria.ampintellij.docker.compose.model.service

enum class ServiceVolumeType(val value: String, val title: String = value) {
    VOLUME("volume", "Volume"),
    BIND("bind", "Bind"),
    TMPFS("tmpfs", "Tmpfs"),
    NPIPE("npipe", "Named Pipe"),
    CLUSTER("cluster", "Cluster");

    companion object {
        /**
         * This is a linear scan with exact matching, so an unknown value gives null.
         */
        fun byValue(value: String): ServiceVolumeType? {
            return values().firstOrNull { it.value == value }
        }
    }
}
