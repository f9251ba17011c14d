package com.telsaria.ampintellij.terraform.model

import java.nio.file.Path

interface TFConfiguration {
    val path: Path

    val configurationFiles: List<TFFile>
    fun findConfigurationFile(fileName: String): TFFile?
    fun createConfigurationFile(fileName: String): TFFile?
    val notSupportedConfigurationFiles: List<String>

    /**
     * Only the first required_providers block found across files and terraform blocks counts;
     * later ones are ignored.
     */
    val providerRequirements: Map<String, TFProviderRequirement>
        get() = configurationFiles.firstNotNullOfOrNull { it.terraformBlocks.firstNotNullOfOrNull { b -> b.requiredProviders} } ?: emptyMap()

    val providers: List<TFProvider>
        get() = configurationFiles.flatMap { it.providers }

    val resources: List<TFResource>
        get() = configurationFiles.flatMap { it.resources }

    val modules: List<TFModule>
        get() = configurationFiles.flatMap { it.modules }
    fun getModuleConfiguration(path: String): TFConfiguration?

    val variables: List<TFVariable>
        get() = configurationFiles.flatMap { it.variables }

    /**
     * Locals with the same name in several files collapse to one entry; the file listed last wins.
     */
    val locals: Map<String, TFLocal>
        get() = configurationFiles.flatMap { it.locals.toList() }.toMap()

    val outputs: List<TFOutput>
        get() = configurationFiles.flatMap { it.outputs }

    fun addFile(relativePath: String, content: String = "")

    fun hasFileOrDirectory(relativePath: String): Boolean
}
