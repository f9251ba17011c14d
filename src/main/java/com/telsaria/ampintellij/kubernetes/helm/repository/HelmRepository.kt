/*
 * Abstracts a Helm chart source that lists versions and fetches per-version metadata, with the
 * implementation chosen from the address scheme.
 */
package com.telsaria.ampintellij.kubernetes.helm.repository

interface HelmRepository {

    suspend fun loadVersions(chartName: String, forceInvalidateCache: Boolean = false) : List<String>

    suspend fun getChartMetadata(chartName: String, version: String) : ChartMetadata?

    companion object {
      fun create(address: String) : HelmRepository {
        return if (address.startsWith("oci://")) {
          OciHelmRepository(address.substringAfter("oci://"))
        } else {
          ChartRepository(address)
        }
      }
    }
}
