/*
 * Keeps a per-project list of Grafana plugins read from the public Grafana plugin catalogue. The
 * first read of plugins finds the list empty and runs a blocking progress task. That task uses a
 * local JSON cache if it is younger than two days, and otherwise downloads the catalogue and
 * rewrites the cache. If the download fails, it falls back to the cache whatever its age. The
 * returned text is parsed with Jackson and stored sorted. The cache path is static and built from
 * the IDE config directory, so every project reads and writes the same file.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressIndicatorProvider
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.io.HttpRequests
import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes

@Service(Service.Level.PROJECT)
class GrafanaPluginsManager : Disposable {
    /**
     * Filled only by reloadPlugins(source); an empty list is taken to mean not loaded yet.
     */
    private val pluginsList: MutableList<GrafanaPlugin> = mutableListOf()

    val plugins: List<GrafanaPlugin>
        get() {
            // While the list stays empty every access retries, so a failed load, or a catalogue
            // with no items, starts another progress task on the next read.
            if (pluginsList.isEmpty()) {
                reloadPlugins()
            }
            return pluginsList
        }

    private fun reloadPlugins() {
        // Runs the load as a modal, non-cancellable task with no project and waits for its result;
        // a null result returns early and leaves the list empty.
        val pluginsSource = ProgressManager.getInstance()
            .run(object : Task.WithResult<String?, Exception?>(
                null, DockerBundle.message("docker.container.observability.grafana.plugins.loading"),
                false
            ) {
                @Throws(Exception::class)
                override fun compute(indicator: ProgressIndicator): String? {
                    return loadRemotePluginsSource()
                }
            }) ?: return
        reloadPlugins(pluginsSource)
    }

    private fun loadRemotePluginsSource(): String? {
        val localPluginListPath = localPluginListPath
        // A fresh cache file short-circuits the download, so no network request is made within the
        // validity window.
        var pluginsSource = loadCachedLocalPlugins(localPluginListPath)
        if (pluginsSource != null) {
            return pluginsSource;
        }
        val grafanaPluginsRepositoryUrl = "https://grafana.com/api/plugins"
        try {
            // Waits at most 10 seconds to connect and reads the whole body under the current
            // global progress indicator.
            val pluginsBytes = HttpRequests.request(grafanaPluginsRepositoryUrl).connectTimeout(10000)
                .readBytes(ProgressIndicatorProvider.getGlobalProgressIndicator())
            // A failed cache write is only logged, so the downloaded text is still returned.
            try {
                FileUtil.writeToFile(localPluginListPath, pluginsBytes)
            } catch (e: Exception) {
                logger.warn("Failed write to local Grafana plugins file", e)
            }
            return String(pluginsBytes, StandardCharsets.UTF_8)
        } catch (exc: Exception) {
            logger.warn(
                "Failed to load Grafana plugins files from " + grafanaPluginsRepositoryUrl +
                        ".\nPlease check your internet connection."
            )
            // After a failed download the cache is used regardless of age, so a stale list is
            // preferred over none.
            if (localPluginListPath.exists()) {
                try {
                    return FileUtil.loadFile(localPluginListPath)
                } catch (e: Exception) {
                    logger.warn("Failed to load local Grafana plugins file", e)
                }
            }
            pluginsSource = null
        }
        return pluginsSource
    }

    private fun reloadPlugins(source: String) {
        // Clearing first makes a reparse replace the list rather than append to it.
        pluginsList.clear()
        val mapper = ObjectMapper(JsonFactory())
        // Lets the JSON carry fields that GrafanaPluginResponse or GrafanaPlugin do not declare
        // without failing the parse.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        val response = mapper.readValue(
            source,
            GrafanaPluginResponse::class.java
        )
        // By type name, then the most downloaded first
        pluginsList.addAll(
            response.items.sortedWith(compareBy<GrafanaPlugin>(GrafanaPlugin::typeName, { -it.downloads }))
        )
    }

    /**
     * Returns the cache text only when the file exists, was created less than CACHE_VALIDITY ago
     * and reads successfully; any exception counts as no cache.
     */
    private fun loadCachedLocalPlugins(localPluginListPath: File): String? {
        if (!localPluginListPath.exists()) return null;
        try {
            val fileAttrs = Files.readAttributes(
                localPluginListPath.toPath(), BasicFileAttributes::class.java
            )
            // Age runs from creation time, not last modification; a file created 50 hours ago
            // gives 180,000,000 ms, above the 172,800,000 limit, so it is ignored.
            val timeDiff = System.currentTimeMillis() - fileAttrs.creationTime().toMillis()
            return if (timeDiff < CACHE_VALIDITY) {
                FileUtil.loadFile(localPluginListPath, StandardCharsets.UTF_8)
            } else {
                null
            }
        } catch (_: Exception) {
            return null;
        }
    }

    override fun dispose() {
    }

    companion object {
        val logger: Logger = Logger.getInstance(GrafanaPluginsManager::class.java)

        fun getInstance(project: Project): GrafanaPluginsManager {
            return project.service()
        }

        private val localPluginListPath: File
            get() = File(downloadPath, "grafana-plugins.json")

        // Two days in milliseconds
        const val CACHE_VALIDITY: Int = 2 * 24 * 60 * 60 * 1000
        /**
         * Computed once per JVM as an amplicode folder under PathManager's config path, then
         * reused by every project.
         */
        private var ourDownloadPath: String? = null
        private val downloadPath: String
            get() {
                if (ourDownloadPath == null) {
                    ourDownloadPath = Path.of(PathManager.getConfigPath(), "amplicode")
                        .toString()
                }
                return ourDownloadPath!!
            }
    }
}
