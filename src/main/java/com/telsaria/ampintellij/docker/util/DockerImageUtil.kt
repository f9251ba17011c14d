package com.telsaria.ampintellij.docker.util

object DockerImageUtil {

    //Split image to registry, repository, and tag, assumes image name has format like this:
    //[registry-host]:[registry-port]/[image-namespace]/[image-repository-name]:[image-tag-name]
    fun parseImageParts(image: String): Triple<String, String, String> {
        // The tag is read from the last path segment only, so a registry port is never taken
        // as a tag; without a tag the image defaults to "latest".
        val lastSegment = image.substringAfterLast('/')
        val imageTag = if (lastSegment.contains(':')) lastSegment.substringAfterLast(':') else "latest"
        val host = image.substringBefore('/', DEFAULT_HUB)
        // The first segment counts as a registry only if it looks like a host;
        // "library/nginx:1.25" gives ("docker.io", "library/nginx", "1.25").
        val imageRegistry = if (host.contains('.') || host.contains(':') || host == "localhost") host else DEFAULT_HUB
        // Strips "registry/" only when it is present, so images without a registry prefix are left
        // whole.
        val imageRepository = (if (lastSegment.contains(':')) image.substringBeforeLast(':') else image).substringAfter("$imageRegistry/")
        return Triple(imageRegistry, imageRepository, imageTag)
    }

    private const val DEFAULT_HUB = "docker.io"
}
