/*
 * String keys for Compose YAML: the top-level sections, long-syntax port fields and protocols,
 * volume mount types, and one label name, grouped in nested objects.
 */
package com.telsaria.ampintellij.docker.compose.psi

object ComposeFileConstants {


    const val SERVICES_KEY = "services"
    const val VOLUMES_KEY = "volumes"
    const val NETWORKS_KEY = "networks"
    const val INCLUDE_KEY = "include"

    object Ports {
        const val PUBLISHED = "published"
        const val TARGET = "target"
        const val PROTOCOL = "protocol"
        const val HOST_IP = "host_ip"

        object Protocol {
            const val TCP = "tcp"
            const val UDP = "udp"
        }
    }


    /**
     * This is a plain val because a List cannot be const. Its literals repeat the top-level keys,
     * so changing a key constant does not change this order.
     */
    val MAPPING_ORDER = listOf("include", "services", "volumes", "networks")

    object Volumes {
        const val TYPE = "type"
        const val BIND = "bind"
        const val VOLUME = "volume"
        const val TMPFS = "tmpfs"
        const val NPIPE = "npipe"
    }

    object Labels {
        const val IS_BOOT_APPLICATION_FLAG = "is.spring.boot.application"
    }
}
