package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.images.ImageRepository

/**
 * Exposes the image repositories an inspector item draws its image choices from.
 */
interface DockerImageItem {
    val imageProviders: List<ImageRepository>
}
