/*
 * Reads a module's version and build plugins from the Maven project model, returning null or an
 * empty list when the module has no Maven project.
 */
package com.telsaria.ampjpb.maven

import com.telsaria.ampjpb.es.ExternalSystemInfo
import com.telsaria.ampjpb.es.PluginInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import org.jetbrains.idea.maven.model.MavenPlugin
import org.jetbrains.idea.maven.project.MavenProjectsManager

class MavenExternalSystemInfo : ExternalSystemInfo {

    override fun getVersion(module: Module): String? {
        val mavenProjectsManager = MavenProjectsManager.getInstance(module.project)
        return mavenProjectsManager.findProject(module)?.mavenId?.version
    }

    override fun getPlugins(module: Module): List<PluginInfo> {
        val mavenProjectsManager = MavenProjectsManager.getInstance(module.project)
        mavenProjectsManager.projects // load maven projects
        val mavenProject = mavenProjectsManager.findProject(module)
        // Plugins whose conversion fails are dropped rather than failing the whole list.
        return mavenProject?.plugins?.mapNotNull { it.toPluginInfo() } ?: emptyList()
    }

    private fun MavenPlugin.toPluginInfo(): PluginInfo? {
        // A missing artifactId or groupId throws from !!, which runCatching turns into a warning
        // and a null result; version may stay null.
        return runCatching { PluginInfo(artifactId!!, version, groupId!!) }
            .onFailure { Logger.getInstance(MavenPlugin::class.java).warn("Unable to get plugin info of plugin $displayString") }
            .getOrNull()
    }

}
