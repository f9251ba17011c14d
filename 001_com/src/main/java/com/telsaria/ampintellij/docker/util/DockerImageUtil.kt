package com.telsaria.ampintellij.docker.util

object DockerImageUtil {

    //Split image to registry, repository, and tag, assumes image name has format like this:
    //[registry-host]:[registry-port]/[image-namespace]/[image-repository-name]:[image-tag-name]
    fun parseImageParts(image: String): Triple<String, String, String> {
        // Without a ':' the whole image becomes the tag, and a registry port with no tag yields
        // part of the path.
        val imageTag = image.substringAfterLast(':')
        val host = image.substringBefore('/', DEFAULT_HUB)
        // The first segment counts as a registry only if it looks like a host;
        // "library/nginx:1.25" gives ("docker.io", "library/nginx", "1.25").
        val imageRegistry = if (host.contains('.') || host.contains(':') || host == "localhost") host else DEFAULT_HUB
        // Strips "registry/" only when it is present, so images without a registry prefix are left
        // whole.
        val imageRepository = image.substringBeforeLast(':').substringAfter("$imageRegistry/")
        return Triple(imageRegistry, imageRepository, imageTag)
    }

    private const val DEFAULT_HUB = "docker.io"
}
