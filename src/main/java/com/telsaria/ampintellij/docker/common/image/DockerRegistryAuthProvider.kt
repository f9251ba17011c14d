/*
 * Looks up saved registry credentials by host; DockerRegistryClient asks for them when fetching a
 * token.
 */
package com.telsaria.ampintellij.docker.common.image

/**
 * Finds the credentials configured for a registry; null when none are.
 */
interface DockerRegistryAuthProvider {
    fun findDockerRegistry(url: String): DockerRegistryAuth?
}
