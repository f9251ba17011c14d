/*
 * Links run configurations to MCP tool arguments. collectRunnableArguments advertises what a
 * file's run accepts. applyRunnableArguments checks the given arguments against a configuration,
 * applies them, and fails through mcpFail with a readable message when they do not fit. Only
 * Connekt configurations accept anything, and only the "environment" key, whose value must name an
 * environment of the configuration's script.
 */
package com.telsaria.amplicode.mcp.common

import com.telsaria.mcp.server.util.mcpFail
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import io.amplicode.connekt.intellij.run.ConnektRunConfiguration
import io.amplicode.connekt.intellij.script.environmentStorage
import io.amplicode.connekt.intellij.script.findEnvironment
import io.amplicode.connekt.intellij.script.isConnektFile
import io.amplicode.connekt.intellij.script.toConnektScript

/**
 * Offers the environment argument only for a Connekt file whose script defines at least one
 * environment. Any other file gets an empty list, so no argument is advertised.
 */
internal fun collectRunnableArguments(psiFile: PsiFile): List<RunnableArgumentInfo> {
    if (!psiFile.isConnektFile()) return emptyList()
    // A Connekt file whose script cannot be built also advertises nothing.
    val script = psiFile.toConnektScript() ?: return emptyList()
    // Values keep the storage's order; a script that defines "dev" and "prod" advertises exactly
    // those two.
    val envNames = script.environmentStorage().environments().map { it.name }
    if (envNames.isEmpty()) return emptyList()
    return listOf(
        RunnableArgumentInfo(
            name = CONNEKT_ENV_ARGUMENT,
            description = "Connekt environment to apply. Omit to run without an environment.",
            availableValues = envNames,
        )
    )
}

/**
 * An empty map is accepted by every configuration type and changes nothing.
 */
internal fun applyRunnableArguments(configuration: RunConfiguration, arguments: Map<String, String>) {
    when (configuration) {
        is ConnektRunConfiguration -> {
            val envName = arguments[CONNEKT_ENV_ARGUMENT]
            // Without the key, the configuration keeps its current environment.
            if (envName != null) {
                // The path is refreshed from disk before the lookup, so a script written after the
                // last refresh is still found. A missing path, file or script fails.
                val script = configuration.scriptFilePath
                    ?.let { LocalFileSystem.getInstance().refreshAndFindFileByPath(it) }
                    ?.toConnektScript(configuration.project)
                    ?: mcpFail("Cannot resolve Connekt script for run configuration")
                val storage = script.environmentStorage()
                // The name is checked against the script's own environments before it is assigned,
                // so an unknown name never reaches the configuration.
                if (storage.findEnvironment(envName) == null) {
                    val available = storage.environments().joinToString(", ") { it.name }.ifEmpty { "<none>" }
                    // Virtual file system paths use '/', so this keeps only the file name. A path
                    // without '/' is shown whole.
                    val scriptName = configuration.scriptFilePath?.substringAfterLast('/') ?: "script"
                    mcpFail(
                        "Connekt environment '$envName' not found for $scriptName. Available: $available"
                    )
                }
                configuration.environment = envName
            }
            // This runs after the environment is assigned, so a call with an extra key fails with
            // the environment already set.
            val unknown = arguments.keys - CONNEKT_ENV_ARGUMENT
            if (unknown.isNotEmpty()) {
                mcpFail("Unknown arguments for Connekt run configuration: ${unknown.joinToString(", ")}. Supported: $CONNEKT_ENV_ARGUMENT")
            }
        }
        else -> {
            // Every argument is rejected here, including "environment".
            if (arguments.isNotEmpty()) {
                mcpFail("Run configuration of type '${configuration.type.displayName}' does not accept extra arguments")
            }
        }
    }
}

/**
 * The single argument name, both advertised and accepted; renaming it changes what callers must
 * send.
 */
private const val CONNEKT_ENV_ARGUMENT = "environment"
