/*
 * Lists chart versions and reads chart metadata from an OCI registry by treating
 * "address/chartName" as an image repository. loadVersions passes a tag-listing lambda and the
 * cache flag to DockerImageManager.getImages and keeps the bare tags. getChartMetadata reads the
 * manifest for a version, then the blob named by its config digest, and parses that blob as
 * ChartMetadata.
 */
package com.telsaria.ampintellij.kubernetes.helm.repository

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.telsaria.ampintellij.docker.common.image.DockerRegistryClient
import com.telsaria.ampintellij.docker.images.DockerImageManager

class OciHelmRepository(val address: String) : HelmRepository {
    companion object{
        private val jsonMapper = ObjectMapper().apply {
            // Unknown fields in the chart config JSON are ignored, so only fields that
            // ChartMetadata declares are read.
            disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        }
    }

    override suspend fun loadVersions(chartName: String, forceInvalidateCache: Boolean): List<String> {
        val chart = "$address/$chartName"
        val tags = DockerImageManager.getInstance().getImages(chart, forceInvalidateCache) {
            DockerRegistryClient("$address/$chartName").imageTagsList ?: emptyList()
        }.map {
                // Keeps the text after the last colon, so "reg/chart:1.2.0" becomes "1.2.0"; a
                // string without a colon stays whole.
                it.substringAfterLast(":")
            }.filter {
                // Drops tags that begin with "sha256-", so only the remaining tags are offered as
                // versions.
                !it.startsWith("sha256-")
            }
        return tags;
    }
    override suspend fun getChartMetadata(chartName: String, version: String): ChartMetadata? {
        val chart = "$address/$chartName"
        val registry = DockerRegistryClient(chart)

        // Each missing step, whether manifest, config digest or blob, yields null rather than an
        // exception.
        val manifest = registry.getManifests(version) ?: return null;
        val configDigest = manifest.get("config")?.get("digest")?.asText() ?: return null;

        val config = registry.getBlob(configDigest) ?: return null;

        // A malformed config blob makes readValue throw instead of returning null.
        return jsonMapper.readValue(config, ChartMetadata::class.java)
    }
}
