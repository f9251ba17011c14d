package com.telsaria.amplicode.mcp.spring

import kotlinx.serialization.Serializable

/**
 * Serialized as this tool's result. modules holds one entry per distinct root module name.
 */
@Serializable
class ProjectSummaryResponse(
    val language: String,
    val springBootVersion: String,
    /**
     * List of modules. Module names can be used as values in the moduleName parameter of other MCP tools,
     * but not the names of sub-modules, for example:
     * `myProjectName.main`, `myProjectName.test`, `myProjectName.main.src`
     */
    val modules: List<ModuleInfo>,
)
