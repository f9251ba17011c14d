/*
 * Application-wide cache of Helm chart repository indexes, keyed by repository address. Lookups go
 * first to an in-memory map, then to a file cache under the IDE config directory, then to a remote
 * fetch through ChartRepositoryClient, whose result is written to disk and kept in memory.
 */
package com.telsaria.ampintellij.kubernetes.helm.repository

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import java.nio.file.Paths

@Service(Service.Level.APP)
class ChartRepositoryManager : Disposable.Default {

  companion object {
    val logger = Logger.getInstance(ChartRepositoryManager::class.java)

    private val cacheFilesPath = Paths.get(PathManager.getConfigPath(), "amplicode", "helm").toString()

    fun getInstance(): ChartRepositoryManager {
      return service()
    }
  }

  private var chartsCache = mutableMapOf<String, ChartRepositoryFileCache.ChartsCacheEntry>()

  private val fileCache = ChartRepositoryFileCache(cacheFilesPath)

  /**
   * Any exception is logged and turned into an empty list, as is an unknown chart name.
   */
  fun getChartVersions(repository: String, name: String, forceInvalidateCache: Boolean = false): List<ChartMetadata> {
    return runCatching {
      val cacheEntry = chartsCache[repository]
      if (cacheEntry != null && !forceInvalidateCache) {
        cacheEntry.entries[name] ?: listOf()
      } else {
        // On the first request for a repository, or when forced, the index is reloaded before the
        // name is looked up again.
        reloadCharts(repository, forceInvalidateCache)
        chartsCache[repository]?.entries?.get(name)
      }
    }.getOrElse {
      logger.warn("Error loading Helm chart versions for ${name} from repository ${repository}", it)
      null
    } ?: listOf()
  }

  private fun reloadCharts(repository: String, forceInvalidateCache: Boolean = false) {
    // Forcing skips the file cache entirely and always goes to the remote repository.
    if (forceInvalidateCache) {
      loadFromRemoteAndStore(repository)
    } else {
      if (!loadFromCache(repository)) {
        loadFromRemoteAndStore(repository)
      }
    }
  }

  private fun loadFromCache(repository: String): Boolean {
    // Returns true only when the file cache yielded an entry, which is then kept in memory.
    fileCache.load(repository)?.also { chartsCache[repository] = it } ?: return false
    return true
  }

  private fun loadFromRemoteAndStore(repository: String) {
    // If the remote fetch returns null, the existing in-memory entry is left unchanged.
    val index = ChartRepositoryClient.loadCharts(repository) ?: return
    chartsCache[repository] = fileCache.store(repository, index)
  }
}
