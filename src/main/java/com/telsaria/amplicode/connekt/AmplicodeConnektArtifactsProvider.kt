/*
 * Supplies the Connekt runner jars from the connekt directory of the installed, enabled plugin.
 */
package com.telsaria.amplicode.connekt

import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.extensions.PluginId
import io.amplicode.connekt.intellij.script.ConnektArtifactsProvider
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.streams.asSequence

@Suppress("ComponentNotRegistered")
class AmplicodeConnektArtifactsProvider : ConnektArtifactsProvider {

    /**
     * Computed once on first access. It throws if the plugin id or the enabled plugin cannot be
     * found, and it keeps only direct entries with a jar extension, in whatever order Files.list
     * returns them.
     */
    override val connektRunnerJars: List<File> by lazy {
        val plugin = requireNotNull(PluginManager.getInstance().findEnabledPlugin(requireNotNull(PluginId.findId("com.telsaria.amplicode"))))
        val jarsDir = plugin.pluginPath.resolve("connekt")
        Files.list(jarsDir).asSequence()
            .filter { it.extension == "jar" }
            .map(Path::toFile)
            .toList()
    }


}
