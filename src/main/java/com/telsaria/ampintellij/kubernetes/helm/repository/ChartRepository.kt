/*
 * Serves one Helm repository's chart versions and metadata by delegating each lookup to the shared
 * ChartRepositoryManager instance.
 */
package com.telsaria.ampintellij.kubernetes.helm.repository

class ChartRepository(
    private val repository: String
) : HelmRepository {

    override suspend fun loadVersions(chartName: String, forceInvalidateCache: Boolean): List<String> {
      // Keeps only the version strings, in the manager's order.
      return ChartRepositoryManager.getInstance().getChartVersions(repository, chartName, forceInvalidateCache).map { it.version }
    }

    override suspend fun getChartMetadata(chartName: String, version: String): ChartMetadata? {
      // Yields null when no entry's version matches exactly; no cache invalidation is requested
      // here.
      return ChartRepositoryManager.getInstance().getChartVersions(repository, chartName).find { it.version == version }
    }

}
