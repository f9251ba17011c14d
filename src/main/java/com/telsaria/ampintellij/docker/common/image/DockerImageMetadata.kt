/*
 * Holds the image lists shipped inside the plug-in, read once on first use.
 */
package com.telsaria.ampintellij.docker.common.image

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

/**
 * Image lists bundled with the plug-in, per image prefix, in the class-path resource
 * `docker/images.json` (`{"prefix": ["image:tag", ...]}`): the fallback when a registry can't be
 * read.
 */
object DockerImageMetadata {
    private const val RESOURCE = "/docker/images.json"

    /**
     * A missing resource or unreadable JSON leaves an empty map, so every lookup then returns null
     * instead of failing.
     */
    private val lists: Map<String, List<String>> by lazy {
        runCatching {
            DockerImageMetadata::class.java.getResourceAsStream(RESOURCE)?.use { ObjectMapper().readValue<Map<String, List<String>>>(it) }
        }.getOrNull() ?: emptyMap()
    }

    /**
     * The bundled images of the prefix; null when none are bundled.
     */
    fun getImageList(prefix: String): List<String>? = lists[prefix]
}
