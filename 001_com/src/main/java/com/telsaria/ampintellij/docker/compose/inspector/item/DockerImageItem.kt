package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.container.ImageProvider

/**
 * Exposes the image providers an inspector item draws its image choices from.
 */
interface DockerImageItem {
    val imageProviders: List<ImageProvider>
}
