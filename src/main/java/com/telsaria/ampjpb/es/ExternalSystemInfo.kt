/*
 * Collects build information for a project from every registered ExternalSystemInfo extension,
 * which implementations supply per module. findBuildVersion walks the modules in order and stops
 * at the first one whose version parses through BuildVersion.create. getPlugins gathers plugin
 * entries from every module and extension. Each call reads the extension list once and reuses it
 * across the module loop.
 */
package com.telsaria.ampjpb.es

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project

interface ExternalSystemInfo {

    /**
     * Returning null lets findBuildVersion fall through to the next extension for the same module.
     */
    fun getVersion(module: Module): String?

    fun getPlugins(module: Module): List<PluginInfo>

    companion object {
        private val EP_NAME: ExtensionPointName<ExternalSystemInfo> =
            ExtensionPointName.create("com.telsaria.ampjpb.externalSystemInfo")

        // Within a module, only the first extension returning a non-null string is used. If that
        // string fails to parse, the module yields nothing and the search moves to the next module
        // rather than the next extension. Returns null when no module yields a parsable version.
        fun findBuildVersion(project: Project): BuildVersion? {
            val extensions = EP_NAME.extensions
            return ModuleManager.getInstance(project)
                .modules
                .asSequence()
                .mapNotNull { m ->
                    extensions
                        .mapNotNull { it.getVersion(m) }
                        .firstOrNull()
                        ?.let { BuildVersion.create(it) }
                }
                .firstOrNull()
        }

        // Keeps every entry, duplicates included, ordered by module and then by extension; empty
        // when no extension is registered.
        fun getPlugins(project: Project): List<PluginInfo> {
            val extensions = EP_NAME.extensions
            return ModuleManager.getInstance(project)
                .modules
                .flatMap { m ->
                    extensions.flatMap { m.let(it::getPlugins) }
                }
        }
    }
}
