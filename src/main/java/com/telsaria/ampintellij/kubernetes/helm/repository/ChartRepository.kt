package com.telsaria.ampintellij.kubernetes.helm.repository

class ChartRepository(
    private val repository: String
) : HelmRepository {

    override suspend fun loadVersions(chartName: String, forceInvalidateCache: Boolean): List<String> {
      // The cache-invalidation flag is not passed on, so versions come from the in-memory or file
      // cache when present.
      return ChartRepositoryManager.getInstance().getChartVersions(repository, chartName).map { it.version }
    }

    override suspend fun getChartMetadata(chartName: String, version: String): ChartMetadata? {
      return ChartRepositoryManager.getInstance().getChartVersions(repository, chartName).find { it.version == version }
    }

}
