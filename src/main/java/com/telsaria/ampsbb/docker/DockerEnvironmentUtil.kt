/*
 * Gathers the environment variable names and defaults that a module's app may see in a container.
 * The sources are EnvironmentUtil, a fixed set known to the Cloud Native buildpack runtime, and
 * the variables from Dockerfiles under the module's root module directory. The three maps are
 * merged with plus, so for a repeated name the later source wins.
 */
package com.telsaria.ampsbb.docker

import com.telsaria.ampintellij.docker.index.DockerfileProvider
import com.telsaria.ampintellij.module.HModuleManager
import com.telsaria.ampsbb.util.EnvironmentUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopes

object DockerEnvironmentUtil {

    // Environment variables known to the Cloud Native buildpack runtime, with their default values
    private val CNF_BUILDPACK_ENV = mapOf<String, String?>(
            "BPL_JVM_HEAD_ROOM" to "0",
            "BPL_JVM_LOADED_CLASS_COUNT" to null,
            "BPL_JVM_THREAD_COUNT" to "250",
            "BPL_JVM_CLASS_ADJUSTMENT" to "100%",
            "BPL_HEAP_DUMP_PATH" to "",
            "BPL_JAVA_NMT_ENABLED" to "true",
            "BPL_JAVA_NMT_LEVEL" to "summary",
            "BPL_JMX_ENABLED" to "false",
            "BPL_JMX_PORT" to "5000",
            "BPL_DEBUG_ENABLED" to "false",
            "BPL_DEBUG_PORT" to "8000",
            "BPL_DEBUG_SUSPEND" to "false",
            "BPL_JFR_ENABLED" to "false",
            "BPL_JFR_ARGS" to "dumponexit=true,filename=/tmp/recording.jfr",
            "JAVA_TOOL_OPTIONS" to null
    )

    /**
     * Keys keep the merge order, because Kotlin's map plus builds a LinkedHashMap.
     */
    fun getEnvironmentNames(module: Module) = getEnvironmentVariables(module).keys.toList()

    /**
     * For example, a Dockerfile setting BPL_DEBUG_PORT to 9000 replaces the buildpack default of
     * 8000, which would itself replace any EnvironmentUtil value.
     */
    fun getEnvironmentVariables(module: Module): Map<String, String?> =
        EnvironmentUtil.getEnvironmentVariables(module) + CNF_BUILDPACK_ENV + getDockerfileEnvironmentVariables(module)

    fun getDockerfileEnvironmentVariables(module: Module): Map<String, String?> {
        val project = module.project
        // Dockerfiles are searched from the root module's directory, so a submodule sees the same
        // variables as its root.
        val rootModule = HModuleManager.getInstance(project).getHModule(module).rootModule
        // Returns an empty map when no directory can be guessed for the root module.
        val moduleDir = ProjectUtil.guessModuleDir(rootModule) ?: return emptyMap()
        val scope: GlobalSearchScope = GlobalSearchScopes.directoryScope(project, moduleDir, true)
        // Variables from all found Dockerfiles are flattened into one map, and when two files set
        // the same name the later one in the provider's order wins.
        return DockerfileProvider.getDockerfiles(scope)
                .flatMap { DockerfileProvider.getEnvironmentVariables(project, it).toList() }
                .toMap()
    }
}
