package com.telsaria.ampintellij.docker.common.image

/**
 * Credentials of a Docker registry: its address, the user, the user's e-mail and the password
 * (or an access token).
 */
data class DockerRegistryAuth(
    val address: String,
    val username: String?,
    val email: String?,
    val password: String?,
)
