/*
 * Provides the localized category titles that group Docker images in a palette, each resolved
 * through DockerBundle from its own message key.
 */
package com.telsaria.ampintellij.docker.container

import com.telsaria.ampintellij.docker.msg.DockerBundle

object DockerImageCategories {
    /**
     * Each title is resolved once, when the object is first accessed, then reused unchanged.
     */
    val APPLICATION = DockerBundle.message("docker.palette.application")

    val DATA_STORAGE = DockerBundle.message("docker.palette.dataStorage")

    val MESSAGE_BROKER = DockerBundle.message("docker.palette.messageBrokers")

    val SECURITY = DockerBundle.message("docker.palette.security")

    val OBSERVABILITY = DockerBundle.message("docker.palette.monitoring")

    val INFRASTRUCTURE = DockerBundle.message("docker.palette.infrastructure")

    val TOOLS = DockerBundle.message("docker.palette.tools")
}
