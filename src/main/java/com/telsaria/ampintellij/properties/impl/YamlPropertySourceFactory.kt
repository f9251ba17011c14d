/*
 * Builds property sources for YAML files. Each YAML document in the file becomes its own source,
 * addressed by its index, while the legacy path wraps the whole file in a single source.
 */
package com.telsaria.ampintellij.properties.impl

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.PropertySourceFactory
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.psi.YAMLFile

class YamlPropertySourceFactory(val project: Project) : PropertySourceFactory {
    override fun supports(psiFile: PsiFile): Boolean = psiFile is YAMLFile

    override fun getPropertySources(psiFile: PsiFile): List<PropertySource> {
        // The cast requires that supports returned true for this file; a non-YAML file throws
        // ClassCastException. A file with no documents yields an empty list.
        val yamlFile = psiFile as YAMLFile
        return yamlFile.documents.indices.map { YamlPropertiesFileSource(yamlFile, it) }
    }

    @Deprecated("Used only in legacy code. Should be replaced if possible.", ReplaceWith("getPropertySources(psiFile)"))
    override fun getPropertySource(psiFile: PsiFile): PropertySource {
        return YamlLegacyPropertiesFileSource(psiFile as YAMLFile)
    }
}
